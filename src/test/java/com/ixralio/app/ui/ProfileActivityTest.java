/*
 * Robolectric tests of the profile screen: its header figures, the budget row, the about row's
 * update check and logout. Network replies arrive off the main thread, so results are awaited. One
 * test swaps App.I.api for a blocking subclass so it can leave the screen before the update reply
 * comes back.
 */
package com.ixralio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixralio.app.App;
import com.ixralio.app.AppTest;
import com.ixralio.app.R;
import com.ixralio.app.api.Api;
import com.ixralio.app.data.Repo;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileActivityTest extends AppTest {

    /**
     * row counts visible rows, and child row * 2 skips the dividers between them, so row 4 is
     * child 8.
     */
    private static AlertDialog openRow(ProfileActivity a, int row) {
        // Rows and dividers alternate in list_items.
        ((LinearLayout) a.findViewById(R.id.list_items)).getChildAt(row * 2).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test public void showsUserRecordCountAndTotalExpense() {
        App.I.prefs.setUser("amy", "小明");
        save("expense", 1200, null, Repo.today());
        save("expense", 34.5, null, "2001-01-01");
        save("income", 99, null, Repo.today());
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("小", text(a, R.id.tv_avatar));
        assertEquals("小明", text(a, R.id.tv_nick));
        assertEquals("账号：amy", text(a, R.id.tv_account));
        // The count covers all three records, including the one from 2001 and the income.
        assertEquals("3", text(a, R.id.tv_count));
        // The total counts expenses only, at any date: 1200 + 34.5 = 1234.5, shown rounded to
        // whole yuan with grouping.
        assertEquals("¥1,235", text(a, R.id.tv_total));
        assertEquals("轻记 v1.0.0", text(a, R.id.tv_version));
    }

    @Test public void budgetIsKeptSentAndShownAtHome() throws Exception {
        signIn("amy");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        AlertDialog d = openRow(a, 0);
        ((EditText) shadowOf(d).getView()).setText("800");
        press(d, DialogInterface.BUTTON_POSITIVE);
        // The budget is stored locally at once, while the server copy is sent in the background
        // and has to be awaited.
        assertEquals(800, App.I.prefs.budget(), 0);
        await(() -> server.budget("amy") == 800);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("预算 ¥800.00，剩余 ¥800.00", text(home, R.id.tv_budget_hint));
        // Waits for the sync this home screen starts, so it has finished before the test returns.
        await(() -> !text(home, R.id.tv_sync_state).equals("同步中…"));
    }

    @Test public void checkUpdateOffersNewerVersionOnly() throws Exception {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Version 2 counts as newer, so confirming the about dialog leads to a second dialog that
        // opens the download URL.
        server.versionCode = 2;
        AlertDialog about = openRow(a, 4);
        press(about, DialogInterface.BUTTON_POSITIVE);
        // The reply is handled on a worker thread, so wait until a dialog other than about is the
        // latest.
        await(() -> ShadowAlertDialog.getLatestDialog() != about);
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Api.BASE + "/download/apk", view.getDataString());

        // At versionCode 1 no dialog appears, only a toast naming the current version.
        server.versionCode = 1;
        press(openRow(a, 4), DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("已是最新版本"));
        assertEquals("已是最新版本 v1.0.0", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the request fails and the toast starts with 检查失败：.
        server.stop();
        press(openRow(a, 4), DialogInterface.BUTTON_POSITIVE);
        await(() -> ShadowToast.getTextOfLatestToast().startsWith("检查失败："));
    }

    @Test public void updateReplyAfterLeavingShowsNoDialog() throws Exception {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        server.versionCode = 2;
        Thread[] worker = new Thread[1];
        CountDownLatch left = new CountDownLatch(1);
        // This Api records its worker thread and blocks in get until the latch opens, so the check
        // stays in flight while the screen is left.
        App.I.api = new Api(App.I.prefs) {
            @Override public JSONObject get(String path) throws Exception {
                worker[0] = Thread.currentThread();
                left.await();
                return super.get(path);
            }
        };
        AlertDialog about = openRow(a, 4);
        press(about, DialogInterface.BUTTON_POSITIVE);
        // Leaves the profile screen through nav_bill while the version request is blocked.
        a.findViewById(R.id.nav_bill).performClick();
        left.countDown();
        await(() -> worker[0] != null);
        // join waits out the request, and idling the main looper then runs whatever it posted.
        // about still being the latest dialog shows that no update dialog opened.
        worker[0].join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(about, ShadowAlertDialog.getLatestDialog());
    }

    @Test public void logoutClearsSessionAndOpensLogin() {
        App.I.prefs.setToken("token");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        a.findViewById(R.id.btn_logout).performClick();
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(App.I.prefs.loggedIn());
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
        assertTrue((in.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }
}
