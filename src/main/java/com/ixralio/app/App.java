package com.ixralio.app;

import android.app.Application;

import com.ixralio.app.api.Api;
import com.ixralio.app.data.Repo;
import com.ixralio.app.util.Prefs;

public class App extends Application {
    public static App I;
    public Prefs prefs;
    public Api api;
    public Repo repo;

    @Override
    public void onCreate() {
        super.onCreate();
        I = this;
        prefs = new Prefs(this);
        api = new Api(prefs);
        repo = new Repo(this);
    }
}
