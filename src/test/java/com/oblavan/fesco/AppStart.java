/*
 * Launches the app's launcher activity under Robolectric with native graphics and a fixed
 * 360x640dp xhdpi screen. It waits on the main looper until the home list has rows beyond its
 * headers, then idles longer so the row images can load. It then walks the window's view tree to
 * print each visible on-screen text, and draws the decor view into a bitmap saved as a PNG. The
 * idle helper drives both waits, and printTexts recurses through every ViewGroup.
 */
package com.oblavan.fesco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its host runs it (not part of the test run; see README): MainActivity through
 * the manifest's launcher intent, against the backend stand-in already running at the app's own
 * setting (127.0.0.1:8086). Prints the texts on the screen and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent comes from the package manager, so the activity started is whichever one the
        // manifest marks as launcher, not a class named here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        System.out.println("launcher: " + info.activityInfo.name);
        // setup() runs the lifecycle through resume and visible, so the view tree exists before
        // the list is looked up.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        ListView list = activity.findViewById(R.id.layout_listview);
        // Polls for up to 20 seconds: a list whose count equals its header count has no data rows
        // yet, e.g. one header and a count of 1 still means empty.
        long end = System.currentTimeMillis() + 20000;
        while (list.getCount() <= list.getHeaderViewsCount() && System.currentTimeMillis() < end) {
            idle(100);
        }
        // The same check runs again after the deadline, so a list that filled on the last round
        // still passes.
        if (list.getCount() <= list.getHeaderViewsCount()) {
            throw new AssertionError("no home list: is the backend stand-in running?");
        }
        // the row logos load after the list
        for (int i = 0; i < 30; i++) {
            // 30 rounds of about 50 ms give roughly 1.5 extra seconds of idling.
            idle(50);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen texts ----");
        printTexts(root);
        // The bitmap takes the laid-out decor size, which the qualifiers fix; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream does not
        // create the target directory, so it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- screenshot: target/app-start.png");
    }

    /**
     * Runs every task queued on the paused main looper, then sleeps in real time so network
     * threads can post their replies before the next round.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    /**
     * A hidden view is skipped with its whole subtree; a TextView is printed only when its text is
     * non-empty and its top-left corner lies inside the root, so rows scrolled off screen are left
     * out.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        if (view instanceof TextView && ((TextView) view).getText().length() != 0
                && xy[0] >= 0 && xy[0] < view.getRootView().getWidth()
                && xy[1] >= 0 && xy[1] < view.getRootView().getHeight()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
