/*
 * Base of the app's tests: each test runs against a fresh backend stand-in on a free port of this
 * machine, with Api.BASE pointed at it. await runs the main looper until the activities' worker
 * threads have posted their results back.
 */
package com.ixralio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.ixralio.app.api.Api;
import com.ixralio.app.data.Repo;
import com.ixralio.app.model.Models;

import java.util.function.BooleanSupplier;

import ledger.LedgerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected LedgerServer server;

    @Before public void startServer() throws Exception {
        server = new LedgerServer(0);
        Api.BASE = "http://127.0.0.1:" + server.port() + "/api";
    }

    @After public void stopServer() { server.stop(); }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Presses a dialog button; AlertDialog runs the listener through the main looper. */
    protected static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the account on the stand-in and keeps its session, as LoginActivity does. */
    protected static void signIn(String user) throws Exception {
        JSONObject res = App.I.api.post("/auth/register",
                new JSONObject().put("username", user).put("password", "secret"));
        App.I.prefs.setToken(res.getString("token"));
        App.I.prefs.setUser(user, user);
    }

    /** Saves a record through Repo, as AddRecordActivity does. */
    protected static Models.Record save(String type, double amount, String categoryUuid, String date) {
        Models.Record r = new Models.Record();
        r.uuid = Repo.newUuid();
        r.type = type;
        r.amount = amount;
        r.categoryUuid = categoryUuid;
        r.note = "";
        r.recordDate = date;
        App.I.repo.saveRecord(r);
        return r;
    }

    /** The uuid of the synced category with this name. */
    protected static String category(String name) {
        for (Models.Category c : App.I.repo.categories(null)) if (c.name.equals(name)) return c.uuid;
        throw new AssertionError(name);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
