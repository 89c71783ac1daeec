/*
 * Adds a record, or edits the one whose uuid came in the "uuid" extra. The type tabs choose which
 * categories grid_cat lists as chips; grid_key is a keypad that edits the amount in tv_amount. Saving
 * refuses an empty or zero amount, otherwise writes through Repo.saveRecord and closes.
 */
package com.ixralio.app.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralio.app.App;
import com.ixralio.app.R;
import com.ixralio.app.data.Repo;
import com.ixralio.app.model.Models;
import com.ixralio.app.util.Ui;

import java.math.BigDecimal;
import java.util.List;

/** 记一笔 / 编辑账单 */
public class AddRecordActivity extends AppCompatActivity {

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "⌫"};

    private String uuid, type = "expense", categoryUuid, accountUuid, date = Repo.today();
    private final StringBuilder amount = new StringBuilder();
    private TextView tabExpense, tabIncome, tvAmount;
    private GridLayout gridCat;
    private EditText etNote;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_add_record);
        tabExpense = findViewById(R.id.tab_expense);
        tabIncome = findViewById(R.id.tab_income);
        tvAmount = findViewById(R.id.tv_amount);
        gridCat = findViewById(R.id.grid_cat);
        etNote = findViewById(R.id.et_note);

        uuid = getIntent().getStringExtra("uuid");
        Models.Record r = uuid == null ? null : App.I.repo.findRecord(uuid);
        if (r != null) {
            type = r.type;
            categoryUuid = r.categoryUuid;
            accountUuid = r.accountUuid;
            date = r.recordDate;
            // valueOf keeps the amount's shortest decimal form, e.g. 12.5 shows "12.5" and 30.0 "30".
            amount.append(BigDecimal.valueOf(r.amount).stripTrailingZeros().toPlainString());
            etNote.setText(r.note);
        }
        ((TextView) findViewById(R.id.tv_date)).setText(date);

        tabExpense.setOnClickListener(v -> pickType("expense"));
        tabIncome.setOnClickListener(v -> pickType("income"));
        buildKeypad();
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
        renderType();
        renderAmount();
    }

    private void pickType(String t) {
        if (t.equals(type)) return;
        type = t;
        categoryUuid = null;
        renderType();
    }

    /** 类型标签与分类网格 */
    private void renderType() {
        boolean expense = "expense".equals(type);
        styleChip(tabExpense, expense);
        styleChip(tabIncome, !expense);

        gridCat.removeAllViews();
        List<Models.Category> cats = App.I.repo.categories(type);
        if (categoryUuid == null && !cats.isEmpty()) categoryUuid = cats.get(0).uuid;
        for (Models.Category c : cats) {
            TextView chip = cell(c.icon + " " + c.name, 4, 8, 13);
            styleChip(chip, c.uuid.equals(categoryUuid));
            chip.setOnClickListener(v -> {
                categoryUuid = c.uuid;
                renderType();
            });
            gridCat.addView(chip);
        }
    }

    /** A grid cell that shares its row's width equally with the others. */
    private TextView cell(String text, int marginDp, int paddingDp, float textSize) {
        TextView v = new TextView(this);
        GridLayout.LayoutParams lp = new GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
        lp.width = 0;
        v.setLayoutParams(lp);
        Ui.margins(v, marginDp, marginDp, marginDp, marginDp);
        v.setGravity(Gravity.CENTER);
        v.setPadding(0, Ui.dp(this, paddingDp), 0, Ui.dp(this, paddingDp));
        v.setText(text);
        v.setTextSize(textSize);
        return v;
    }

    private void styleChip(TextView chip, boolean on) {
        chip.setBackground(Ui.round(this, getColor(on ? R.color.chip_on : R.color.muted), 16));
        chip.setTextColor(getColor(on ? R.color.white : R.color.text));
    }

    /** 数字键盘：数字、小数点、退格 */
    private void buildKeypad() {
        GridLayout grid = findViewById(R.id.grid_key);
        for (String k : KEYS) {
            TextView key = cell(k, 3, 12, 20);
            key.setTextColor(getColor(R.color.text));
            key.setBackground(Ui.round(this, getColor(R.color.card), 8));
            key.setOnClickListener(v -> press(k));
            grid.addView(key);
        }
    }

    private void press(String k) {
        int dot = amount.indexOf(".");
        if ("⌫".equals(k)) {
            if (amount.length() > 0) amount.setLength(amount.length() - 1);
        } else if (".".equals(k)) {
            if (dot < 0) amount.append(amount.length() == 0 ? "0." : ".");
        } else if (dot < 0 || amount.length() - dot <= 2) {
            // At most two decimals, and a lone leading 0 is replaced rather than followed.
            if ("0".contentEquals(amount)) amount.setLength(0);
            amount.append(k);
        }
        renderAmount();
    }

    private void renderAmount() {
        tvAmount.setText(amount.length() == 0 ? "0" : amount.toString());
    }

    private void submit() {
        double v = 0;
        try { v = Double.parseDouble(amount.toString()); } catch (Exception ignore) { }
        if (v <= 0) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
            return;
        }
        Models.Record r = new Models.Record();
        r.uuid = uuid != null ? uuid : Repo.newUuid();
        r.type = type;
        r.amount = v;
        r.categoryUuid = categoryUuid;
        r.accountUuid = accountUuid;
        r.note = etNote.getText().toString().trim();
        r.recordDate = date;
        App.I.repo.saveRecord(r);
        finish();
    }
}
