package com.ixralio.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.ixralio.app.App;
import com.ixralio.app.AppTest;
import com.ixralio.app.api.Api;
import com.ixralio.app.model.Models;

import org.json.JSONObject;
import org.junit.Test;

public class RepoSyncTest extends AppTest {

    private static int dirtyRecords() {
        Cursor c = new DbHelper(App.I).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM records WHERE dirty=1", null);
        c.moveToNext();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test public void pushesSavedAndDeletedRowsToAnotherDevice() throws Exception {
        signIn("amy");
        assertNull(App.I.repo.sync());
        String first = App.I.prefs.lastSync();
        String kept = save("expense", 12.5, category("餐饮"), "2001-01-01").uuid;
        String gone = save("expense", 8, null, "2001-01-02").uuid;
        App.I.repo.deleteRecord(gone);
        assertEquals(2, dirtyRecords());

        assertNull(App.I.repo.sync());
        assertEquals(0, dirtyRecords());
        String pushed = App.I.prefs.lastSync();
        assertFalse(pushed.compareTo(first) <= 0);

        // A second device of the same account starts from an empty database.
        App.I.deleteDatabase("ixralio.db");
        App.I.repo = new Repo(App.I);
        App.I.prefs.setLastSync("");
        assertNull(App.I.repo.sync());
        assertEquals(1, App.I.repo.records(null).size());
        assertEquals(12.5, App.I.repo.findRecord(kept).amount, 0);
        // The server stamps what it stores with the serverTime that the pushing sync kept.
        assertEquals(pushed, App.I.repo.findRecord(kept).updatedAt);
        assertNotNull(App.I.repo.findRecord(gone));
        assertEquals(7, App.I.repo.countCategories());
    }

    @Test public void failedSyncKeepsRowsDirtyAndReturnsTheError() {
        App.I.prefs.setToken("expired");
        save("expense", 5, null, "2001-01-01");
        assertEquals("未登录或登录已过期", App.I.repo.sync());
        assertEquals(1, dirtyRecords());
        assertEquals("", App.I.prefs.lastSync());
    }

    @Test public void editWhileWaitingForTheReplyStaysDirty() throws Exception {
        signIn("amy");
        Models.Record r = save("expense", 5, null, "2001-01-01");
        App.I.api = new Api(App.I.prefs) {
            @Override public JSONObject post(String path, JSONObject body) throws Exception {
                JSONObject res = super.post(path, body);
                r.amount = 6;
                App.I.repo.saveRecord(r);
                return res;
            }
        };
        assertNull(App.I.repo.sync());
        assertEquals(1, dirtyRecords());
        assertEquals(6, App.I.repo.findRecord(r.uuid).amount, 0);
    }
}
