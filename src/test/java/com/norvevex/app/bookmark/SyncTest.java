/*
 * Drives MainActivity's account and sync flows against the test backend and checks three things:
 * the server's stored folders and bookmarks, the phone database, and the dialog error lines. The
 * first test registers one phone, wipes local data to act as a second phone, and signs in to pull
 * everything down. It then edits there and syncs back, including an attempt made while no server
 * answers. The other tests cover register and sign-in refusals, the forgot-code mail, and when
 * auto-sync runs on start.
 */
package com.norvevex.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.db.DBUserApps;
import com.norvevex.app.bookmark.net.NetData;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;
import com.norvevex.app.bookmark.table.TblWebsites;

import backend.BackendServer.Bookmark;
import backend.BackendServer.Folder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppCase {

    @Test
    public void registerSendsUpASecondPhoneGetsAllAndALaterSyncSendsChanges() throws Exception {
        MainActivity one = startMain();
        DBFolder f = new DBFolder(one);
        f.open();
        int work = (int) f.insert(new TblFolder("Work"));
        f.insert(new TblFolder("Поездки"));
        f.close();
        MainActivity.addUserApp(one, new TblWebsites(work, "Docs", "http://docs.example.com", 0, 0));
        MainActivity.addUserApp(one, new TblWebsites(0, "Example", "example.org", 0, 0));
        // Registering uploads what the phone already holds, so both folders and both bookmarks are
        // on the server right after.
        Dialog reg = option(one, 0);
        send(reg, "sync-main", "4321", "main@example.org");
        assertFalse(reg.isShowing());
        assertEquals("Successfully Registered", ShadowToast.getTextOfLatestToast());
        assertEquals("[Work, Поездки]", folderTitles("sync-main").toString());
        assertEquals("[Docs http://docs.example.com in Work, Example http://example.org in -]",
                serverBookmarks("sync-main").toString());

        // Wiping local data makes this activity's context behave as a second phone that has never
        // synced.
        newPhone(one);
        MainActivity two = startMain();
        Dialog in = option(two, 1);
        // A wrong code leaves the dialog open with its error line, so the same dialog is filled
        // again with the right code.
        assertEquals("UserId or password wrong try again", send(in, "sync-main", "9999", null));
        send(in, "sync-main", "4321", null);
        assertEquals(List.of("Create New Folder", "All Bookmarks", "Work", "Поездки"), drawerRows(two));
        assertEquals("[Docs in Work, Example in All Bookmarks]", phoneBookmarks(two).toString());

        f = new DBFolder(two);
        f.open();
        List<TblFolder> folders = f.getAllFolder();
        f.close();
        // As the inline notes say, index 1 is Work and index 2 the other folder; the rename goes
        // through the same dialog and positive button a user would press.
        two.showFolderDialog("Edit Folder Name", folders.get(1), "Update"); // Work -> Office
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.id_et_folder_name)).setText("Office");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        two.onNavigationDrawerLongPress(folders.get(2), new View(two)); // Поездки -> Delete
        // actionMode is private, so it is read by reflection to reach the contextual menu the long
        // press opened; item id 2 is Delete, and the confirm dialog's positive button completes
        // it.
        Field mode = MainActivity.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        ((ActionMode) mode.get(two)).getMenu().performIdentifierAction(2, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        DBUserApps db = new DBUserApps(two);
        db.open();
        List<TblUserApp> apps = db.getAllApps();
        db.close();
        // Example is removed and every other bookmark, here only Docs, is renamed, so the next
        // sync must carry both a delete and an update.
        for (TblUserApp app : apps)
            if (app.getTitle().equals("Example"))
                MainActivity.removeItem(two, app);
            else {
                app.setTitle("Docs 2");
                MainActivity.updateApp(two, app);
            }
        // News gets Work's local id, so on the server it appears under the renamed folder, Office.
        MainActivity.addUserApp(two, new TblWebsites(folders.get(1).id, "News", "news.example.net", 0, 0));
        shadowOf(two).clickMenuItem(R.id.menu_sync_comp);
        idle();
        // Only Office remains and Example is gone, so the rename, folder delete and bookmark
        // delete all reached the server in one sync.
        assertEquals("[Office]", folderTitles("sync-main").toString());
        assertEquals("[Docs 2 http://docs.example.com in Office, News http://news.example.net in Office]",
                serverBookmarks("sync-main").toString());

        // BASE_URL is static and shared by all tests, so it must be restored after the failing
        // sync. The sync attempted at the unreachable address leaves Home and Later unsent, and
        // the next sync against the real server still delivers them.
        NetData.BASE_URL = "http://127.0.0.1:1/"; // no server answers: what changed stays unsynced
        f = new DBFolder(two);
        f.open();
        f.insert(new TblFolder("Home"));
        f.close();
        MainActivity.addUserApp(two, new TblWebsites(0, "Later", "later.example.net", 0, 0));
        shadowOf(two).clickMenuItem(R.id.menu_sync_comp);
        idle();
        NetData.BASE_URL = server.baseUrl();
        shadowOf(two).clickMenuItem(R.id.menu_sync_comp);
        idle();
        assertEquals("[Office, Home]", folderTitles("sync-main").toString());
        assertTrue(serverBookmarks("sync-main").contains("Later http://later.example.net in -"));
    }

    @Test
    public void accountDialogsRefuseMistakesAndShowTheServersAnswers() {
        MainActivity a = startMain();
        Dialog reg = option(a, 0);
        // Each of these empty or malformed fields is refused in the dialog, so no taken-user
        // account exists until the valid attempt.
        assertEquals("Please Enter UserId", send(reg, "", "1111", "taken@example.org"));
        assertEquals("Please Enter Secret Code", send(reg, "taken-user", "", "taken@example.org"));
        assertEquals("Please Enter Valid Email Id", send(reg, "taken-user", "1111", "taken.example.org"));
        assertTrue(server.accounts().stream().noneMatch(x -> x.userId().equals("taken-user")));
        send(reg, "taken-user", "1111", "taken@example.org");
        // A successful register keeps the email under recover_email in the default preferences.
        assertEquals("taken@example.org", PreferenceManager.getDefaultSharedPreferences(a).getString("recover_email", ""));

        // The dialog is opened again directly because the successful register closed the previous
        // one.
        a.showRegisterDialog();
        reg = ShadowDialog.getLatestDialog();
        // Both refusals come from the server: the user id and then the email already belong to
        // taken-user.
        assertEquals("UserId already exist try different UserId", send(reg, "taken-user", "2222", "new@example.org"));
        assertEquals("email Id already exists", send(reg, "other-user", "2222", "taken@example.org"));

        a.showSignInDialog();
        Dialog in = ShadowDialog.getLatestDialog();
        ((CheckBox) in.findViewById(R.id.id_chk_forget)).setChecked(true); // forgot code
        assertEquals("Entered email Id not exists", send(in, "nobody@example.org", "", null));
        send(in, "taken@example.org", "", null);
        assertEquals("Please check your email for Sign in Info", ShadowToast.getTextOfLatestToast());
        // The latest forgot mail is for taken-user, so the server found the account by its email.
        assertEquals("taken-user", server.forgotMails().get(server.forgotMails().size() - 1).userId());
    }

    @Test
    public void autoSyncRunsOnStartOnlyWhenEnabledAndDue() {
        MainActivity a = startMain();
        // Sets up auto-user on the server through NetData directly, with no dialog, so the syncs
        // below have an account to write to.
        NetData.syncSettingResult("auto-user", "5555", "auto@example.org", 1);
        long day = 24 * 60 * 60 * 1000L;
        // The preferences claim sync is set up for auto-user, with autosyncvalue "1" and a last
        // sync two days ago.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isSyncSet", true)
                .putString("userId", "auto-user").putString("autosyncvalue", "1")
                .putLong("sync_last_launched", System.currentTimeMillis() - 2 * day).commit();
        // Each run sets the autosync flag, adds a local folder named after the case, and starts a
        // fresh MainActivity; the server then shows which starts synced.
        String[][] runs = {{"false", "Off"}, {"true", "Due"}, {"true", "Recent"}}; // enabled, folder made before
        for (String[] run : runs) {
            PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("autosync", Boolean.parseBoolean(run[0])).commit();
            DBFolder f = new DBFolder(a);
            f.open();
            f.insert(new TblFolder(run[1]));
            f.close();
            // Off is not sent while autosync is false. The Due start sends both unsynced folders
            // and records a new last-sync time, which keeps the Recent start from syncing.
            startMain();
        }
        assertEquals("[Off, Due]", folderTitles("auto-user").toString()); // the last start came a day too soon
    }

    /** Picks "Register New Account" (0) or "Sign In" (1) from the sync menu's first dialog. */
    private static Dialog option(MainActivity a, int which) {
        shadowOf(a).clickMenuItem(R.id.menu_sync_comp);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, 0);
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the register / sign-in dialog, presses its send button, returns the error line. */
    private static String send(Dialog d, String user, String code, String email) {
        ((EditText) d.findViewById(R.id.id_et_rep_chnlname)).setText(user);
        ((EditText) d.findViewById(R.id.id_et_rep_feedback)).setText(code);
        if (email != null)
            ((EditText) d.findViewById(R.id.id_et_rep_email)).setText(email);
        // idle() lets the background request and its callback finish before the error line is
        // read.
        d.findViewById(R.id.id_btn_fd_send).performClick();
        idle();
        return ((TextView) d.findViewById(R.id.id_et_rep_error)).getText().toString();
    }

    /**
     * Deletes the local database and clears both preference files, so the next start has no
     * bookmarks and no stored account settings.
     */
    private static void newPhone(Context c) {
        c.deleteDatabase("ALLINONE_UP.db");
        PreferenceManager.getDefaultSharedPreferences(c).edit().clear().commit();
        c.getSharedPreferences("APP_RATER", 0).edit().clear().commit();
    }

    /**
     * Titles of the user's folders in the order the server returns them.
     */
    private static List<String> folderTitles(String user) {
        List<String> l = new ArrayList<String>();
        for (Folder fo : server.folders(user))
            l.add(fo.title());
        return l;
    }

    /**
     * Renders each server bookmark as "title url in folder" by matching its folderSid against the
     * user's folder sids; "-" stays when none matches.
     */
    private static List<String> serverBookmarks(String user) {
        List<String> l = new ArrayList<String>();
        for (Bookmark b : server.bookmarks(user)) {
            String in = "-";
            for (Folder fo : server.folders(user))
                if (fo.sid() == b.folderSid())
                    in = fo.title();
            l.add(b.title() + " " + b.url() + " in " + in);
        }
        return l;
    }

    /**
     * Pairs each phone bookmark's title with the folder name looked up by its wId; both databases
     * stay open through the loop and are closed afterwards.
     */
    private static List<String> phoneBookmarks(Context c) {
        DBUserApps db = new DBUserApps(c);
        db.open();
        DBFolder f = new DBFolder(c);
        f.open();
        List<String> l = new ArrayList<String>();
        for (TblUserApp app : db.getAllApps())
            l.add(app.getTitle() + " in " + f.getFolderName(app.getwId()));
        f.close();
        db.close();
        return l;
    }
}
