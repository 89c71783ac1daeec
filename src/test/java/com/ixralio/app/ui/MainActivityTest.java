/*
 * Robolectric tests of the home screen: the sync state, this month's totals and budget hint, the
 * record list with long-press delete, and the buttons that open other screens. Each test seeds
 * prefs and records first, then opens MainActivity through open.
 */
package com.ixralio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.ixralio.app.App;
import com.ixralio.app.AppTest;
import com.ixralio.app.R;
import com.ixralio.app.data.Repo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    private MainActivity open() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity starts a sync on setup, so wait until the state leaves 同步中… before checking
        // anything.
        await(() -> !text(a, R.id.tv_sync_state).equals("同步中…"));
        return a;
    }

    @Test public void syncBringsTheAccountsCategories() throws Exception {
        signIn("amy");
        MainActivity a = open();
        assertEquals("已同步", text(a, R.id.tv_sync_state));
        // 7 is the size of the ledger server's starter category list that a newly registered
        // account receives.
        assertEquals(7, App.I.repo.countCategories());
    }

    @Test public void failedSyncShowsTheError() throws Exception {
        App.I.prefs.setToken("expired");
        MainActivity a = open();
        // The server knows no such token, so sync fails with its 403 message after the 同步失败：
        // prefix.
        assertEquals("同步失败：未登录或登录已过期", text(a, R.id.tv_sync_state));
    }

    @Test public void showsMonthTotalsBudgetAndRecords() throws Exception {
        signIn("amy");
        App.I.repo.sync();
        save("expense", 30, category("餐饮"), Repo.today());
        save("income", 100, category("工资"), Repo.today());
        // Dated 2001-01-01, so it stays out of this month's totals and list.
        save("expense", 500, category("餐饮"), "2001-01-01");
        App.I.prefs.setBudget(120);
        MainActivity a = open();

        assertEquals("¥30.00", text(a, R.id.tv_expense));
        assertEquals("¥100.00", text(a, R.id.tv_income));
        // The balance is income minus expense, 100 − 30 = 70, and the hint below leaves 120 − 30 =
        // 90.
        assertEquals("¥70.00", text(a, R.id.tv_balance));
        assertEquals("预算 ¥120.00，剩余 ¥90.00", text(a, R.id.tv_budget_hint));
        // The bar's weight is spent over budget: 30 / 120 = 0.25.
        assertEquals(0.25f, ((LinearLayout.LayoutParams) a.findViewById(R.id.budget_bar).getLayoutParams()).weight, 1e-6);
        LinearLayout list = a.findViewById(R.id.list_records);
        assertEquals(3, list.getChildCount()); // two rows and the divider between them
        assertEquals(View.GONE, a.findViewById(R.id.tv_empty).getVisibility());

        App.I.prefs.setBudget(20);
        a = open();
        // Spending 30 against a budget of 20 reports 10 overspent.
        assertEquals("预算 ¥20.00，已超支 ¥10.00", text(a, R.id.tv_budget_hint));
    }

    @Test public void confirmedLongPressDeletesTheRecord() throws Exception {
        signIn("amy");
        String uuid = save("expense", 30, null, Repo.today()).uuid;
        MainActivity a = open();
        assertEquals("¥30.00", text(a, R.id.tv_expense));
        assertEquals("未设置预算，可在「我的 · 预算管理」中设置", text(a, R.id.tv_budget_hint));

        ((LinearLayout) a.findViewById(R.id.list_records)).getChildAt(0).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming deletes the record and refreshes totals and list in place, without reopening
        // the activity.
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertEquals("¥0.00", text(a, R.id.tv_expense));
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.list_records)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
        assertTrue(App.I.repo.records(null).isEmpty());
        // The record is still found by uuid after leaving records(null), so deleting hides it
        // rather than removing it.
        assertEquals(uuid, App.I.repo.findRecord(uuid).uuid);
    }

    @Test public void barsAndRecordsOpenTheirScreens() throws Exception {
        signIn("amy");
        String uuid = save("expense", 30, null, Repo.today()).uuid;
        MainActivity a = open();
        // ids and screens pair by index, and the quick actions and bottom bar lead to the same
        // three screens.
        int[] ids = {R.id.qa_add, R.id.nav_add, R.id.qa_stats, R.id.nav_stats, R.id.qa_budget, R.id.nav_me};
        Class<?>[] screens = {AddRecordActivity.class, AddRecordActivity.class, StatsActivity.class,
                StatsActivity.class, ProfileActivity.class, ProfileActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes each started intent, so each click is checked on its
            // own.
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        ((LinearLayout) a.findViewById(R.id.list_records)).getChildAt(0).performClick();
        assertEquals(uuid, shadowOf(a).getNextStartedActivity().getStringExtra("uuid"));
        // Clicking the row started exactly one activity, and it carries the record's uuid.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
