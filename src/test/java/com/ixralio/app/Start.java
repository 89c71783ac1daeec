/*
 * Starts the app the way a launcher does, with Robolectric as its host: App is created from the
 * manifest, Api.BASE is taken from the system property api.base (the backend stand-in on this
 * machine), and the launcher activity is opened. It prints the texts on that screen and writes a
 * picture of it to the file in the property png (target/start.png by default). Run it with
 * mvn test -Dtest=Start -Dapi.base=http://127.0.0.1:8080/api
 */
package com.ixralio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixralio.app.api.Api;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test public void launch() throws Exception {
        Api.BASE = System.getProperty("api.base", Api.BASE);
        Intent launch = App.I.getPackageManager().getLaunchIntentForPackage(App.I.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(screen, launch).setup().get();
        View root = a.getWindow().getDecorView();
        System.out.println(screen.getSimpleName() + " (Api.BASE = " + Api.BASE + ")");
        print(root);
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/start.png"))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View v) {
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            System.out.println("  " + t.getText() + (t.getHint() != null ? " [" + t.getHint() + "]" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
