package com.ixralio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ixralio.app.App;
import com.ixralio.app.AppTest;
import com.ixralio.app.R;
import com.ixralio.app.data.Repo;
import com.ixralio.app.model.Models;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AddRecordActivityTest extends AppTest {

    @Before public void categories() throws Exception {
        signIn("amy");
        App.I.repo.sync();
    }

    private static void press(AddRecordActivity a, String keys) {
        ViewGroup grid = a.findViewById(R.id.grid_key);
        for (char k : keys.toCharArray()) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView key = (TextView) grid.getChildAt(i);
                if (key.getText().toString().equals(String.valueOf(k))) key.performClick();
            }
        }
    }

    @Test public void keypadAndCategorySaveANewRecord() {
        AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        assertEquals(Repo.today(), text(a, R.id.tv_date));
        GridLayout cats = a.findViewById(R.id.grid_cat);
        assertEquals(5, cats.getChildCount());
        a.findViewById(R.id.tab_income).performClick();
        assertEquals(2, cats.getChildCount());
        cats.getChildAt(1).performClick();
        press(a, "012.345⌫");
        assertEquals("12.3", text(a, R.id.tv_amount));
        ((EditText) a.findViewById(R.id.et_note)).setText("奖金");
        a.findViewById(R.id.btn_submit).performClick();

        assertTrue(a.isFinishing());
        List<Models.Record> saved = App.I.repo.records(Repo.thisMonth());
        assertEquals(1, saved.size());
        assertEquals("income", saved.get(0).type);
        assertEquals(12.3, saved.get(0).amount, 1e-9);
        assertEquals(category("理财"), saved.get(0).categoryUuid);
        assertEquals("奖金", saved.get(0).note);
    }

    @Test public void zeroAmountIsRefused() {
        AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class).setup().get();
        a.findViewById(R.id.btn_submit).performClick();
        press(a, "0.0");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(App.I.repo.records(null).isEmpty());
    }

    @Test public void editingReplacesTheRecord() {
        Models.Record r = save("expense", 30, category("交通"), "2001-02-03");
        Intent in = new Intent(App.I, AddRecordActivity.class).putExtra("uuid", r.uuid);
        AddRecordActivity a = Robolectric.buildActivity(AddRecordActivity.class, in).setup().get();
        assertEquals("30", text(a, R.id.tv_amount));
        assertEquals("2001-02-03", text(a, R.id.tv_date));
        press(a, "⌫5");
        a.findViewById(R.id.btn_submit).performClick();

        List<Models.Record> all = App.I.repo.records(null);
        assertEquals(1, all.size());
        assertEquals(r.uuid, all.get(0).uuid);
        assertEquals(35, all.get(0).amount, 1e-9);
        assertEquals(category("交通"), all.get(0).categoryUuid);
        assertEquals("2001-02-03", all.get(0).recordDate);
    }
}
