/*
 * Prints what the app shows on its first screen instead of asserting it. It takes the launch
 * intent from the package manager and builds that activity under Robolectric. It then reports the
 * toolbar title, the drawer rows, and either the empty-grid message or the bookmark tiles.
 */
package com.norvevex.app.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start (README): launches the manifest's launcher activity as the phone does and prints its first screen. */
public class StartApp extends AppCase {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so whichever activity the manifest marks as
        // launcher is built; setup() takes it through create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        idle();
        // This cast throws ClassCastException if the launcher activity is not MainActivity.
        MainActivity main = (MainActivity) activity;
        System.out.println("Started " + launch.getComponent().getClassName() + " with the server at " + server.baseUrl());
        System.out.println("Toolbar title: " + title(main));
        System.out.println("Drawer rows: " + drawerRows(main));
        // This view is visible only when the grid has no bookmark to show, so it chooses which of
        // the two lines gets printed.
        View none = main.findViewById(R.id.id_tv_no_bookmark_added);
        if (none.getVisibility() == View.VISIBLE)
            System.out.println("Grid: " + ((android.widget.TextView) none).getText());
        else
            System.out.println("Bookmark tiles: " + tiles(main));
    }
}
