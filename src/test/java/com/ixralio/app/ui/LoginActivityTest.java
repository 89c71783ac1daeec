/*
 * Robolectric tests of the login screen. They cover the launcher entry, skipping to home when a
 * token is already stored, registering, showing the server's error messages and refusing empty
 * input. Sign-in requests run in the background, so the tests wait with await for their outcome
 * instead of asserting right after a click.
 */
package com.ixralio.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixralio.app.App;
import com.ixralio.app.AppTest;
import com.ixralio.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTest {

    /**
     * Builds a fresh LoginActivity and, when register is set, flips it to register mode with
     * tv_switch. It then fills both fields and clicks submit, so the request may still be running
     * when it returns.
     */
    private LoginActivity submit(boolean register, String user, String pass) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (register) a.findViewById(R.id.tv_switch).performClick();
        ((EditText) a.findViewById(R.id.et_account)).setText(user);
        ((EditText) a.findViewById(R.id.et_password)).setText(pass);
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    @Test public void launcherIsLoginAndSignedInUserGoesHome() {
        Intent launch = App.I.getPackageManager().getLaunchIntentForPackage(App.I.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertFalse(a.isFinishing());
        assertEquals("登录", text(a, R.id.btn_submit));

        // With a token stored, the same launch intent finishes LoginActivity at once and starts
        // MainActivity instead.
        App.I.prefs.setToken("token");
        a = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void registerStoresSessionAndOpensHome() throws Exception {
        LoginActivity a = submit(true, "amy", "secret");
        await(a::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(App.I.prefs.loggedIn());
        assertEquals("amy", App.I.prefs.username());
    }

    @Test public void serverErrorsShowInTvError() throws Exception {
        // Registers amy directly, so the wrong password later hits an existing account and the
        // second register collides with it.
        App.I.api.post("/auth/register", new JSONObject().put("username", "amy").put("password", "secret"));
        LoginActivity wrong = submit(false, "amy", "nope");
        await(() -> !text(wrong, R.id.tv_error).isEmpty());
        assertEquals("账号或密码错误", text(wrong, R.id.tv_error));
        LoginActivity taken = submit(true, "amy", "other");
        await(() -> !text(taken, R.id.tv_error).isEmpty());
        assertEquals("账号已存在", text(taken, R.id.tv_error));
        // Neither failure leaves a session behind.
        assertFalse(App.I.prefs.loggedIn());
    }

    @Test public void emptyFieldIsRefusedWithoutRequest() {
        LoginActivity a = submit(false, "amy", "");
        // This is checked without waiting because the empty-field check answers at once and leaves
        // submit enabled.
        assertEquals("请输入账号和密码", text(a, R.id.tv_error));
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
    }
}
