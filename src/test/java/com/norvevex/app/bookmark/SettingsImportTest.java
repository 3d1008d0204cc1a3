/*
 * Exercises AppSettingActivity's backup, restore, clear, export and import preferences, and its
 * grid sort order. It also drives HistoryActivity, whose import list comes from either the browser
 * bookmarks provider or an HTML file picked in FilechooserActivity. Bookmarks are inserted
 * directly with addUserApp and read back through the ALL query, which resolves each bookmark's
 * folder title. Each activity the app starts is built from its launch intent with next, and
 * preferences are triggered by calling their click listeners. ShadowEnvironment sets the storage
 * state per test, so both the SD card path and the cache fallback are covered.
 */
package com.norvevex.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Browser;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.app.bookmark.backup.FileBackUp;
import com.norvevex.app.bookmark.filechooser.FilechooserActivity;
import com.norvevex.app.bookmark.table.TblWebsites;
import com.norvevex.app.bookmark.table.Tbl_browser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 (browser import) and 16 (settings: backup, restore, clear, export, HTML import, sort order). */
public class SettingsImportTest extends AppCase {
    /**
     * ifnull labels a bookmark whose wId matches no folder (wId 0) as "All Bookmarks", and sorting
     * by title makes row lists comparable whatever the insertion order.
     */
    static final String ALL = "SELECT a.title, a.link, ifnull(f.title, 'All Bookmarks') FROM user_apps a"
            + " LEFT JOIN tbl_folder f ON f.id = a.wId ORDER BY a.title";

    @Test
    public void backupRestoresEveryBookmarkIntoLabelFoldersAndClearLeavesNone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity m = startMain();
        int work = folder(m, "Work");
        // Titles Site 10 to Site 24 make 15 bookmarks; the five whose number divides by 3 (12, 15,
        // 18, 21, 24) are filed in Work. With Blank that makes the 16 rows checked after restore.
        for (int i = 10; i < 25; i++)
            add(m, i % 3 == 0 ? work : 0, "Site " + i, "site" + i + ".example.org");
        add(m, work, "Blank", ""); // an empty element restores empty, not as the text before it
        List<String> saved = rows(m, ALL);
        AppSettingActivity s = settings(m);
        click(s, "bk_backup");
        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        File[] files = new File(Environment.getExternalStorageDirectory(), "bookmarkAppBackup").listFiles();
        assertEquals(1, files.length);
        // Each bookmark is written as title, url and label elements, and the label is the folder
        // title; Site 24 is in Work because 24 % 3 == 0.
        assertTrue(read(files[0]).contains("<title>Site 24</title><url>http://site24.example.org</url><label>Work</label>"));

        // rows also runs plain SQL statements, which empties both tables before the restore.
        rows(m, "DELETE FROM user_apps");
        rows(m, "DELETE FROM tbl_folder");
        click(s, "bk_restore");
        // Restore asks for confirmation first, and the positive button runs it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Restored Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertEquals(16, saved.size());
        assertEquals(saved, rows(m, ALL));
        // Folders are rebuilt from the labels, and Work is created once even though six bookmarks
        // carry its label.
        assertEquals(Arrays.asList("Work"), rows(m, "SELECT title FROM tbl_folder"));

        s = settings(m);
        click(s, "bk_clear");
        assertEquals("Successfully cleared all files", ShadowToast.getTextOfLatestToast());
        click(s, "bk_restore");
        // After clear, restore shows a plain TextView message instead of a list of backups.
        TextView none = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("No backup available", none.getText().toString());
    }

    @Test
    public void withoutSdCardBackupGoesToCacheAndExportAndImportRefuse() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MainActivity m = startMain();
        add(m, 0, "Alpha", "alpha.example.org");
        add(m, 0, "Beta", "beta.example.org");
        AppSettingActivity s = settings(m);
        click(s, "bk_backup");
        // Without a mounted card the backup lands in the cache directory, under the first name
        // FileBackUp lists.
        String xml = read(new File(m.getCacheDir(), new FileBackUp(m).getFileList()[0]));
        assertTrue(xml.contains("<title>Alpha</title>") && xml.contains("<title>Beta</title>"));
        click(s, "bk_export");
        assertEquals("Could not access SD card", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(s, "bk_import");
        HistoryActivity h = next(HistoryActivity.class);
        Intent pick = shadowOf(h).getNextStartedActivity();
        // The file chooser refuses on its own start and finishes; the cancelled result handed back
        // then leaves HistoryActivity with nothing imported.
        Activity fc = Robolectric.buildActivity(FilechooserActivity.class, pick).setup().get();
        assertEquals("Could not access SD card", ShadowToast.getTextOfLatestToast());
        assertTrue(fc.isFinishing());
        shadowOf(h).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("No Bookmarks Imported", ((TextView) h.findViewById(R.id.id_txt_history_no_bookmarks)).getText().toString());
    }

    @Test
    public void exportedHtmlImportsBackThroughTheFileChooser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity m = startMain();
        int work = folder(m, "Work");
        add(m, 0, "Alpha", "alpha.example.org");
        add(m, work, "Beta & Co", "beta.example.org");
        add(m, work, "Gamma", "gamma.example.org");
        AppSettingActivity s = settings(m);
        click(s, "bk_export");
        assertEquals("Successfully Exported To SD card", ShadowToast.getTextOfLatestToast());
        File dir = new File(Environment.getExternalStorageDirectory(), "bookmarkAppExported");
        File html = dir.listFiles()[0];
        // Links carry their scheme, the folder title goes in a data-label attribute, and the "&"
        // in the title is escaped as "&amp;".
        assertTrue(read(html).contains("<li><a href='http://beta.example.org' data-label='Work'>Beta &amp; Co</a></li>"));
        // The appended anchor has no data-label, so it is listed under All Bookmarks.
        Files.write(html.toPath(), "<a href='http://x.example.org'>X</a>".getBytes(), StandardOpenOption.APPEND);
        // Only Alpha is kept in the table, and a folder named Imported now exists to receive the
        // import.
        rows(m, "DELETE FROM user_apps WHERE title <> 'Alpha'");
        folder(m, "Imported");

        click(s, "bk_import");
        HistoryActivity h = next(HistoryActivity.class);
        Intent pick = shadowOf(h).getNextStartedActivity();
        FilechooserActivity fc = Robolectric.buildActivity(FilechooserActivity.class, pick).setup().get();
        TextView path = (TextView) fc.findViewById(R.id.id_txt_filechooser_path);
        // Tapping a directory row opens it and shows its path.
        tap(fc.getListView(), "bookmarkAppExported");
        assertEquals(dir.getPath(), path.getText().toString());
        // Menu item 1 goes up one level, here back to the storage root.
        shadowOf(fc).clickMenuItem(1);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
        tap(fc.getListView(), "bookmarkAppExported");
        tap(fc.getListView(), html.getName());
        assertTrue(fc.isFinishing());
        // The chooser's result is passed back to HistoryActivity, as the framework would when the
        // chooser finishes.
        shadowOf(h).receiveResult(pick, shadowOf(fc).getResultCode(), shadowOf(fc).getResultIntent());

        ListView lv = (ListView) h.findViewById(R.id.id_lv_history_list);
        List<String> listed = new ArrayList<String>();
        for (int i = 0; i < lv.getCount(); i++) {
            Tbl_browser b = (Tbl_browser) lv.getItemAtPosition(i);
            listed.add(b.label + "|" + b.title + "|" + b.url);
            // Every row except Gamma gets its row view clicked.
            if (!b.title.equals("Gamma"))
                lv.getAdapter().getView(i, null, lv).performClick();
        }
        assertEquals(Arrays.asList("All Bookmarks|Alpha|http://alpha.example.org", "Work|Beta & Co|http://beta.example.org",
                "Work|Gamma|http://gamma.example.org", "All Bookmarks|X|http://x.example.org"), listed);
        shadowOf(h).clickMenuItem(1);
        pickFolder(h, "Imported");
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        assertTrue(h.isFinishing());
        // Alpha keeps a single row, Beta & Co is saved into the picked folder Imported rather than
        // its Work label, and neither Gamma nor X is saved.
        assertEquals(Arrays.asList("Alpha|http://alpha.example.org|All Bookmarks", "Beta & Co|http://beta.example.org|Imported"),
                rows(m, ALL));
    }

    @Test
    public void browserBookmarksSelectAllSavesNewOnesIntoPickedFolder() throws Exception {
        // Registers the provider under the "browser" authority, so the query on
        // Browser.BOOKMARKS_URI reaches BrowserBookmarks.
        Robolectric.setupContentProvider(BrowserBookmarks.class, "browser");
        BrowserBookmarks.titles = Arrays.asList("Daily", "B", "Known", "Ab");
        MainActivity m = startMain();
        add(m, 0, "Known", "http://known.example.org");
        folder(m, "News");
        shadowOf(m).clickMenuItem(R.id.menu_add_history);
        HistoryActivity h = next(HistoryActivity.class);
        ListView lv = (ListView) h.findViewById(R.id.id_lv_history_list);
        shadowOf(h).clickMenuItem(2);
        lv.getAdapter().getView(1, null, lv).performClick(); // untick "B", then all off and all on
        shadowOf(h).clickMenuItem(2);
        shadowOf(h).clickMenuItem(2);
        // All four browser bookmarks are listed, including Known, which is already saved.
        assertEquals(4, lv.getCount());
        shadowOf(h).clickMenuItem(1);
        pickFolder(h, "News");
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        // Only Ab and Daily are saved, into News; Known keeps its single row in All Bookmarks, and
        // B is not saved.
        assertEquals(Arrays.asList("Ab|http://ab.example.org|News", "Daily|http://daily.example.org|News",
                "Known|http://known.example.org|All Bookmarks"), rows(m, ALL));

        // With no browser bookmarks, the list is hidden behind a message, and menu item 1 toasts
        // and finishes.
        BrowserBookmarks.titles = Arrays.asList();
        shadowOf(m).clickMenuItem(R.id.menu_add_history);
        h = next(HistoryActivity.class);
        assertEquals("No Bookmarks Imported", ((TextView) h.findViewById(R.id.id_txt_history_no_bookmarks)).getText().toString());
        assertEquals(View.GONE, h.findViewById(R.id.id_lv_history_list).getVisibility());
        shadowOf(h).clickMenuItem(1);
        assertEquals("No Bookmarks added", ShadowToast.getTextOfLatestToast());
        assertTrue(h.isFinishing());
    }

    @Test
    public void chosenSortOrderReordersTheGridOnReturn() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        add(m, 0, "Bravo", "bravo.example.org");
        add(m, 0, "Charlie", "charlie.example.org");
        add(m, 0, "Alpha", "alpha.example.org");
        // Pausing and resuming reloads the grid; it shows newest first, so inserting Bravo,
        // Charlie, Alpha gives Alpha, Charlie, Bravo.
        c.pause().resume();
        idle();
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), tiles(m));
        AppSettingActivity s = settings(m);
        ((ListPreference) pref(s, "setting_app_order")).setValue("`title` desc");
        s.onBackPressed();
        assertTrue(s.isFinishing());
        // The new order takes effect only once MainActivity resumes after settings finish.
        c.pause().resume();
        idle();
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), tiles(m));
    }

    /** The phone's browser bookmarks: one row per title, in Browser.HISTORY_PROJECTION order. */
    public static class BrowserBookmarks extends ContentProvider {
        /**
         * Set by each test before the provider is queried.
         */
        static List<String> titles;

        @Override
        public Cursor query(Uri uri, String[] projection, String sel, String[] args, String order) {
            assertEquals(Browser.BOOKMARKS_URI, uri);
            MatrixCursor c = new MatrixCursor(projection);
            for (String t : titles)
                c.newRow().add("url", "http://" + t.toLowerCase() + ".example.org").add("title", t);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void add(MainActivity m, int folder, String title, String url) {
        // Inserts through the same call the other tests use, with false as the last argument.
        MainActivity.addUserApp(m, new TblWebsites(folder, title, url, 0, 0), false);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static <T extends Activity> T next(Class<T> type) {
        // Takes the next intent started anywhere in the application, checks it targets the
        // expected class, then builds that activity from it and idles.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return a;
    }

    private static AppSettingActivity settings(MainActivity m) {
        shadowOf(m).clickMenuItem(R.id.menu_setting);
        return next(AppSettingActivity.class);
    }

    private static Preference pref(AppSettingActivity s, String key) {
        // The settings screen's PreferenceFragment sits in android.R.id.content.
        return ((PreferenceFragment) s.getFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    private static void click(AppSettingActivity s, String key) {
        Preference p = pref(s, key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        idle();
    }

    /** Taps the row whose item has this title. */
    private static void tap(ListView lv, String title) throws Exception {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            // Reads the row item's public "title" field by reflection, so the same helper works
            // for both file chooser entries and folder rows.
            if (title.equals(o.getClass().getField("title").get(o))) {
                lv.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails the test when no row has that title.
        throw new AssertionError("no row " + title);
    }

    private static void pickFolder(HistoryActivity h, String title) throws Exception {
        // Idles first, so that the folder picker fragment is added before its tag is looked up.
        idle();
        DialogFragment f = (DialogFragment) h.getSupportFragmentManager().findFragmentByTag("type-websites");
        tap((ListView) f.getDialog().findViewById(R.id.lv_fld_lst_folder), title);
    }
}
