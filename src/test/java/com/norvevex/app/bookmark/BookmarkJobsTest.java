/*
 * Drives MainActivity, MyActivity and HelpActivity under Robolectric the way a user would: it
 * opens menus, fills dialogs, and taps or long-presses grid tiles and drawer rows. It then checks
 * the toasts, the started intents, the user_apps rows and the tiles on screen. Every interaction
 * helper ends by idling the main looper, so dialog clicks and posted work finish before the next
 * assertion. Dialogs are found either by fragment tag ("new", "edit", "share", "type-websites") or
 * as the latest AlertDialog. Action-mode items are reached through the activity's actionMode field
 * by reflection.
 */
package com.norvevex.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevex.app.bookmark.adapter.AdapterDashbord;
import com.norvevex.app.bookmark.adapter.PagerFragment;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 (rate prompt), 2-8, 13, 15, 17 and 18 of jobs.md, run through MainActivity as a user would. */
public class BookmarkJobsTest extends AppCase {
    static final String APPS = "SELECT title, link, wId FROM user_apps";

    @Test
    public void addBookmarkChecksItsInputAndSavesIntoAChosenFolder() {
        MainActivity a = startMain();
        AlertDialog add = addDialog(a);
        assertEquals("All Bookmarks", text(add, R.id.txt_drawer_title));
        // Each save resets the toast and expects one exact message, so these four calls walk the
        // checks in order: a missing title, a one-letter title, a URL that fails validation, and
        // finally a valid pair.
        save(add, "", "example.org", "Enter Bookmark Title");
        save(add, "E", "example.org", "Title should be min 2 letter");
        save(add, "Example", "not a url", "Please enter valid Url");
        save(add, "example", "example.org", "Bookmark Added");
        assertEquals(Arrays.asList("Example|http://example.org|0"), rows(a, APPS));
        assertEquals(Arrays.asList("Example"), tiles(a));

        add = addDialog(a);
        // Tapping the folder row of the add dialog opens the folder picker, whose fragment tag is
        // "type-websites".
        add.findViewById(R.id.ll_menu_block_hld).performClick();
        idle();
        AlertDialog pick = dialog(a, "type-websites");
        pick.findViewById(R.id.btn_fld_lst_add_form).performClick();
        // A one-letter name gets the same refusal as an empty one.
        newFolder(pick, "W", "Enter Folder Name");
        // An expected toast of null means no toast was shown at all, since newFolder resets
        // ShadowToast before clicking.
        newFolder(pick, "Work", null);
        newFolder(pick, "Work", "Folder Already Exist");
        ListView folders = (ListView) pick.findViewById(R.id.lv_fld_lst_folder);
        assertEquals("Work", ((TblFolder) folders.getItemAtPosition(0)).title);
        // Picking the row sets the add dialog's folder label, and the next save files the bookmark
        // under that folder's id.
        folders.performItemClick(null, 0, 0);
        idle();
        assertEquals("Work", text(add, R.id.txt_drawer_title));
        save(add, "Docs", "http://docs.example.com", "Bookmark Added");
        // Docs is filed in Work, yet it still shows in the All Bookmarks grid, ahead of the older
        // Example.
        assertEquals(Arrays.asList("Docs", "Example"), tiles(a));
        // The URL matches Example's even though the title differs, so the save is refused and the
        // table keeps only two rows.
        save(addDialog(a), "Again", "example.org", "This Bookmark already added");
        assertEquals(Arrays.asList("Example|http://example.org|0", "Docs|http://docs.example.com|1"), rows(a, APPS));
        // Drawer row 0 creates a folder, row 1 is All Bookmarks and folders follow from row 2;
        // openFolder positions elsewhere rely on this layout.
        assertEquals(Arrays.asList("Create New Folder", "All Bookmarks", "Work"), drawerRows(a));
    }

    @Test
    public void tappingATileOpensItsUrlWithASchemeAdded() {
        Context c = RuntimeEnvironment.getApplication();
        // Bookmarks are inserted through the context before the activity starts, so the first grid
        // load already holds them; the newer one is tiled first.
        MainActivity.addUserApp(c, new TblWebsites(0, "Typed", "example.org/page", 0, 0));
        MainActivity.addUserApp(c, new TblWebsites(0, "Secure", "https://secure.example.com", 0, 0));
        MainActivity a = start();
        assertEquals(Arrays.asList("Secure", "Typed"), tiles(a));
        // Tile 1 is "Typed", whose link has no scheme; opening it sends an http URL, while the
        // https link on tile 0 passes through unchanged.
        tapTile(a, 1);
        assertEquals("http://example.org/page", shadowOf(a).getNextStartedActivity().getDataString());
        tapTile(a, 0);
        assertEquals("https://secure.example.com", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void editChangesTitleUrlAndFolder() {
        // The first start prepares the app so folders can be created; the second start below
        // builds a fresh grid that shows the bookmarks inserted in between.
        Context c = start();
        int work = folder(c, "Work"), travel = folder(c, "Travel");
        MainActivity.addUserApp(c, new TblWebsites(work, "Alpha", "alpha.example.com", 0, 0));
        MainActivity.addUserApp(c, new TblWebsites(0, "Beta", "beta.example.com", 0, 0));
        MainActivity a = start();
        assertEquals(Arrays.asList("Beta", "Alpha"), tiles(a));
        // Long-pressing a tile starts the action mode; on a tile, item 1 edits, item 3 deletes and
        // item 4 shares.
        longPressTile(a, 1);
        modeItem(a, 1);
        AlertDialog edit = dialog(a, "edit");
        assertEquals("Work", text(edit, R.id.txt_drawer_title));
        save(edit, "", "alpha.example.com", "Enter Bookmark Title");
        edit.findViewById(R.id.ll_menu_block_hld).performClick();
        idle();
        ((ListView) dialog(a, "type-websites").findViewById(R.id.lv_fld_lst_folder)).performItemClick(null, 2, 0);
        idle();
        assertEquals("Travel", text(edit, R.id.txt_drawer_title));
        // A valid edit shows no toast and stores the URL exactly as typed, without the http prefix
        // that the add path gives Beta.
        save(edit, "Alpha docs", "docs.example.com/a", null);
        assertEquals(Arrays.asList("Alpha docs|docs.example.com/a|" + travel, "Beta|http://beta.example.com|0"), rows(a, APPS));
        assertEquals(Arrays.asList("Beta", "Alpha docs"), tiles(a));
        // Drawer row 2 is Work, which the edit emptied, and row 3 is Travel, which now holds the
        // edited bookmark.
        openFolder(a, 2);
        assertEquals(Arrays.asList(), tiles(a));
        openFolder(a, 3);
        assertEquals(Arrays.asList("Alpha docs"), tiles(a));
        tapTile(a, 0);
        assertEquals("http://docs.example.com/a", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteAfterConfirmAndInTheDeleteView() {
        Context c = RuntimeEnvironment.getApplication();
        for (String t : new String[] {"One", "Two", "Three"})
            MainActivity.addUserApp(c, new TblWebsites(0, t, t.toLowerCase() + ".example.com", 0, 0));
        MainActivity a = start();
        // Tile 0 is "Three", the newest of the three bookmarks; item 3 asks for confirmation
        // before deleting.
        longPressTile(a, 0);
        modeItem(a, 3);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm to delete 'Three'?", shadowOf(confirm).getTitle().toString());
        // Cancelling the confirmation keeps all three rows.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, rows(a, APPS).size());
        longPressTile(a, 0);
        modeItem(a, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Two", "One"), tiles(a));

        // Delete view shows a delete icon on every tile, and a tap then removes the tile's
        // bookmark at once, with no confirmation dialog.
        menu(a, R.id.menu_delete);
        assertEquals(View.VISIBLE, grid(a).getChildAt(0).findViewById(R.id.id_img_dashboard_delete).getVisibility());
        // After Three's removal tile 0 is "Two", so only One is left in the table.
        tapTile(a, 0);
        assertEquals(Arrays.asList("One|http://one.example.com|0"), rows(a, APPS));
        assertEquals(Arrays.asList("One"), tiles(a));
        // Back leaves delete view, and the tile's delete icon goes hidden again.
        a.onBackPressed();
        assertEquals(View.GONE, grid(a).getChildAt(0).findViewById(R.id.id_img_dashboard_delete).getVisibility());
        longPressTile(a, 0);
        modeItem(a, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(), tiles(a)); // the last one gone: no stale tile under the text
    }

    @Test
    public void shareSendsTitleAndLinkThroughAChooser() {
        Context c = RuntimeEnvironment.getApplication();
        MainActivity.addUserApp(c, new TblWebsites(0, "Docs", "docs.example.com", 0, 0));
        MainActivity.addUserApp(c, new TblWebsites(0, "News", "news.example.com", 0, 0));
        MainActivity a = start();
        // Tile 1 is Docs, the older bookmark; item 4 of the action mode shares it.
        longPressTile(a, 1);
        modeItem(a, 4);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Bookmark", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text starts with two blank lines and carries the link with the http prefix
        // that addUserApp stored.
        assertEquals("\n\nTITLE: Docs\nLINK: http://docs.example.com\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void foldersAreCreatedOpenedRenamedAndDeletedWithTheirBookmarks() {
        MainActivity a = start();
        // Drawer row 0 opens the create-folder dialog, and createFolder checks the toast after
        // each attempt, with null meaning success.
        createFolder(a, "", "Enter Folder Name");
        createFolder(a, "Work", null);
        createFolder(a, "Work", "Folder Already Exist");
        createFolder(a, "Travel", null);
        assertEquals(Arrays.asList("Create New Folder", "All Bookmarks", "Work", "Travel"), drawerRows(a));
        // Folder ids 1 and 2 are Work and Travel in the order they were made, as opening drawer
        // row 2 and finding Docs confirms.
        MainActivity.addUserApp(a, new TblWebsites(1, "Docs", "docs.example.com", 0, 0));
        MainActivity.addUserApp(a, new TblWebsites(2, "Maps", "maps.example.com", 0, 0));
        MainActivity.addUserApp(a, new TblWebsites(0, "News", "news.example.com", 0, 0));
        openFolder(a, 2);
        assertEquals("Work", title(a));
        assertEquals(Arrays.asList("Docs"), tiles(a));
        // All Bookmarks shows every bookmark whatever its folder, newest first.
        openFolder(a, 1);
        assertEquals(Arrays.asList("News", "Maps", "Docs"), tiles(a));

        // Long-pressing drawer row 3 (Travel) starts the folder action mode; on a folder, item 1
        // renames and item 2 deletes.
        longPressFolder(a, 3);
        modeItem(a, 1);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename dialog opens pre-filled with the current folder name.
        assertEquals("Travel", text(rename, R.id.id_et_folder_name));
        ((EditText) rename.findViewById(R.id.id_et_folder_name)).setText("Trips");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Create New Folder", "All Bookmarks", "Work", "Trips"), drawerRows(a));

        longPressFolder(a, 2);
        modeItem(a, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm to delete 'Work'?", shadowOf(confirm).getTitle().toString());
        // Deleting Work also removes Docs, the bookmark filed in it, while Maps keeps wId 2 under
        // the renamed folder.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("Create New Folder", "All Bookmarks", "Trips"), drawerRows(a));
        assertEquals(Arrays.asList("Maps|http://maps.example.com|2", "News|http://news.example.com|0"), rows(a, APPS));
        // Deleting the folder that was open sends the view back to All Bookmarks.
        assertEquals("All Bookmarks", title(a));
        assertEquals(Arrays.asList("News", "Maps"), tiles(a));
    }

    @Test
    public void moreBookmarksThanAppcountFillASecondGridPage() {
        MainActivity a = start();
        // The loop runs appcount + 1 times, so the first page is full and exactly one bookmark
        // spills onto a second page.
        for (int i = 0; i <= MainActivity.appcount; i++)
            MainActivity.addUserApp(a, new TblWebsites(0, "Site " + i, "site" + i + ".example.com", 0, 0), false);
        // Reopening All Bookmarks rebuilds the pager from the rows that were just inserted.
        openFolder(a, 1);
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(MainActivity.appcount, tiles(a).size());
        Fragment second = null;
        // The second page is found by its "page" argument of 1; it holds "Site 0", the oldest
        // bookmark, because tiles run newest first.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PagerFragment && f.getArguments().getInt("page") == 1)
                second = f;
        assertEquals("Site 0", ((TblUserApp) ((GridView) second.getView().findViewById(R.id.id_gv_dashboard))
                .getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void searchFindsPartsOfTitlesAndUrls() {
        Context c = RuntimeEnvironment.getApplication();
        MainActivity.addUserApp(c, new TblWebsites(0, "Example News", "news.example.org", 0, 0));
        MainActivity.addUserApp(c, new TblWebsites(0, "Docs", "docs.sample.com", 0, 0));
        MainActivity.addUserApp(c, new TblWebsites(0, "Weather", "weather.test", 0, 0));
        MainActivity a = start();
        // Matching ignores case, since "NEWS" finds "Example News", and it also looks inside URLs,
        // since "sample" finds docs.sample.com.
        search(a, "NEWS");
        assertEquals(Arrays.asList("Example News"), tiles(a));
        search(a, "sample");
        assertEquals(Arrays.asList("Docs"), tiles(a));
        search(a, "zzz");
        assertEquals(Arrays.asList(), tiles(a));
        // Submitting an empty query does not filter; it shows a hint toast instead.
        a.onQueryTextSubmit("");
        assertEquals("Enter app title or url", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInInfoTellsHowToRegisterThenShowsTheAccount() {
        MainActivity a = start();
        // Without the isSyncSet preference, the sign-in info tells the user how to register.
        menu(a, R.id.menu_login);
        assertEquals("Kindly register by clicking \n i Sync With Computer",
                text(ShadowAlertDialog.getLatestAlertDialog(), R.id.id_lg_userid));
        // Once isSyncSet is true, the same dialog shows the stored userId, and the stored password
        // labelled as PIN.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isSyncSet", true)
                .putString("userId", "u42").putString("password", "9876").commit();
        menu(a, R.id.menu_login);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("USERID : u42", text(info, R.id.id_lg_userid));
        assertEquals("PIN : 9876", text(info, R.id.id_lg_pin));
    }

    @Test
    public void helpOpensTheHelpScreen() {
        MainActivity a = start();
        menu(a, R.id.menu_help);
        // The Help menu item only starts an intent, so HelpActivity is built from that intent to
        // check its bar title.
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Help", h.getSupportActionBar().getTitle());
    }

    @Test
    public void sharedTextFillsTheAddDialogAndCancelCloses() {
        // The URL is cut out of the surrounding shared text, and the subject becomes the title.
        MyActivity m = share("Look at this http://example.org/page now", "Example page");
        AlertDialog add = dialog(m, "share");
        assertEquals("Example page", text(add, R.id.id_et_app_title));
        assertEquals("http://example.org/page", text(add, R.id.id_et_app_url));
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Saving from the share dialog finishes MyActivity.
        assertTrue(m.isFinishing());
        assertEquals(Arrays.asList("Example page|http://example.org/page|0"), rows(m, APPS));

        m = share("Look at this", "No link");
        add = dialog(m, "share");
        // With no URL in the text the URL field is left empty, so saving is refused and the
        // activity stays open.
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Please enter valid Url", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        // The negative button closes without saving, leaving only the first shared bookmark in the
        // table.
        add.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(m.isFinishing());
        assertEquals(1, rows(m, APPS).size());

        m = share(null, "No text"); // shared without a text extra
        assertEquals("", text(dialog(m, "share"), R.id.id_et_app_url));
    }

    @Test
    public void ratePromptOnThe11thStartADayLater() {
        SharedPreferences r = RuntimeEnvironment.getApplication().getSharedPreferences("APP_RATER", 0);
        // 25 hours ago, that is 90,000,000 ms, is just over the one day that must pass since
        // LAST_PROMPT.
        long dayAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // Starting from 9 launches, the next start makes 10 and shows no prompt, and the start
        // after that makes 11 and shows it.
        r.edit().putInt("LAUNCHES", 9).putLong("LAST_PROMPT", dayAgo).commit();
        assertNull(rate(start()));
        MainActivity a = start();
        // The neutral answer closes the prompt without opening the store and resets LAUNCHES to 0.
        rate(a).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertNull(rate(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, r.getInt("LAUNCHES", -1));
        // Launches are back at 10 but LAST_PROMPT is not rewound this time, and the next start
        // shows no prompt.
        r.edit().putInt("LAUNCHES", 10).commit();
        assertNull(rate(start()));

        r.edit().putInt("LAUNCHES", 10).putLong("LAST_PROMPT", dayAgo).commit();
        a = start();
        // The positive answer opens the store page for this package and sets DISABLED.
        rate(a).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.norvevex.app.bookmark", shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(r.getBoolean("DISABLED", false));
        // With DISABLED set, the prompt stays away even with 10 launches and a LAST_PROMPT a day
        // old.
        r.edit().putInt("LAUNCHES", 10).putLong("LAST_PROMPT", dayAgo).commit();
        assertNull(rate(start()));
    }

    @Test
    public void backClosesPanelDrawerDeleteViewActionModeThenAsksToQuit() {
        MainActivity.addUserApp(RuntimeEnvironment.getApplication(), new TblWebsites(0, "Docs", "docs.example.com", 0, 0));
        MainActivity a = start();
        // Back unwinds one layer per press: first the quick panel, then the drawer, delete view,
        // the action mode and finally a quit confirmation.
        menu(a, R.id.menu_quick_top);
        View panel = a.findViewById(R.id.id_lnrlyt_btm_app_hldr);
        assertEquals(View.VISIBLE, panel.getVisibility());
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());

        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // The drawer animates, so frames must be drawn while time passes before isDrawerOpen
        // reports the new state.
        slide(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        slide(a);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        menu(a, R.id.menu_delete);
        a.onBackPressed();
        // Leaving delete view sets the adapter's static type back to 1.
        assertEquals(1, AdapterDashbord.type);

        longPressTile(a, 0);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) // AppCompat closes the mode
            a.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        // The activity's actionMode field is null once the mode has ended.
        assertNull(ReflectionHelpers.getField(a, "actionMode"));

        a.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm to Quit?", shadowOf(quit).getTitle().toString());
        quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    private static MainActivity start() {
        MainActivity a = startMain();
        // startMain can start an activity of its own (the tooltip), so clearing the started
        // intents leaves getNextStartedActivity with only the intents this test's actions start.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** Lets a frame pass, so views get laid out and the drawer slides. */
    private static void frame() {
        // One second of looper time lets pending layout passes and delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws frames while time passes, as the screen does while the drawer slides. */
    private static void slide(MainActivity a) {
        for (int i = 0; i < 10; i++) {
            // Drawing the decor view into a 1x1 bitmap runs a draw pass, which the drawer needs in
            // order to step its slide; ten 100 ms steps cover one second.
            a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static GridView grid(MainActivity a) {
        // Getting a frame in first makes sure the grid has laid out its children, which getChildAt
        // in the tap helpers depends on.
        frame();
        return (GridView) a.findViewById(R.id.id_gv_dashboard);
    }

    private static void tapTile(MainActivity a, int pos) {
        GridView g = grid(a);
        // The position is passed as both the position and the id.
        g.performItemClick(g.getChildAt(pos), pos, pos);
        idle();
    }

    private static void longPressTile(MainActivity a, int pos) {
        GridView g = grid(a);
        // The grid's long-click listener is called directly, with the arguments the GridView
        // itself would pass.
        g.getOnItemLongClickListener().onItemLongClick(g, g.getChildAt(pos), pos, pos);
        idle();
    }

    private static void openFolder(MainActivity a, int pos) {
        // Positions follow the drawer layout: 0 creates a folder, 1 is All Bookmarks and folders
        // start at 2.
        ListView l = (ListView) a.findViewById(R.id.navigation_drawer);
        l.performItemClick(l.getChildAt(pos), pos, pos);
        idle();
    }

    private static void longPressFolder(MainActivity a, int pos) {
        ListView l = (ListView) a.findViewById(R.id.navigation_drawer);
        l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(pos), pos, pos);
        idle();
    }

    /** Clicks an item of the action mode a long press opened, as its bar would. */
    private static void modeItem(MainActivity a, int id) {
        // The ids passed in are the mode's own menu item ids, not positions in its menu.
        ActionMode mode = ReflectionHelpers.getField(a, "actionMode");
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void createFolder(MainActivity a, String name, String toast) {
        // Resetting first means an expected toast of null proves the click showed no toast.
        ShadowToast.reset();
        openFolder(a, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.id_et_folder_name)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void search(MainActivity a, String query) {
        Menu m = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        ((SearchView) MenuItemCompat.getActionView(m.getItem(m.size() - 1))).setQuery(query, true);
        idle();
    }

    private static MyActivity share(String text, String subject) {
        Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject);
        MyActivity m = Robolectric.buildActivity(MyActivity.class, i).setup().get();
        idle();
        return m;
    }

    private static AlertDialog rate(MainActivity a) {
        // Returns the first RateApp fragment whose dialog is showing, or null when none is
        // showing, so a dismissed prompt counts as absent.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof RateApp && ((RateApp) f).getDialog().isShowing())
                return (AlertDialog) ((RateApp) f).getDialog();
        return null;
    }

    private static AlertDialog dialog(FragmentActivity a, String tag) {
        // Throws a NullPointerException if no fragment carries this tag.
        return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void menu(MainActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    private static AlertDialog addDialog(MainActivity a) {
        menu(a, R.id.menu_addnew);
        return dialog(a, "new");
    }
    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets both fields and clicks the positive button; a toast of null asserts that nothing was
     * shown.
     */
    private static void save(AlertDialog d, String title, String url, String toast) {
        ShadowToast.reset();
        ((EditText) d.findViewById(R.id.id_et_app_title)).setText(title);
        ((EditText) d.findViewById(R.id.id_et_app_url)).setText(url);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Used on the folder picker dialog: it types the new folder's name and presses its add button.
     */
    private static void newFolder(Dialog d, String name, String toast) {
        ShadowToast.reset();
        ((EditText) d.findViewById(R.id.etxt_fld_lst_txt)).setText(name);
        d.findViewById(R.id.btn_fld_lst_addnew).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
