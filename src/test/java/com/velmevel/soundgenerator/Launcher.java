package com.velmevel.soundgenerator;

import android.graphics.Bitmap;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part for the app under Robolectric. It creates the activity, lets
 * the main looper run what the app posted, prints what the screen holds and writes a PNG of the
 * window to target/start.png. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Billing connects on a thread of its own and posts its answers to the main looper.
        SoundGenerator activity = AppStarter.start().get();

        // These are the three panels in order, so panel 1 is getGeneratorView().
        GeneratorView[] panels = {activity.getGeneratorView(), activity.getGeneratorView1(), activity.getGeneratorView2()};
        for (int i = 0; i < panels.length; i++) {
            GeneratorView panel = panels[i];
            System.out.println("panel " + (i + 1) + ": " + panel.getWidth() + "x" + panel.getHeight()
                    + " at " + panel.getLeft() + "," + panel.getTop()
                    + ", voice " + (panel.getVoice() != null ? "bound" : "missing"));
        }
        // optionsMenu is private, so reading it by reflection ties this output to that field name.
        Menu menu = (Menu) AppStarter.field(activity, "optionsMenu");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("menu item: " + item.getTitle() + (item.isVisible() ? "" : " (hidden)"));
        }
        System.out.println("action bar: " + (activity.getActionBar() != null && activity.getActionBar().isShowing()));
        System.out.println("ad shown: " + (activity.getAdContainer().getChildCount() > 0
                && activity.getAdContainer().getVisibility() == View.VISIBLE));

        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if target/
        // does not exist.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen written to " + out.getAbsolutePath());
    }
}
