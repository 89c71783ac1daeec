/*
 * Keeps the login token, user names, budget and last sync marker in one private shared-preferences
 * store named "ixralio", and each getter returns an empty string or zero when nothing is stored.
 * Setters write with apply.
 */
package com.ixralio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private final SharedPreferences sp;

    public Prefs(Context ctx) {
        sp = ctx.getSharedPreferences("ixralio", Context.MODE_PRIVATE);
    }

    public String token() { return sp.getString("token", ""); }
    /**
     * Null is stored as "", so clearing the token this way makes loggedIn report false.
     */
    public void setToken(String v) { sp.edit().putString("token", v == null ? "" : v).apply(); }

    public String username() { return sp.getString("username", ""); }
    public String nickname() { return sp.getString("nickname", ""); }
    public void setUser(String username, String nickname) {
        sp.edit().putString("username", username == null ? "" : username)
                .putString("nickname", nickname == null ? "" : nickname).apply(); }

    public double budget() { return sp.getFloat("budget", 0f); }
    /**
     * Negative budgets are clamped to 0 and the value is kept as a float, so -5 is stored as 0.
     */
    public void setBudget(double v) { sp.edit().putFloat("budget", (float) (v < 0 ? 0 : v)).apply(); }

    public String lastSync() { return sp.getString("lastSync", ""); }
    public void setLastSync(String v) { sp.edit().putString("lastSync", v == null ? "" : v).apply(); }

    public boolean loggedIn() { return !token().isEmpty(); }
    /**
     * Clears every key, not just the login data, so budget and lastSync are reset too.
     */
    public void logout() { sp.edit().clear().apply(); }
}
