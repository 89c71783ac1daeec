/*
 * The launcher. A signed-in user goes straight on to MainActivity; otherwise the screen signs in
 * or, after tv_switch, registers. The request runs on a worker thread through App.I.api; on success
 * the token and user are kept in Prefs and the home screen opens, and a failure shows the server's
 * message in tv_error.
 */
package com.ixralio.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixralio.app.App;
import com.ixralio.app.R;

import org.json.JSONObject;

/** 登录 / 注册 */
public class LoginActivity extends AppCompatActivity {

    private boolean register = false;
    private EditText etAccount, etPassword;
    private TextView btnSubmit, tvSwitch, tvError;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        if (App.I.prefs.loggedIn()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        btnSubmit = findViewById(R.id.btn_submit);
        tvSwitch = findViewById(R.id.tv_switch);
        tvError = findViewById(R.id.tv_error);

        btnSubmit.setOnClickListener(v -> submit());
        tvSwitch.setOnClickListener(v -> {
            register = !register;
            renderMode();
        });
        renderMode();
    }

    private void renderMode() {
        btnSubmit.setText(register ? R.string.register : R.string.login);
        tvSwitch.setText(register ? "已有账号？去登录" : "没有账号？立即注册");
        tvError.setText("");
    }

    private void submit() {
        String user = etAccount.getText().toString().trim();
        String pass = etPassword.getText().toString();
        if (user.isEmpty() || pass.isEmpty()) {
            tvError.setText("请输入账号和密码");
            return;
        }
        tvError.setText("");
        btnSubmit.setEnabled(false);
        // The request must not run on the UI thread; its result comes back through runOnUiThread.
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("username", user);
                body.put("password", pass);
                JSONObject res = App.I.api.post(register ? "/auth/register" : "/auth/login", body);
                JSONObject u = res.getJSONObject("user");
                App.I.prefs.setToken(res.getString("token"));
                App.I.prefs.setUser(u.optString("username"), u.optString("nickname"));
                runOnUiThread(this::openMain);
            } catch (Exception e) {
                runOnUiThread(() -> {
                    btnSubmit.setEnabled(true);
                    tvError.setText(e.getMessage());
                });
            }
        }).start();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
