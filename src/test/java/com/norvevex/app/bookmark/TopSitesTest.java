/*
 * Exercises the two ways of browsing the server's website catalogue: the quick panel inside
 * MainActivity and SearchActivity. Because the server is shared, each test notes the request log's
 * size first and compares only later getWebsites queries. That shows which pages were fetched and
 * that cached categories are not fetched again. Tapping a site opens a choice dialog: item 0
 * bookmarks it through the folder picker, and item 1 launches its URL.
 */
package com.norvevex.app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.db.DBUserApps;
import com.norvevex.app.bookmark.db.DBWebsites;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TopSitesTest extends AppCase {

    @Test
    public void quickPanelListsCachesPagesAndBookmarks() {
        int from = server.requests().size(); // the server is shared with the other tests
        MainActivity a = startMain();
        DBFolder f = new DBFolder(a);
        f.open();
        int work = (int) f.insert(new TblFolder("Work"));
        f.close();
        shadowOf(a).clickMenuItem(R.id.menu_quick_top);
        idle();
        ((Spinner) a.findViewById(R.id.id_spnr_apprank_category)).setSelection(1);
        idle();
        // The seven sites are followed by a Load More entry, the last child of the panel.
        List<String> news = List.of("BBC News", "CNN", "Reuters", "The Guardian", "Al Jazeera", "NPR",
                "Associated Press", "Load More");
        assertEquals(news, panel(a));
        assertEquals(7, count(a, "SELECT count(*) FROM tbl_websites WHERE cId=1"));
        // Each Load More click asks for the next page, and the page number grows to 5. After the
        // requests for pages 2 to 4, Load More is still shown, so eight entries remain. After the
        // page 5 request it no longer appears, and the panel drops to the seven sites.
        for (int page = 2; page <= 5; page++) { // each page after the first is empty in the catalogue
            LinearLayout g = (LinearLayout) a.findViewById(R.id.id_lnlyt_apprank_hld);
            g.getChildAt(g.getChildCount() - 1).performClick();
            idle();
            assertEquals(news.subList(0, page < 5 ? 8 : 7), panel(a));
        }
        assertEquals(List.of("cId=10&item=100&page=1", "cId=1&item=100&page=1", "cId=1&item=100&page=2",
                "cId=1&item=100&page=3", "cId=1&item=100&page=4", "cId=1&item=100&page=5"), asked(from));

        ((LinearLayout) a.findViewById(R.id.id_lnlyt_apprank_hld)).getChildAt(1).performClick(); // CNN
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getListView().performItemClick(null, 1, 0); // Launch
        assertEquals("https://edition.cnn.com", shadowOf(a).getNextStartedActivity().getDataString());
        ((LinearLayout) a.findViewById(R.id.id_lnlyt_apprank_hld)).getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // Bookmark This
        idle();
        // Position 1 of the folder list is Work and position 0 is All Bookmarks.
        pickFolder(a, 1); // Work
        DBUserApps db = new DBUserApps(a);
        db.open();
        List<TblUserApp> saved = db.getAllAppsByFolder(work);
        db.close();
        assertEquals("CNN https://edition.cnn.com", saved.get(0).getTitle() + " " + saved.get(0).getMobileLink());
        // CNN was saved into Work, yet its tile appears because the All Bookmarks grid shows
        // bookmarks from every folder.
        assertEquals(List.of("CNN"), tiles(a)); // shown at once under All Bookmarks
        ((LinearLayout) a.findViewById(R.id.id_lnlyt_apprank_hld)).getChildAt(1).performClick(); // again
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        idle();
        pickFolder(a, 0);
        // The same site is refused even for a different folder, and user_apps keeps its single
        // row.
        assertEquals("This Bookmark already added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(a, "SELECT count(*) FROM user_apps"));

        MainActivity again = startMain(); // a fresh screen reads the cached category
        shadowOf(again).clickMenuItem(R.id.menu_quick_top);
        idle();
        ((Spinner) again.findViewById(R.id.id_spnr_apprank_category)).setSelection(1);
        idle();
        assertEquals(news, panel(again));
        // Still six queries: the new screen read cId=1 from tbl_websites and did not ask for
        // cId=10 again.
        assertEquals(6, asked(from).size());
    }

    @Test
    public void topSitesScreenPagesSearchesFiltersBookmarksAndGoesUp() {
        int from = server.requests().size();
        MainActivity a = startMain();
        // Consumes the tooltip intent so that the next recorded intent is the one for the
        // top-sites screen.
        shadowOf(a).getNextStartedActivity(); // the tooltip
        DBWebsites w = new DBWebsites(a);
        w.open();
        // 101 local rows under cId 9 make that category span two pages of 100 without the
        // catalogue.
        for (int i = 1; i <= 101; i++) // a cached category of more than one page (100 a page)
            w.insert("Course " + i, "course" + i + ".example.org", 9);
        w.close();
        shadowOf(a).clickMenuItem(R.id.menu_top_sites);
        // Robolectric only records started intents, so SearchActivity is built from the recorded
        // one.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(14, listed(s).size());
        Spinner sp = (Spinner) s.findViewById(R.id.spinner_nav);
        sp.setSelection(3);
        idle();
        assertEquals(List.of("Facebook", "X (Twitter)", "Instagram", "LinkedIn", "Pinterest", "Tumblr"), listed(s));
        // Social has only six sites, so the page 2 request adds nothing, the list keeps its six,
        // and the Load More button is removed.
        s.findViewById(R.id.addMoreBtnId).performClick(); // page 2 of Social: the catalogue has none
        idle();
        assertEquals(List.of("cId=10&item=100&page=1", "cId=3&item=100&page=1", "cId=3&item=100&page=2"), asked(from));
        assertEquals(6, listed(s).size()); // the sites listed stay
        assertEquals(null, s.findViewById(R.id.addMoreBtnId));
        sp.setSelection(9);
        idle();
        // Position 9 is the seeded category: the first page shows 100 rows, and Load More adds
        // Course 101 at index 100.
        assertEquals(100, listed(s).size());
        s.findViewById(R.id.addMoreBtnId).performClick();
        idle();
        assertEquals("Course 101", listed(s).get(100));

        SearchView sv = (SearchView) MenuItemCompat.getActionView(
                ((Toolbar) s.findViewById(R.id.my_awesome_toolbar)).getMenu().getItem(0));
        sv.setQuery("zzz", true);
        idle();
        assertEquals(View.VISIBLE, s.findViewById(R.id.id_tv_nowebsites).getVisibility());
        from = server.requests().size();
        // A submitted query calls getAppBySearchLatest; "book" matches Facebook and Booking.com
        // regardless of case.
        sv.setQuery("book", true);
        idle();
        assertTrue(server.requests().subList(from, server.requests().size()).contains("/websites/getAppBySearchLatest"));
        assertEquals(List.of("Facebook", "Booking.com"), listed(s));
        // An unsubmitted query still narrows the list, here to the one title containing "face".
        sv.setQuery("face", false);
        idle();
        assertEquals(List.of("Facebook"), listed(s));

        ListView lv = (ListView) s.findViewById(R.id.id_lv_website_hld);
        lv.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0); // Launch
        assertEquals("https://www.facebook.com", shadowOf(s).getNextStartedActivity().getDataString());
        lv.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // Bookmark This
        idle();
        pickFolder(s, 0); // All Bookmarks
        // A row with wId 0 shows that picking All Bookmarks stores the bookmark under folder 0.
        assertEquals(1, count(s, "SELECT count(*) FROM user_apps WHERE wId=0 AND title='Facebook'"));

        // Up is handled and goes to the parent the manifest names (Robolectric does not carry out navigateUpTo)
        assertTrue(shadowOf(s).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(s).getComponent().getClassName());
    }

    /**
     * Empty while the list view is hidden; otherwise it gives the adapter's titles in order, read
     * through its adapter field.
     */
    private static List<String> listed(SearchActivity s) {
        List<String> l = new ArrayList<String>();
        if (s.findViewById(R.id.id_lv_website_hld).getVisibility() == View.VISIBLE)
            for (int i = 0; i < s.adapter.getCount(); i++)
                l.add(s.adapter.getItem(i).getTitle());
        return l;
    }

    /**
     * Finds the folder picker by its fragment tag, clicks the row at pos, then waits for the save
     * to finish.
     */
    static void pickFolder(AppCompatActivity a, int pos) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("type-websites");
        ListView lv = (ListView) d.getDialog().findViewById(R.id.lv_fld_lst_folder);
        lv.performItemClick(null, pos, 0);
        idle();
    }

    /**
     * substring(22) removes "/websites/getWebsites?", which is 22 characters long, leaving only
     * the query, for example "cId=1&item=100&page=2".
     */
    private static List<String> asked(int from) {
        List<String> l = new ArrayList<String>();
        for (String r : server.requests().subList(from, server.requests().size()))
            if (r.startsWith("/websites/getWebsites?"))
                l.add(r.substring(22));
        return l;
    }

    /**
     * Hidden children are skipped, so a panel entry that is present but not visible is not
     * counted.
     */
    private static List<String> panel(MainActivity a) {
        List<String> l = new ArrayList<String>();
        LinearLayout g = (LinearLayout) a.findViewById(R.id.id_lnlyt_apprank_hld);
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i).getVisibility() == View.VISIBLE)
                l.add(((TextView) g.getChildAt(i).findViewById(R.id.id_tv_apprank_icon_title)).getText().toString());
        return l;
    }
}
