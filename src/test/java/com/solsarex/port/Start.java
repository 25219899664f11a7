/*
 * Each method builds one activity and passes it to show, which lays out, draws, saves the PNG and
 * prints, in that order. print walks the view tree depth-first.
 */
package com.solsarex.port;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: Android starts each screen, here Robolectric does. One method a screen draws its
 * window at 1600x720 into target/screens/<method>.png and prints the texts it shows. Not a test:
 * surefire's default includes leave it out; run it with -Dtest=Start#launcher (or #game, #controllerMap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1600dp-h720dp-land-mdpi")
public class Start {
    @Test public void launcher() throws Exception {
        show("launcher", Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    @Test public void game() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "game");
        folder.mkdirs();
        // An empty file with the second module's name is created in the folder that the intent
        // passes as gameDirectory. The module extra names that same file.
        new File(folder, LauncherActivity.MODULE_NAMES[1]).createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NarutoActivity.class)
            .putExtra("gameDirectory", folder.getPath())
            .putExtra("module", LauncherActivity.MODULE_NAMES[1]);
        show("game", Robolectric.buildActivity(NarutoActivity.class, intent).setup().get());
    }

    @Test public void controllerMap() throws Exception {
        show("controllerMap", Robolectric.buildActivity(ControllerMapActivity.class).setup().get());
    }

    static void show(String name, Activity activity) throws Exception {
        // Layout has to come first, since an unmeasured view has zero size and would draw nothing
        // into the bitmap.
        TestSupport.layout(activity);
        View root = activity.getWindow().getDecorView();
        // This is the same 1600x720 as the layout. With the mdpi qualifier one dp is one pixel, so
        // it matches the configured screen.
        Bitmap bitmap = Bitmap.createBitmap(1600, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so it resolves against the JVM's working directory.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + name + " -> " + out);
        print(root);
    }

    static void print(View view) {
        // A hidden or gone view is skipped along with all its children, so only texts on screen
        // are printed. Empty texts are skipped too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
