/*
 * Base for app tests. Before each test it starts the local BackendServer if needed, points
 * NetData's URLs and the default ProxySelector at it, and makes AsyncTask work run inline. The
 * static helpers drive MainActivity and read back what it shows: the toolbar title, drawer rows
 * and grid tiles. Other helpers read what the database holds through raw SQL. idle() is needed
 * after any action whose results are posted to the main looper.
 */
package com.norvevex.app.bookmark;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.db.MySQLiteHelper;
import com.norvevex.app.bookmark.net.NetData;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;

import backend.BackendServer;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app under Robolectric against the replacement server in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    static BackendServer server;

    @Before
    public void pointAppAtServer() {
        // Started on the first test and kept in the static field, so later tests that see the same
        // field reuse it.
        if (server == null)
            server = BackendServer.start();
        NetData.BASE_URL = server.baseUrl();
        NetData.FEEDBACK_URL = server.baseUrl();
        // Everything else (the favicons' host) goes to the local server too, which answers 404.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1",
                URI.create(server.baseUrl()).getPort())));
        // The app's own AsyncTasks run on the caller's thread, their results on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Runs every task queued on the paused main looper, such as AsyncTask results and the drawer's
     * posted syncState.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible. idle then lets its
        // posted work finish.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    static String title(MainActivity a) {
        return String.valueOf(((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
    }

    static List<String> drawerRows(MainActivity a) {
        List<String> rows = new ArrayList<String>();
        // The header and default-folder rows are included, so "Create New Folder" is the first
        // entry.
        ListAdapter ad = ((ListView) a.findViewById(R.id.navigation_drawer)).getAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            rows.add(((TblFolder) ad.getItem(i)).title);
        return rows;
    }

    /** Titles of the tiles on the grid page now shown. */
    static List<String> tiles(MainActivity a) {
        List<String> titles = new ArrayList<String>();
        GridView grid = (GridView) a.findViewById(R.id.id_gv_dashboard);
        // Returns an empty list when no grid is found or the one found is not shown.
        if (grid != null && grid.isShown())
            for (int i = 0; i < grid.getAdapter().getCount(); i++)
                titles.add(((TblUserApp) grid.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    static int folder(Context c, String title) {
        DBFolder db = new DBFolder(c);
        db.open();
        // Returns the new folder's id as insert reports it, narrowed to int.
        int id = (int) db.insert(new TblFolder(title));
        db.close();
        return id;
    }

    /** The rows an SQL query gives, columns joined by '|'. */
    static List<String> rows(Context c, String sql) {
        List<String> rows = new ArrayList<String>();
        MySQLiteHelper helper = new MySQLiteHelper(c);
        Cursor cu = helper.getWritableDatabase().rawQuery(sql, null);
        while (cu.moveToNext()) {
            String r = cu.getString(0);
            for (int i = 1; i < cu.getColumnCount(); i++)
                r += "|" + cu.getString(i);
            rows.add(r);
        }
        cu.close();
        helper.close();
        return rows;
    }

    static int count(Context c, String sql) {
        // Expects a first cell holding an integer, as from "SELECT COUNT(*)". A query with no rows
        // throws IndexOutOfBoundsException.
        return Integer.parseInt(rows(c, sql).get(0));
    }
}
