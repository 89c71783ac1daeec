/*
 * Shows the signed-in user's profile screen. onCreate reads the nickname, username, record count
 * and total expense once, builds a tappable settings list in code, and wires the bottom navigation
 * and logout. Only the budget and about rows do real work. The budget dialog saves to local prefs
 * first and then pushes the value to the server on a background thread. The about dialog can start
 * an update check that fetches the server's version on a worker thread, then returns to the UI
 * thread to compare it with the installed versionCode and offer a browser download.
 */
package com.ixralio.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralio.app.App;
import com.ixralio.app.R;
import com.ixralio.app.api.Api;
import com.ixralio.app.util.Ui;

import java.util.Locale;

import org.json.JSONObject;

/** 我的：个人信息、功能入口、退出登录 */
public class ProfileActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_profile);

        String nick = App.I.prefs.nickname();
        String user = App.I.prefs.username();

        TextView tvAvatar = findViewById(R.id.tv_avatar);
        // An empty nickname shows "我" in the avatar; otherwise the first character is shown, e.g.
        // "小明" gives "小".
        tvAvatar.setText(nick.isEmpty() ? "我" : nick.substring(0, 1));
        ((TextView) findViewById(R.id.tv_nick)).setText(nick.isEmpty() ? "轻记用户" : nick);
        ((TextView) findViewById(R.id.tv_account)).setText(user.isEmpty() ? "" : "账号：" + user);

        // 顶栏概览
        ((TextView) findViewById(R.id.tv_count)).setText(String.valueOf(App.I.repo.recordCount()));
        ((TextView) findViewById(R.id.tv_version)).setText("轻记 v" + versionName());
        // With Locale.CHINA, "%,.0f" groups thousands and rounds to whole yuan, e.g. 12345.6
        // becomes "¥12,346". These header values are read only in onCreate, so they are not
        // refreshed when the user returns from another screen.
        double exp = App.I.repo.totalExpense();
        ((TextView) findViewById(R.id.tv_total)).setText("¥" + String.format(Locale.CHINA, "%,.0f", exp));

        buildItems();

        findViewById(R.id.btn_logout).setOnClickListener(v -> confirmLogout());

        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of stacking a
        // new copy, and finish drops this screen from the back stack.
        findViewById(R.id.nav_bill).setOnClickListener(v -> {
            Intent in = new Intent(this, MainActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
            finish();
        });
        // Stats and add-record screens are stacked on top of this one, so pressing back returns
        // here.
        findViewById(R.id.nav_stats).setOnClickListener(v ->
                startActivity(new Intent(this, StatsActivity.class)));
        findViewById(R.id.nav_add).setOnClickListener(v ->
                startActivity(new Intent(this, AddRecordActivity.class)));
    }

    /** 用代码构建分组列表 */
    private void buildItems() {
        LinearLayout list = findViewById(R.id.list_items);
        // names and icons are parallel arrays matched by index and must keep the same length and
        // order. The click handler dispatches on the title text, so renaming an entry here turns
        // it into the "coming later" toast.
        String[] names = {"预算管理", "分类管理", "账户管理", "导出账单", "关于轻记"};
        String[] icons = {"◎", "▤", "▣", "⤓", "ⓘ"};
        for (int i = 0; i < names.length; i++) {
            String title = names[i];
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(Ui.dp(this,16), Ui.dp(this,15), Ui.dp(this,16), Ui.dp(this,15));

            TextView ic = new TextView(this);
            LinearLayout.LayoutParams icP = new LinearLayout.LayoutParams(Ui.dp(this,30), Ui.dp(this,30));
            icP.rightMargin = Ui.dp(this,12);
            ic.setLayoutParams(icP);
            ic.setGravity(Gravity.CENTER);
            ic.setBackgroundResource(R.drawable.bg_icon_soft);
            ic.setText(icons[i]);
            ic.setTextColor(getColor(R.color.primary));
            ic.setTextSize(15);
            row.addView(ic);

            TextView tv = new TextView(this);
            tv.setText(title);
            tv.setTextColor(getColor(R.color.text));
            tv.setTextSize(14);
            // Zero width with weight 1 makes the title fill the leftover space, which pushes the
            // arrow to the right edge.
            tv.setLayoutParams(new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(tv);

            TextView arr = new TextView(this);
            LinearLayout.LayoutParams arP = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            arP.leftMargin = Ui.dp(this,6);
            arr.setLayoutParams(arP);
            arr.setText("›");
            arr.setTextColor(getColor(R.color.text_sub));
            arr.setTextSize(16);
            row.addView(arr);

            // title is a fresh local in each iteration, so every row's listener captures its own
            // text.
            row.setOnClickListener(v -> {
                if ("预算管理".equals(title)) showBudgetDialog();
                else if ("关于轻记".equals(title)) showAboutDialog();
                else Toast.makeText(this, title + " 将在后续版本开放", Toast.LENGTH_SHORT).show();
            });
            list.addView(row);
            // Dividers go only between rows, so five rows get four dividers.
            if (i < names.length - 1) {
                View div = new View(this);
                div.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                div.setBackgroundColor(getColor(R.color.divider));
                list.addView(div);
            }
        }
    }

    /** 设置 / 清除每月预算 */
    private void showBudgetDialog() {
        final EditText input = new EditText(this);
        // Number-plus-decimal input allows digits and a decimal point but offers no minus sign.
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setHint("例如 5000");
        double cur = App.I.prefs.budget();
        // An existing budget is prefilled truncated to an int, e.g. 5000.75 shows "5000". A zero
        // budget leaves the field empty so the hint shows.
        if (cur > 0) input.setText(String.valueOf((int) cur));
        int p = Ui.dp(this, 20);
        input.setPadding(p, Ui.dp(this, 8), p, 0);

        new AlertDialog.Builder(this)
                .setTitle("每月预算")
                .setMessage("设置后，首页环形图会显示本月预算已用比例。")
                .setView(input)
                .setPositiveButton("保存", (d, w) -> {
                    double v = 0;
                    // Blank or unparseable input leaves v at 0, which saves as a cleared budget
                    // rather than reporting an error.
                    try { v = Double.parseDouble(input.getText().toString().trim()); } catch (Exception ignore) { }
                    if (v < 0) v = 0;
                    // Saving locally before the push keeps the budget usable offline. The push
                    // result is never reported back.
                    App.I.prefs.setBudget(v);
                    pushBudget(v);
                    Toast.makeText(this, v > 0 ? "预算已设为 ¥" + Ui.money(v) : "预算已清除",
                            Toast.LENGTH_SHORT).show();
                })
                .setNeutralButton("清除", (d, w) -> {
                    App.I.prefs.setBudget(0);
                    pushBudget(0);
                    Toast.makeText(this, "预算已清除", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 将预算同步到服务端（失败不影响本地使用） */
    private void pushBudget(double v) {
        // The request runs off the main thread. Its exceptions are swallowed, so the server copy
        // can lag the local value without any notice.
        new Thread(() -> {
            try { JSONObject b = new JSONObject(); b.put("budget", v); App.I.api.put("/me", b); }
            catch (Exception ignore) { }
        }).start();
    }

    private String versionName() {
        // Falls back to "1.0.0" when the package lookup throws.
        try { return getPackageManager().getPackageInfo(getPackageName(), 0).versionName; }
        catch (Exception e) { return "1.0.0"; }
    }

    /** 当前安装包的 versionCode，用于和服务器比较来判断是否有新版 */
    private int versionCode() {
        // Returns 0 on failure, so any server versionCode above 0 then counts as newer.
        try { return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode; }
        catch (Exception e) { return 0; }
    }

    /** 关于对话框 + 检查更新入口 */
    private void showAboutDialog() {
        new AlertDialog.Builder(this)
                .setTitle("关于轻记")
                .setMessage("轻记 v" + versionName() + "\n\n"
                        + "专注日常收支的小工具：\n"
                        + "· 离线可记账，联网自动同步\n"
                        + "· 分类占比、月度趋势统计\n"
                        + "· 每月预算进度提醒\n\n"
                        + "服务端：" + Api.BASE)
                .setPositiveButton("检查更新", (d, w) -> checkUpdate())
                .setNegativeButton("关闭", null)
                .show();
    }

    /** 向服务器查询最新版本，有新版提示下载 */
    private void checkUpdate() {
        Toast.makeText(this, "正在检查更新…", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            try {
                // A missing versionCode defaults to 0, and 0 is never greater than an installed
                // code, so a malformed reply reads as "up to date".
                JSONObject v = App.I.api.get("/app/version");
                int code = v.optInt("versionCode", 0);
                String name = v.optString("versionName", "");
                // Toasts and dialogs must be shown on the UI thread. Example: server code 12 and
                // installed code 11 prompts a download; 11 against 11 shows the up-to-date toast.
                runOnUiThread(() -> {
                    if (code > versionCode()) {
                        promptDownload(name);
                    } else {
                        Toast.makeText(this, "已是最新版本 v" + versionName(), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any network or JSON failure lands here and shows the exception message.
                runOnUiThread(() -> Toast.makeText(this,
                        "检查失败：" + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
        }).start();
    }

    /** 发现新版，引导跳转浏览器下载 APK */
    private void promptDownload(String name) {
        // The reply can arrive after the user has left this screen; a finished activity has no
        // window for the dialog.
        if (isFinishing()) return;
        // The download address is built from Api.BASE, not taken from the server's reply.
        final String url = Api.BASE + "/download/apk";
        new AlertDialog.Builder(this)
                .setTitle("发现新版本 v" + name)
                .setMessage("下载后覆盖安装即可，账单数据不会丢失。")
                .setPositiveButton("立即下载", (d, w) -> {
                    try {
                        // If no app can handle ACTION_VIEW for the link, the exception is caught
                        // and the URL is shown in a long toast instead.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(this, "无法打开浏览器：" + url, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("稍后", null)
                .show();
    }

    private void confirmLogout() {
        new AlertDialog.Builder(this)
                .setMessage("退出后需要重新登录，本地账单会保留。确定退出吗？")
                .setPositiveButton("退出", (d, w) -> {
                    // The session is cleared before navigating. NEW_TASK with CLEAR_TASK empties
                    // the whole back stack, so back from the login screen cannot reach the
                    // logged-in screens.
                    App.I.prefs.logout();
                    Intent in = new Intent(this, LoginActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                    finish();
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
