/*
 * Runs the main bookmark screen. It shows the bookmarks of the current folder as a paged grid,
 * keeps a drawer of folders, and opens a popup of ranked websites fetched page by page from the
 * network into a local cache. It also handles account registration, sign-in and a two-way sync
 * with the server, and shows banner and interstitial ads. The current folder id, position and
 * title live in the static SharedPreferences, and every grid rebuild reads them back, so views
 * stay in step after dialogs and other activities write them. onCreate must assign preferences
 * before any static helper runs, except getUniqueId, which sets it on its own if needed.
 */
package com.norvevex.app.bookmark;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;
import com.norvevex.app.bookmark.adapter.AdapterDashbord;
import com.norvevex.app.bookmark.adapter.PagerCustomAdapter;
import com.norvevex.app.bookmark.adapter.PagerFragment;
import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.db.DBUserApps;
import com.norvevex.app.bookmark.db.DBWebsites;
import com.norvevex.app.bookmark.dialog.DialogAddBookmark;
import com.norvevex.app.bookmark.dialog.DialogFolderList;
import com.norvevex.app.bookmark.dialog.DialogReport;
import com.norvevex.app.bookmark.imagehandler.ImageLoader;
import com.norvevex.app.bookmark.net.NetData;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the report, add-bookmark and folder-list dialogs, for taps in
 * the pager fragments, for the search view and for the navigation drawer, so the work each one
 * triggers comes back through the overrides below.
 */
public class MainActivity extends ActionBarActivity implements DialogReport.iReport, DialogAddBookmark.iDialogAdd,
        PagerFragment.CallbkPgerFrg, SearchView.OnQueryTextListener, DialogFolderList.iFolderList,
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private LinearLayout appRankGridHld, appRankGrid;
    private ProgressBar appRankGridProgress;
    private Spinner category;
    private Context context;
    /**
     * Mirrors the APP_LAUNCH_COUNT preference. launchApp raises it, onResume shows an interstitial
     * once it is above 2, and showInterstitialAdd sets it back to 0.
     */
    private static int appLanchCount = 0;
    public static final String APP_LAUNCH_COUNT = "appLaunchCount";
    private AdView adView;
    private ActionMode actionMode;

    PagerCustomAdapter mAdapter;
    ViewPager mPager;
    PageIndicator mIndicator;
    TextView noBookmarked;

    private static final String SETTING_INSERT_DATA = "SETTING_INSERT_DATA";
    private static final String SETTING_DATA_FIRST_TIME = "dataUpdateFirstTime";
    private static final String SETTING_DATA_APP_COUNT = "settingappcount";
    /**
     * Holds the stored SETTING_DATA_APP_COUNT value. loadDefaultSettings fills it in with 12 or 18
     * when the preference is still 0.
     */
    public static int appcount = 0;
    /**
     * isPopupClose is true while the ranked-website popup is visible. isDeleteAppView is true
     * while the grid is built with AdapterDashbord type 2, the delete view, and back press,
     * opening the drawer or any menu action returns the grid to type 1.
     */
    private boolean isPopupClose = false, isDeleteAppView = false;
    private InterstitialAd interstitial;

    /**
     * Static so the static helpers (folder getters, unique ids, deleted-id lists, sync parsers)
     * can reach it without an activity. onCreate assigns it first thing.
     */
    static SharedPreferences preferences;

    public static boolean IS_DATA_CHANGED = false;
    public static boolean IS_INTERNET = true;
    /**
     * Ordering clause read from "setting_app_order" in onCreate. The default sorts by id, newest
     * first.
     */
    public static String order = "";
    /**
     * Sent as the "item" count in each ranked-website request built by getWebsites.
     */
    public static final int PAGE_ITEM = 100;
    private static final String CURRENT_FOLDER = "current_folder",
            CURRENT_FOLDER_POS = "current_folder_pos", CURRENT_FOLDER_TITLE = "current_folder_title";
    /**
     * When true, onCreate loads no ads and showInterstitialAdd never shows one.
     */
    private boolean developMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Assigned before anything else because loadDefaultSettings and the folder helpers read it
        // straight away.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        setContentView(R.layout.tpl_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        appRankGridHld = (LinearLayout) findViewById(R.id.id_lnrlyt_btm_app_hldr);
        appRankGrid = (LinearLayout) findViewById(R.id.id_lnlyt_apprank_hld);
        appRankGridProgress = (ProgressBar) findViewById(R.id.id_appRankGridProgress);
        category = (Spinner) findViewById(R.id.id_spnr_apprank_category);
        noBookmarked = (TextView) findViewById(R.id.id_tv_no_bookmark_added);
        order = preferences.getString("setting_app_order", "`id` desc");
        // Can start the first-run TooltipActivity and an automatic sync, so it needs preferences
        // and the view fields set above.
        loadDefaultSettings();


        setDrawerLayout(toolbar);


        adView = (AdView) findViewById(R.id.adView);

        if (!developMode) {

            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Load ads into Banner Ads
            adView.loadAd(adRequest);

            // Create the interstitial.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.app_unit_id));
            // Loads an ad only if none is loaded yet. The listener set inside loadIntersitialAdd
            // then keeps one loading after each close.
            if (!interstitial.isLoaded())
                loadIntersitialAdd();
        }

        // Hands the rate-app prompt the fragment manager to show its dialog with.
        RateApp.show(this, getSupportFragmentManager());

    }

    /**
     * Changes only the dashboard grid's column count: 6 in landscape, 3 in portrait. Any other
     * orientation leaves it as it is. The grid can be null when no page holding it is inflated,
     * hence the check.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GridView mGrid = (GridView) findViewById(R.id.id_gv_dashboard);
        if (mGrid != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                mGrid.setNumColumns(6);
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
                mGrid.setNumColumns(3);
        }
    }

    private void setDrawerLayout(Toolbar toolbar) {
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
    }

    /**
     * Asks the drawer fragment to rebuild its folder list, for example after a sync or after a
     * folder is created or deleted.
     */
    void setDrawerList()
    {
        mNavigationDrawerFragment.setDrawerList();
    }

    /**
     * Finishes any open action mode first so only one is active. Only folders with id above 0 get
     * the edit/delete bar, so the default folder (0) and the create entry (-1) are excluded.
     */
    @Override
    public void onNavigationDrawerLongPress(TblFolder folder, View v) {

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (folder.id > 0) {
            startSupportActionMode(new AnActionModeOfEpicLeftDrawer(folder, v));
        }


    }

    /**
     * The drawer entry with id -1 opens the create dialog with an empty folder. Any other entry
     * rebuilds the grid, which reads the current folder id from preferences.
     */
    @Override
    public void onNavigationDrawerItemSelected(TblFolder folder) {

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        if (folder.id == -1) {
            showFolderDialog("Create Folder", new TblFolder(""), "Create");
        } else {
            setGridList();
        }

    }

    @Override
    public void onNavigationDrawerClose() {

    }

    /**
     * Opening the drawer hides the ranked popup and, if delete view was on, rebuilds the normal
     * grid so the two modes don't overlap.
     */
    @Override
    public void onNavigationDrawerOpen() {
        closeAppRankList();
        if (isDeleteAppView) {
            isDeleteAppView = false;
            setGridList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu action first resets the screen: it leaves delete view, ends the action mode,
        // closes the drawer and hides the ranked popup.
        boolean res = true;
        if (isDeleteAppView) {
            isDeleteAppView = false;
            setGridList();
        }

        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        mNavigationDrawerFragment.closeDrawer();
        closeAppRankList();


        switch (item.getItemId()) {
            case android.R.id.home:
                setGridList();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                break;
            case R.id.menu_quick_top:
                isDeleteAppView = false;
                // closeAppRankList above has just set the holder to GONE, so this toggle always
                // opens the popup when reached from the menu.
                showAppRankListHld();
                break;
            case R.id.menu_sync_comp:
                syncWithComputer();
                break;
            case R.id.menu_addnew:
                // Pre-fills the dialog with the current folder. The saved bookmark comes back
                // through onAddNewBookmark.
                DialogAddBookmark.newInstance(getCurrentFolderTitle(), getCurrentFolderId()).show(getSupportFragmentManager(), "new");
                IS_DATA_CHANGED = true;
                break;
            case R.id.menu_add_history:
                IS_DATA_CHANGED = true;
                isDeleteAppView = false;
                CreateDialogBrowserOption();
                break;
            case R.id.menu_top_sites:
                IS_DATA_CHANGED = true;
                isDeleteAppView = false;
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_setting:
                isDeleteAppView = false;
                Intent in = new Intent(context, AppSettingActivity.class);
                startActivity(in);
                break;
            case R.id.menu_delete:
                IS_DATA_CHANGED = true;
                isDeleteAppView = true;
                // Type 2 rebuilds the pages in delete view. isDeleteAppView set just above lets
                // back press, the drawer or the next menu action return to type 1.
                setGridList(2);
                break;
            case R.id.menu_feedback:
                new DialogReport().show(getSupportFragmentManager(), "reportdialog");
                break;
            case R.id.menu_login:
                showLoginInfoDialog();
                break;
            case R.id.menu_help:
                isDeleteAppView = false;
                startActivity(new Intent(this, HelpActivity.class));
                break;
            default:
                // Unmatched items, such as the drawer toggle, go to the base class, whose result
                // is returned.
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * Saves id, drawer position and title together with apply(), which writes to disk
     * asynchronously while later reads in this process already see the new values. Needs
     * preferences to be set.
     */
    static void writeCurrentFolder(TblFolder folder, int pos) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(CURRENT_FOLDER, folder.id);
        editor.putInt(CURRENT_FOLDER_POS, pos);
        editor.putString(CURRENT_FOLDER_TITLE, folder.title);
        editor.apply();
    }

    /**
     * type is both the dialog title and the mode. Only a case-insensitive match of "create folder"
     * creates, and any other title, such as "Edit Folder Name", renames the given folder. An empty
     * name shows a toast and saves nothing.
     */
    void showFolderDialog(final String type, final TblFolder folder, final String btn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup parent = (ViewGroup) findViewById(R.id.id_home_container);
        View v = inflater.inflate(R.layout.tpl_dilaog_folder, parent, false);
        final EditText etFolderName = (EditText) v.findViewById(R.id.id_et_folder_name);
        etFolderName.setText(folder.title);
        builder.setTitle(type);
        builder.setView(v)
                .setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String folderName = etFolderName.getText().toString();
                        if (folderName.equals("")) {
                            Toast.makeText(context, "Enter Folder Name", Toast.LENGTH_SHORT).show();
                        } else {
                            DBFolder db = new DBFolder(context);
                            db.open();
                            if (type.equalsIgnoreCase("create folder")) {
                                // isExistFolder returns -1 when no folder has this name, so
                                // duplicate names are refused.
                                if (db.isExistFolder(folderName) == -1) {
                                    folder.title = folderName;
                                    // The row id returned by insert becomes the folder's id, which
                                    // is then stored as the current folder.
                                    folder.id = (int) db.insert(folder);
                                    // Position is the folder count read after the insert plus one.
                                    // For example, with three folders after the insert it is 4,
                                    // which goes to the drawer and to preferences.
                                    int pos = db.getFolderCount();
                                    setCurrentFolderList(folder, pos + 1);
                                } else {
                                    Toast.makeText(context, "Folder Already Exist", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                folder.title = folderName;
                                // CHANGE_YES puts the renamed folder into getAllChangedFolder for
                                // the next sync upload.
                                folder.changed = TblFolder.CHANGE_YES;
                                db.updateFolder(folder, folder.id);
                                setCurrentFolderList(folder, getCurrentFolderPos());
                            }
                            db.close();
                            // Reopens the drawer so the created or renamed folder shows in the
                            // list.
                            mNavigationDrawerFragment.openDrawer();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel switches the view to the default folder rather than leaving the
                        // previous selection.
                        setDefaultFolderList();
                    }
                });
        final AlertDialog dialog = builder.create();
        etFolderName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Asks for the soft keyboard to be shown while the name field has focus.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * The default folder has id 0, position 1 and the string resource's title. Id 0 also counts as
     * "all bookmarks" in getUserAppsByFolder and in the refresh checks of the dialog callbacks.
     */
    void setDefaultFolderList() {
        TblFolder folder = new TblFolder(getString(R.string.folder_default));
        folder.id = 0;
        setCurrentFolderList(folder, 1);
    }

    /**
     * Stores the folder, updates the drawer title and selection, then rebuilds the grid. The grid
     * reads the folder back from preferences, so the write has to come first.
     */
    void setCurrentFolderList(TblFolder folder, int pos) {
        writeCurrentFolder(folder, pos);
        mNavigationDrawerFragment.updateMenusUi(folder.title, pos);
        setGridList();
    }

    /**
     * After each close the listener requests a fresh ad, so one can be ready the next time
     * showInterstitialAdd runs.
     */
    void loadIntersitialAdd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequestBuilder.build());
            }
        });
        interstitial.loadAd(adRequestBuilder.build());
    }

    /**
     * Shows nothing if no ad has loaded yet. After a show the launch counter is set back to 0 in
     * memory and in preferences.
     */
    void showInterstitialAdd() {
        if (!developMode && interstitial.isLoaded()) {
            interstitial.show();
            appLanchCount = 0;
            preferences.edit().putInt(APP_LAUNCH_COUNT, appLanchCount).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();

        // The drawer and grid are rebuilt on every resume because search, history, settings and
        // add dialogs can change folders or bookmarks while this screen is away.
        setDrawerList();
        setGridList();

        appLanchCount = preferences.getInt(APP_LAUNCH_COUNT, 0);
        // Above 2 means at least three launches since the last interstitial. For example, the
        // third bookmark opened brings the count to 3, and returning here shows the ad and sets
        // the count to 0.
        if (appLanchCount > 2) {
            showInterstitialAdd();
        }
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    /**
     * Persists the delete-view flag under "isDeleteAppView". onBackPressed checks it along with
     * the field.
     */
    private void writeDeletView(Boolean val) {
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("isDeleteAppView", val);
        ed.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The search field is built in code and attached as a collapsible action view. Submitted
        // text goes to onQueryTextSubmit through the listener set here.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint("Search ");
        searchView.setOnQueryTextListener(this);

        MenuItem item = menu.add("Search").setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setActionView(item, searchView);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String paramString) {

        // A non-empty query rebuilds the pages from a search across bookmarks. Returning false
        // leaves the SearchView's own submit handling in place.
        if (paramString != null && paramString.length() > 0)
            setGridList(paramString);
        else
            Toast.makeText(context, "Enter app title or url", Toast.LENGTH_SHORT).show();

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Runs once per onCreate. It applies a one-time data migration, fixes the per-page count,
     * opens the tooltip on first launch and decides whether an automatic sync is due.
     */
    private void loadDefaultSettings() {
        int updateVersionCode = getUpdateVersion();
        // A stored version below 4 (0 on a fresh install) stores 4 and runs updateAppFolder once,
        // so later launches skip it.
        if (updateVersionCode < SETTING_UPDTAE_VERSION_CUR) {
            preferences.edit().putInt(SETTING_UPDTAE_VERSION, SETTING_UPDTAE_VERSION_CUR).apply();
            DBUserApps dbSoucre = new DBUserApps(context);
            dbSoucre.open();
            dbSoucre.updateAppFolder();
            dbSoucre.close();
        }

        appcount = preferences.getInt(SETTING_DATA_APP_COUNT, 0);
        if (appcount == 0) {
            int count = 12;
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            // Either side of the screen at 1024 px or more selects 18. For example, 800×1280 gives
            // 18, while 720×960 keeps 12.
            if (width >= 1024 || height >= 1024) {
                count = 18;
            }
            preferences.edit().putInt(SETTING_DATA_APP_COUNT, count).apply();
            appcount = count;
        }


        // The SETTING_INSERT_DATA flag is written before the tooltip starts, so the tooltip
        // appears on the first launch only.
        if (!isInstalled()) {
            writeInstalled();
            Intent i = new Intent(context, TooltipActivity.class);
            startActivity(i);
        }
        if (isAutoSyncEnabled()) {
            if (isInternetAvailable(context)) {
                // The interval is multiplied in int before being added to the long timestamp,
                // which holds for day counts up to 24. For 3 days that is 259,200,000 ms.
                // getLastSync defaults to now, so with no recorded sync this test fails until a
                // sync stores a timestamp.
                if (System.currentTimeMillis() >= getLastSync() + getSynDay() * 24 * 60 * 60 * 1000) {
                    syncWithComputer();
                }
            } else
                Toast.makeText(context, "Please Enable Internet", Toast.LENGTH_LONG).show();
        }
    }

    private static final String SETTING_UPDTAE_VERSION = "setting_updtae_version";
    /**
     * Migration level that loadDefaultSettings compares against the stored SETTING_UPDTAE_VERSION.
     */
    private static final int SETTING_UPDTAE_VERSION_CUR = 4;

    private int getUpdateVersion() {
        return preferences.getInt(SETTING_UPDTAE_VERSION, 0);
    }

    /**
     * Defaults to the current time, so a missing timestamp never counts as overdue.
     */
    private long getLastSync() {
        return preferences.getLong("sync_last_launched", System.currentTimeMillis());
    }

    /**
     * Maps the stored choice to days: "2" gives 3, "3" gives 7, and any other number is used as
     * is, so "1" gives 1. A non-numeric value would throw NumberFormatException from parseInt.
     */
    private int getSynDay() {
        int day = Integer
                .parseInt(preferences.getString(getString(R.string.autosyncvalue), "2"));
        switch (day) {
            case 2:
                day = 3;
                break;
            case 3:
                day = 7;
                break;
        }

        return day;
    }

    /**
     * True once the first-run tooltip has been launched, which writeInstalled records.
     */
    public boolean isInstalled() {
        return preferences.getBoolean(SETTING_INSERT_DATA, false);
    }

    public boolean isAutoSyncEnabled() {
        return preferences.getBoolean(
                getString(R.string.autosync), false);
    }

    private void writeLastSynced() {
        //Set preference
        SharedPreferences.Editor ed = preferences.edit();
        ed.putLong("sync_last_launched", System.currentTimeMillis());
        ed.apply();
    }

    public void writeInstalled() {
        preferences.edit().putBoolean(SETTING_INSERT_DATA, true).apply();
    }

    /**
     * "isSyncSet" is written only by writePrefrenceSyncComputer after a successful register or
     * sign-in. Without it the user first chooses between registering and signing in.
     */
    private void syncWithComputer() {
        boolean isSyncSet = preferences.getBoolean("isSyncSet", false);

        if (isSyncSet)
            new doBackSynComputer().execute();
        else
            CreateDialogOption();
    }

    /**
     * Tapping an entry dismisses the list and opens the matching form: index 0 for registration, 1
     * for sign-in. The preset check on entry 0 opens nothing until tapped.
     */
    public void CreateDialogOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final CharSequence[] arr = {"Register New Account", "Sign In"};
        builder.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0)
                    showRegisterDialog();
                else if (which == 1)
                    showSignInDialog();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The "type" extra set to "history" is what HistoryActivity receives from this menu entry.
     */
    public void CreateDialogBrowserOption() {
        Intent i = new Intent(this, HistoryActivity.class);
        i.putExtra("type", "history");
        startActivity(i);
    }

    public void showRegisterDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("REGISTER SYNC");
        dialog.setContentView(R.layout.tpl_register);
        final EditText userId = (EditText) dialog.findViewById(R.id.id_et_rep_chnlname);
        final EditText password = (EditText) dialog.findViewById(R.id.id_et_rep_feedback);
        final EditText email = (EditText) dialog.findViewById(R.id.id_et_rep_email);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.id_chk_send);
        final TextView tv = (TextView) dialog.findViewById(R.id.id_et_rep_error);
        Button b1 = (Button) dialog.findViewById(R.id.id_btn_fd_send);
        Button b2 = (Button) dialog.findViewById(R.id.id_btn_fd_cancel);

        // Checking the box shows the email field. Unchecking it hides the field and shows the
        // prompt text asking for an email instead.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    email.setVisibility(View.VISIBLE);
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    email.setVisibility(View.GONE);
                    tv.setText(getString(R.string.provide_your_email_address));
                }
            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String user = userId.getText().toString();
                String pass = password.getText().toString();
                String emailId = "";
                boolean success = false;

                // Checks run in order (user id, then code, then email), and only the first failure
                // is shown. A request goes out only when the box is checked and the email matches
                // the platform's address pattern.
                if (user.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("Please Enter UserId");
                } else if (pass.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("Please Enter Secret Code");
                } else {
                    if (checkBox.isChecked()) {
                        emailId = email.getText().toString();
                        if (emailId.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(emailId).matches()) {
                            success = true;
                        } else {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("Please Enter Valid Email Id");
                        }
                    }
                }

                if (success) {
                    tv.setVisibility(View.GONE);
                    // Request type 1 is registration. The dialog is passed along so the task can
                    // dismiss it on success.
                    new doBackRegisterSync(user, pass, emailId, tv, 1).execute(dialog);
                }

            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showSignInDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("SIGN IN");
        dialog.setContentView(R.layout.tpl_signin);
        final EditText userId = (EditText) dialog.findViewById(R.id.id_et_rep_chnlname);
        final EditText password = (EditText) dialog.findViewById(R.id.id_et_rep_feedback);
        final TextView tv = (TextView) dialog.findViewById(R.id.id_et_rep_error);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.id_chk_forget);
        Button b1 = (Button) dialog.findViewById(R.id.id_btn_fd_send);
        Button b2 = (Button) dialog.findViewById(R.id.id_btn_fd_cancel);

        // Checking the box turns the form into account recovery: the password field is hidden and
        // the user field and button are relabelled to ask for the registered email.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    password.setVisibility(View.GONE);
                    userId.setHint("Enter Registered Email Id");
                    b1.setText("SUBMIT");
                } else {
                    password.setVisibility(View.VISIBLE);
                    userId.setHint(R.string.enter_user_id);
                    b1.setText(getString(R.string.sign_in));
                }
            }
        });

        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String user = userId.getText().toString();
                String pass = password.getText().toString();
                // In recovery mode the user field must hold a valid email, which goes out as type
                // 3 with empty credentials. Otherwise both fields are required, shown as toasts,
                // and a type 2 sign-in is sent.
                if (checkBox.isChecked()) {
                    if (user.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(user).matches()) {
                        tv.setVisibility(View.GONE);
                        new doBackRegisterSync("", "", user, tv, 3).execute(dialog);
                    } else {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("Please Enter Valid Email Id");
                    }
                } else if (user.equals("")) {
                    Toast.makeText(context, "Please Enter UserId", Toast.LENGTH_SHORT).show();
                } else if (pass.equals("")) {
                    Toast.makeText(context, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    tv.setVisibility(View.GONE);
                    new doBackRegisterSync(user, pass, "", tv, 2).execute(dialog);
                }
            }
        });

        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stores the credentials and recovery email and sets "isSyncSet", which makes later menu or
     * automatic syncs run directly.
     */
    private void writePrefrenceSyncComputer(String userId, String password, String email) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isSyncSet", true);
        editor.putString("userId", userId);
        editor.putString("password", password);
        editor.putString("recover_email", email);
        editor.apply();
    }

    /**
     * Expects {"list":[{"title","url","cId"}]} and inserts one cached website per entry. Null
     * data, as when the request failed, skips everything. A malformed entry ends the loop in the
     * catch, and finally closes the source.
     */
    private static void insertWebsiteData(String data, Context context) {
        if (data != null) {
            DBWebsites datasource = new DBWebsites(context);
            try {
                JSONObject obj = new JSONObject(data);
                JSONArray curList = obj.getJSONArray("list");
                int len = curList.length();

                datasource.open();
                for (int i = 0; i < len; i++) {
                    JSONObject curObj = (JSONObject) curList.get(i);
                    String title = curObj.getString("title");
                    String url = curObj.getString("url");
                    int cId = curObj.getInt("cId");
                    datasource.insert(title, url, cId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                datasource.close();
            }
        }

    }

    /**
     * Back press undoes the topmost state first: the ranked popup, then the open drawer, then
     * delete view, then the action mode. Only when none of them is active does it ask to quit.
     */
    @Override
    public void onBackPressed() {
        if (isPopupClose) {
            closeAppRankList();
        } else if (mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.closeDrawer();
        } else if (isDeleteAppView || preferences.getBoolean("isDeleteAppView", false)) {
            isDeleteAppView = false;
            writeDeletView(false);
            setGridList();
        } else {
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
            } else
                openQuitDialog();
        }
    }

    /**
     * Hides the ranked popup and clears its flag, so the next back press moves on to the next
     * state.
     */
    private void closeAppRankList() {
        appRankGridHld.setVisibility(View.GONE);
        isPopupClose = false;
    }

    private void openQuitDialog() {
        AlertDialog.Builder quitDialog = new AlertDialog.Builder(context);
        quitDialog.setTitle("Confirm to Quit?");
        quitDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        quitDialog.setPositiveButton("OK, Quit!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        quitDialog.show();
    }

    /**
     * Loads happen on category selection. Position 0 maps to category 10, and any other position
     * is used as the category id, so position 3 asks for category 3. Each selection clears the
     * grid and starts again at page 1.
     */
    private void showAppRankList() {
        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                appRankGrid.removeAllViews();
                appRankGridProgress.setVisibility(View.VISIBLE);
                int cId = position;
                if (position == 0)
                    cId = 10;

                Integer[] param = {cId, 1};
                // Offline only shows a toast. The task still runs, since getWebsites can serve
                // cached pages and otherwise returns an empty list.
                if (!isInternetAvailable(context)) {
                    Toast.makeText(context, "Please Enable Internet", Toast.LENGTH_LONG).show();
                }
                new dobackgroundAppLoad().execute(param);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Appends one block per website to the popup instead of replacing it. Before appending, it
     * hides the last existing child, which is the previous "Load More" block, so only the newest
     * one stays visible.
     */
    private void loadAppRankList(ArrayList<TblWebsites> lst, final Integer[] param) {
        appRankGridProgress.setVisibility(View.GONE);
        int childCount = appRankGrid.getChildCount();
        if (childCount != 0)
            appRankGrid.getChildAt(childCount - 1).setVisibility(View.GONE);

        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ImageLoader imageloader = new ImageLoader(context);
        ViewGroup parent = (ViewGroup) findViewById(R.id.id_home_container);
        for (final TblWebsites usr : lst) {
            View v = vi.inflate(R.layout.tpl_apprank_list_block, parent, false);
            TextView title = (TextView) v.findViewById(R.id.id_tv_apprank_icon_title);
            ImageView icon = (ImageView) v.findViewById(R.id.id_img_apprank_icon);
            title.setText(usr.getTitle());
            imageloader.DisplayImage(usr.getIcon(), icon);
            v.setTag(usr);
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tag holds the website, so the tapped block opens the bookmark/launch
                    // choice for exactly that item.
                    CreateDialog(context, (TblWebsites) v.getTag());
                }
            });
            appRankGrid.addView(v);
        }

        // param is the same array the task was started with. Its page slot is raised in place and
        // attached to the new "Load More" block, so a tap asks for the next page. Pages stop at 5:
        // after page 5 loads, no block is added.
        int pageNo = param[1];
        if (pageNo < 5) {
            param[1] = pageNo + 1;
            View v = vi.inflate(R.layout.tpl_apprank_list_block, parent, false);
            TextView title = (TextView) v.findViewById(R.id.id_tv_apprank_icon_title);
            ImageView icon = (ImageView) v.findViewById(R.id.id_img_apprank_icon);
            icon.setVisibility(View.GONE);
            title.setText("Load More");
            title.setTextColor(Color.parseColor("#C42110"));
            v.setTag(param);
            appRankGrid.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ProgressBar progress = (ProgressBar) v.findViewById(R.id.id_progress_apprank);
                    progress.setVisibility(View.VISIBLE);
                    // The block's own progress bar is shown even when offline, in which case only
                    // the toast follows.
                    if (isInternetAvailable(context)) {
                        new dobackgroundAppLoad().execute(param);
                    } else {
                        Toast.makeText(context, "Please Enable Internet", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * "Bookmark This" opens the folder picker, whose choice returns through onFolderSelect.
     * "Launch" opens the URL through launchApp, which also counts toward the interstitial.
     */
    public void CreateDialog(Context context, final TblWebsites app) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final CharSequence[] arr = {"Bookmark This", "Launch"};
        builder.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0)
                    DialogFolderList.newInstance(app).show(getSupportFragmentManager(), "type-websites");
                else if (which == 1)
                    MainActivity.launchApp(context, app.getUrl());
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rebuilds the normal (type 1) view of the current folder.
     */
    private void setGridList() {
        setGridList(1);
    }

    /**
     * AdapterDashbord.type is static and is set before the adapter is built, so the new pages are
     * made in this mode. With zero pages the pager and indicator are hidden and the empty-state
     * text is shown. Otherwise a new adapter replaces the old one.
     */
    private void setGridList(int id) {
        AdapterDashbord.type = id;
        int count = 0;
        DBUserApps db = new DBUserApps(this);
        db.open();
        count = db.getPageCount(getCurrentFolderId());

        findViewById(R.id.viewpager).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.indicator).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            noBookmarked.setVisibility(View.VISIBLE);
        } else {
            noBookmarked.setVisibility(View.GONE);
            mAdapter = new PagerCustomAdapter(getSupportFragmentManager(), count);
            mPager = (ViewPager) findViewById(R.id.viewpager);
            mPager.setAdapter(mAdapter);
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
        }
        db.close();
    }

    /**
     * Same rebuild as setGridList(int), but pages come from a search on scr and the view is forced
     * to type 1.
     */
    private void setGridList(String scr) {
        AdapterDashbord.type = 1;
        int count = 0;
        DBUserApps db = new DBUserApps(this);
        db.open();
        count = db.getPageCountSeach(scr);

        findViewById(R.id.viewpager).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.indicator).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if (count == 0) {
            noBookmarked.setVisibility(View.VISIBLE);
        } else {
            noBookmarked.setVisibility(View.GONE);
            mAdapter = new PagerCustomAdapter(getSupportFragmentManager(), count, scr);
            mPager = (ViewPager) findViewById(R.id.viewpager);
            mPager.setAdapter(mAdapter);
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
        }
        db.close();
    }

    /**
     * Toggles the popup. The first time it opens while empty, it shows the progress bar and
     * registers the spinner listener that fetches page 1.
     */
    public void showAppRankListHld() {
        mNavigationDrawerFragment.closeDrawer();
        int visible = appRankGridHld.getVisibility();
        if (visible == View.GONE) {
            appRankGridHld.setVisibility(View.VISIBLE);
            isPopupClose = true;
            if (appRankGrid.getChildCount() == 0) {
                appRankGridProgress.setVisibility(View.VISIBLE);
                showAppRankList();
            }
        } else {
            appRankGridHld.setVisibility(View.GONE);
            isPopupClose = false;
        }
    }

    /**
     * Folder id 0 is passed on as -1, so the default folder gets a different query from a real
     * folder id.
     */
    public static ArrayList<TblUserApp> getUserAppsByFolder(Context context, int folderId) {
        ArrayList<TblUserApp> lst;
        DBUserApps datasource = new DBUserApps(context);
        datasource.open();
        lst = datasource.getAllApps(folderId == 0 ? -1 : folderId);
        datasource.close();

        return lst;
    }

    /**
     * A non-empty query returns a search page. Otherwise it returns the given page of the current
     * folder from preferences.
     */
    public static ArrayList<TblUserApp> getUserApps(Context context, int pageNo, String query) {
        ArrayList<TblUserApp> lst;
        DBUserApps datasource = new DBUserApps(context);
        datasource.open();
        if (query != null && query.length() > 0)
            lst = (ArrayList<TblUserApp>) datasource.getAllUserAppBySearch(pageNo, query);
        else
            lst = (ArrayList<TblUserApp>) datasource.getPageUserApp(pageNo, getCurrentFolderId());
        datasource.close();

        return lst;
    }

    /**
     * Defaults (folder 0, position 1, "All Bookmarks") describe the default folder before any
     * selection has been saved.
     */
    static int getCurrentFolderId() {
        return preferences.getInt(CURRENT_FOLDER, 0);
    }

    static int getCurrentFolderPos() {
        return preferences.getInt(CURRENT_FOLDER_POS, 1);
    }

    static String getCurrentFolderTitle() {
        return preferences.getString(CURRENT_FOLDER_TITLE, "All Bookmarks");
    }

    public static void addUserApp(Context context, TblWebsites app) {
        addUserApp(context, app, true);
    }

    /**
     * Sets isUserApp to 0 on the caller's object. The website's id field becomes the new
     * bookmark's first field, and callers such as onFolderSelect set it to the folder id
     * beforehand. A URL already stored is not inserted again. msg only controls the toasts.
     */
    public static void addUserApp(Context context, TblWebsites app, boolean msg) {
        app.isUserApp = 0;
        DBUserApps datasource = new DBUserApps(context);
        datasource.open();
        if (!datasource.isExistApp(app.getUrl())) {
            // A new record gets the next local unique id and SYNC_NOT, so the next sync sends it
            // as unsynced.
            datasource.insert(new TblUserApp(app.getId(), app.getTitle(), app.getUrl(), MainActivity.getUniqueId(context),
                    TblUserApp.SYNC_NOT, TblUserApp.CHANGE_NOT));
            IS_DATA_CHANGED = true;
            if (msg)
                Toast.makeText(context, "Bookmark Added", Toast.LENGTH_SHORT).show();
        } else {
            if (msg)
                Toast.makeText(context, "This Bookmark already added", Toast.LENGTH_LONG).show();
        }
        datasource.close();
    }

    public static void removeItem(Context context, TblUserApp app) {
        DBUserApps datasource = new DBUserApps(context);
        datasource.open();
        datasource.delete(app.getId());
        datasource.close();

        // Only records that reached the server get their unique id added to the deleted list. The
        // next sync reports them and then clears the list.
        if (app.getSync().equals(TblUserApp.SYNC_YES))
            addDeletedAppUniqueId(app.getUniqid());
    }

    /**
     * Reads the cached page first and hits the network only when it is empty. For example,
     * category 10 page 2 sends "?cId=10&item=100&page=2", stores the reply and queries the cache
     * again. IS_INTERNET records whether that fetch was possible. Runs on the task's worker
     * thread, because Android forbids network calls on the main thread.
     */
    public static ArrayList<TblWebsites> getWebsites(Context context, int cId, int pageNo) {
        ArrayList<TblWebsites> lst;
        DBWebsites source = new DBWebsites(context);
        source.open();
        lst = (ArrayList<TblWebsites>) source.getWebsite(cId, pageNo);
        if (lst.size() == 0) {
            String param = "?cId=" + cId + "&item=" + PAGE_ITEM + "&page=" + pageNo;
            if (isInternetAvailable(context)) {
                IS_INTERNET = true;
                insertWebsiteData(NetData.getAllApps(param), context);
                lst = (ArrayList<TblWebsites>) source.getWebsite(cId, pageNo);
            } else {
                IS_INTERNET = false;
                lst = new ArrayList<TblWebsites>();
            }
        }
        source.close();
        return lst;
    }

    public static void launchApp(Context context, String url) {
        appLanchCount++;
        preferences.edit().putInt(APP_LAUNCH_COUNT, appLanchCount).apply();
        if (url.length() > 4) {
            String res = url.substring(0, 4);
            if (!res.equalsIgnoreCase("http"))
                url = "http://" + url;
        } else {
            url = "http://" + url;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Url not valid. Edit bookmark and enter valid url", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * True as soon as any network reports the CONNECTED state, false when there is no connectivity
     * service or no network info.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo i : info)
                    if (i.getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }
        return false;
    }

    /**
     * Applies the server's app reply in this order: "deleted" uniqIds are removed, "list" entries
     * are inserted as synced, and "changed" entries are updated by uniqId. It returns true only
     * when all three arrays parse. Any JSONException returns false and keeps the deleted list for
     * the next sync.
     */
    private static boolean syncComputerAppData(String data, Context context) {
        boolean succes = false;
        if (data != null) {
            DBUserApps datasource = new DBUserApps(context);
            try {
                JSONObject obj = new JSONObject(data);
                datasource.open();
                JSONArray curList = obj.getJSONArray("deleted");
                int len = curList.length();
                for (int i = 0; i < len; i++) {
                    int uniqId = ((JSONObject) curList.get(i)).getInt("uniqId");
                    datasource.deleteByUniqId(uniqId);
                }

                curList = obj.getJSONArray("list");
                len = curList.length();

                DBFolder db = new DBFolder(context);
                db.open();
                // The map is read after folder sync has stored the server's new folders, so folder
                // ids in this reply can be turned into local ids. SparseIntArray.get returns 0 for
                // an unknown key, which files such entries under the default folder.
                SparseIntArray fmap = db.getFolderMap();
                db.close();

                for (int i = 0; i < len; i++) {
                    JSONObject curObj = (JSONObject) curList.get(i);
                    String title = curObj.getString("title");
                    String url = curObj.getString("url");
                    int uniqId = curObj.getInt("uniqId");
                    int fid = fmap.get(curObj.getInt("fId"));

                    datasource.insert(new TblUserApp(fid, title, url, uniqId, TblUserApp.SYNC_YES, TblUserApp.CHANGE_NOT));
                    if (uniqId >= preferences.getInt("uniqueId", 1)) // this phone's next ids follow the ones it got
                        preferences.edit().putInt("uniqueId", uniqId + 1).apply();
                }

                curList = obj.getJSONArray("changed");
                len = curList.length();
                for (int i = 0; i < len; i++) {
                    JSONObject curObj = (JSONObject) curList.get(i);
                    String title = curObj.getString("title");
                    String url = curObj.getString("url");
                    int uniqId = curObj.getInt("uniqId");
                    int fid = fmap.get(curObj.getInt("fId"));

                    datasource.updateAppByUniqId(new TblUserApp(fid, title, url, uniqId, TblUserApp.SYNC_YES, TblUserApp.CHANGE_NOT));
                }

                // The deleted ids have now been sent and answered, so the list is cleared. The
                // first-time flag is turned off so later syncs are incremental.
                resetDeletedAppUniqueId();
                succes = true;

                if (preferences.getBoolean(SETTING_DATA_FIRST_TIME, true))
                    preferences.edit().putBoolean(SETTING_DATA_FIRST_TIME, false).apply();

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                datasource.close();
            }
        }
        return succes;
    }

    /**
     * Inserts the server's new folders ("list") keeping their server id, then applies "changed" to
     * local folders by ufId and removes "deleted" ones by server id. It returns a JSON array of
     * {id, ufId} pairs linking each server id to the new local row. With no new folders the result
     * is "[]", which still counts as a reply.
     */
    private static String syncComputerFolderData(String data, Context context) {
        String res = "";
        if (data != null) {
            DBFolder datasource = new DBFolder(context);
            try {
                JSONObject obj = new JSONObject(data);

                datasource.open();

                JSONArray curList = obj.getJSONArray("list");
                int len = curList.length();
                JSONArray lst = new JSONArray();
                for (int i = 0; i < len; i++) {
                    JSONObject curObj = (JSONObject) curList.get(i);
                    String title = curObj.getString("title");
                    int ufId = (int) datasource.insert(new TblFolder(title, TblFolder.SYNC_YES, TblFolder.CHANGE_NOT, curObj.getInt("id")));

                    JSONObject jo = new JSONObject();
                    jo.put("id", curObj.getInt("id"));
                    jo.put("ufId", ufId);
                    lst.put(jo);
                }

                // The mapping is fixed here, before the other arrays are read, so a failure
                // further down still returns it, and the deleted-folder list is kept.
                res = lst.toString();

                curList = obj.getJSONArray("changed");
                len = curList.length();

                for (int i = 0; i < len; i++) {
                    JSONObject curObj = (JSONObject) curList.get(i);
                    String title = curObj.getString("title");
                    int ufId = curObj.getInt("ufId");
                    datasource.updateFolder(new TblFolder(title, TblFolder.SYNC_YES, TblFolder.CHANGE_NOT, curObj.getInt("id")), ufId);
                }

                curList = obj.getJSONArray("deleted");
                len = curList.length();
                for (int i = 0; i < len; i++) {
                    int ufId = ((JSONObject) curList.get(i)).getInt("fId");
                    datasource.deleteBySfId(ufId);
                }

                resetDeletedFolderId();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                datasource.close();
            }
        }
        return res;
    }

    /**
     * Payload of edited synced bookmarks, sent as the "changed" part of the app upload.
     */
    private String getChangedApp() {
        DBUserApps db = new DBUserApps(context);
        db.open();
        String data = db.getAllChangedApp();
        db.close();
        return data;
    }

    /**
     * Marks local folders as synced, then posts the id mapping back to the server for this user.
     */
    private void updateSyncedFolder(String userId, String dataFolder) {
        DBFolder db = new DBFolder(context);
        db.open();
        db.updateSyncedFolder();
        db.close();
        NetData.updateComputerFolder(userId, dataFolder);
    }

    /**
     * Marks local bookmarks as synced, then notifies the server for this user. Called only after
     * the reply was fully applied.
     */
    private void updateSyncedApp(String userId) {
        DBUserApps db = new DBUserApps(context);
        db.open();
        db.updateSyncedApp();
        db.close();
        NetData.updateComputer(userId);
    }

    /**
     * Payload of bookmarks never uploaded, sent as the new-items part of the app upload.
     */
    private String getNotSyncedApp() {
        DBUserApps db = new DBUserApps(context);
        db.open();
        String data = db.getAllUnsyncedApp();
        db.close();
        return data;
    }

    /**
     * Returns {result, email} from the server's JSON. A null reply or a parse failure leaves both
     * slots null, which the caller treats as a failed request.
     */
    private String[] syncSettingResult(String user, String pass, String email, int type) {
        String result = NetData.syncSettingResult(user, pass, email, type);
        String[] reply = new String[2];

        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                reply[0] = obj.getString("result");
                reply[1] = obj.getString("email");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reply;
    }

    /**
     * Static form of setGridList(1) for dialog callbacks. context must be an ActionBarActivity
     * whose layout has the pager, indicator and empty-state views, because it is cast and searched
     * directly.
     */
    public static void refreshlist(Context context) {
        AdapterDashbord.type = 1;
        int count = 0;
        DBUserApps db = new DBUserApps(context);
        db.open();
        count = db.getPageCount(getCurrentFolderId());
        TextView noBookmarked = (TextView) ((ActionBarActivity) context).findViewById(R.id.id_tv_no_bookmark_added);
        ((ActionBarActivity) context).findViewById(R.id.viewpager).setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        ((ActionBarActivity) context).findViewById(R.id.indicator).setVisibility(count == 0 ? View.GONE : View.VISIBLE);

        if (count == 0) {
            noBookmarked.setVisibility(View.VISIBLE);
        } else {
            noBookmarked.setVisibility(View.GONE);
            PagerCustomAdapter mAdapter = new PagerCustomAdapter(((ActionBarActivity) context).getSupportFragmentManager(),
                    count);
            ViewPager mPager = (ViewPager) ((ActionBarActivity) context).findViewById(R.id.viewpager);
            mPager.setAdapter(mAdapter);
            PageIndicator mIndicator = (CirclePageIndicator) ((ActionBarActivity) context).findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
        }
        db.close();
    }

    /**
     * Reads the counter, stores the next value and returns the read one. Starting from nothing,
     * the first call returns 1 and leaves 2. Sets preferences itself if onCreate has not run yet.
     */
    static int getUniqueId(Context context) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String parameter = "uniqueId";
        int id = preferences.getInt(parameter, 1);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(parameter, id + 1);
        edit.apply();
        return id;
    }

    private static String getDeletedAppUniqueId() {
        String parameter = "deletedAppUniquIds";
        return preferences.getString(parameter, "");
    }

    /**
     * Builds a comma-prefixed list: deleting ids 5 then 9 leaves ",5,9". It is sent as is with the
     * next sync.
     */
    private static void addDeletedAppUniqueId(int id) {
        String ids = getDeletedAppUniqueId();
        ids += "," + id;
        SharedPreferences.Editor edit = preferences.edit();
        String parameter = "deletedAppUniquIds";
        edit.putString(parameter, ids);
        edit.apply();
    }

    private static void resetDeletedAppUniqueId() {
        SharedPreferences.Editor edit = preferences.edit();
        String parameter = "deletedAppUniquIds";
        edit.putString(parameter, "");
        edit.apply();
    }

    private static String getDeletedFolderId() {
        String parameter = "deletedFolderIds";
        return preferences.getString(parameter, "");
    }

    /**
     * Same comma-prefixed list, for folders, sent as the deleted-folder part of the folder upload
     * and cleared after a parsed reply.
     */
    private static void addDeletedFolderId(int id) {
        String ids = getDeletedFolderId();
        ids += "," + id;
        SharedPreferences.Editor edit = preferences.edit();
        String parameter = "deletedFolderIds";
        edit.putString(parameter, ids);
        edit.apply();
    }

    private static void resetDeletedFolderId() {
        SharedPreferences.Editor edit = preferences.edit();
        String parameter = "deletedFolderIds";
        edit.putString(parameter, "");
        edit.apply();
    }

    /**
     * Fetches a ranked page off the main thread. It keeps the {category, page} array so
     * onPostExecute, on the UI thread, hands the same array to loadAppRankList, which raises its
     * page slot for "Load More".
     */
    private class dobackgroundAppLoad extends AsyncTask<Integer, Void, ArrayList<TblWebsites>> {
        Integer[] param;

        @Override
        protected ArrayList<TblWebsites> doInBackground(Integer... urls) {
            param = urls;
            return getWebsites(context, urls[0], urls[1]);
        }

        protected void onPostExecute(ArrayList<TblWebsites> result) {
            loadAppRankList(result, param);
        }
    }

    /**
     * requestType is 1 for register, 2 for sign-in and 3 for recovery by email. A progress dialog
     * covers the request. The form dialog comes in through execute so it can be closed on success.
     */
    private class doBackRegisterSync extends AsyncTask<Dialog, Void, String> {
        ProgressDialog pDialog;
        Dialog dialog;
        String user;
        String pass;
        TextView tv;
        String email;
        int requestType;

        public doBackRegisterSync(String user, String password, String email, TextView tv, int type) {
            this.user = user;
            this.pass = password;
            this.tv = tv;
            this.email = email;
            this.requestType = type;
        }

        protected String doInBackground(Dialog... params) {
            dialog = params[0];
            String[] res = syncSettingResult(user, pass, email, requestType);
            // On success the stored recovery email is the one the server returns, not the typed
            // one.
            this.email = res[1];
            return res[0];
        }

        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Only "1" is success. Recovery just shows a toast. Register and sign-in store the
            // credentials and start a full sync right away.
            if ("1".equals(result)) {
                dialog.dismiss();
                if (requestType == 3)
                    Toast.makeText(context, "Please check your email for Sign in Info",
                            Toast.LENGTH_LONG).show();
                else {
                    writePrefrenceSyncComputer(user, pass, email);
                    Toast.makeText(context, "Successfully Registered", Toast.LENGTH_SHORT).show();
                    new doBackSynComputer().execute();
                }
            } else {
                tv.setVisibility(View.VISIBLE);
                // For registration "-1" means the user id is taken, and any other failure is shown
                // as the email being taken.
                if (requestType == 1) {
                    if ("-1".equals(result))
                        tv.setText("UserId already exist try different UserId");
                    else
                        tv.setText("email Id already exists");
                } else if (requestType == 2)
                    tv.setText("UserId or password wrong try again");
                else if (requestType == 3)
                    tv.setText("Entered email Id not exists");
            }
        }

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Loading...");
            pDialog.show();
        }

        protected void onProgressUpdate(Void... progress) {
        }
    }

    /**
     * Parameters arrive in the order built by fReport: name, comment text, app name with version.
     */
    private class doBackSendReport extends AsyncTask<String, Void, String> {


        protected String doInBackground(String... param) {
            String uname = param[0];
            String cmt = param[1];
            String ver = param[2];
            NetData.sendReport(uname, cmt, ver);

            return "Executed";
        }

        protected void onPostExecute(String result) {
            Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
        }

        protected void onPreExecute() {
        }

        protected void onProgressUpdate(Void... progress) {
        }
    }

    /**
     * Syncs folders before bookmarks, because syncComputerAppData maps folder ids through the
     * folder table, which must already hold folders just received. The first-time flag is read
     * once and sent with both uploads.
     */
    private class doBackSynComputer extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        protected String doInBackground(String... urls) {
            // "0" is sent as the user id when none is stored.
            String userId = preferences.getString("userId", "0");
            DBFolder db = new DBFolder(context);
            db.open();
            boolean firstime = preferences.getBoolean(SETTING_DATA_FIRST_TIME, true);
            String dataFolder = NetData.syncComputerFolder(userId,
                    db.getAllUnsyncedFolder(), db.getAllChangedFolder(), getDeletedFolderId(), firstime);
            db.close();
            dataFolder = syncComputerFolderData(dataFolder, context);
            // Marked synced only when the server's reply was read; else the next sync sends them again.
            if (!dataFolder.equals(""))
                updateSyncedFolder(userId, dataFolder);
            String data = NetData.syncComputer(userId, getNotSyncedApp(), getChangedApp(), getDeletedAppUniqueId(), firstime);
            if (syncComputerAppData(data, context))
                updateSyncedApp(userId);
            return "";
        }

        /**
         * The sync time is stored whatever the outcome, which resets the auto-sync interval, and
         * the drawer and grid are rebuilt from the updated tables.
         */
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            writeLastSynced();
            setDrawerList();
            setGridList();
        }

        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Syncing with computer...");
            pDialog.show();
        }

        protected void onProgressUpdate(Void... progress) {

        }
    }

    public void showLoginInfoDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup parent = (ViewGroup) findViewById(R.id.id_home_container);
        View v = inflater.inflate(R.layout.tpl_login_info, parent, false);

        final TextView userid = (TextView) v.findViewById(R.id.id_lg_userid);
        final TextView pin = (TextView) v.findViewById(R.id.id_lg_pin);
        final TextView id_lg_info = (TextView) v.findViewById(R.id.id_lg_info);

        // No stored user id means no account yet, so the dialog shows a registration hint instead
        // of credentials.
        String userId = preferences.getString("userId", "");
        if (userId.equals("")) {
            SpannableStringBuilder ssb = new SpannableStringBuilder("Kindly register by clicking \n i Sync With Computer");
            Drawable d = getResources().getDrawable(R.drawable.ic_menu_referesh);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
            // Replaces character 30, the "i" after the line break, with the refresh icon so the
            // text points to the sync menu entry.
            ssb.setSpan(span, 30, 31, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            userid.setTextColor(Color.BLACK);
            userid.setText(ssb);

        } else {
            // Shows the stored user id and password, the latter labelled PIN, with bold labels
            // from the HTML.
            userid.setText(Html.fromHtml("<b>USERID</b> : " + userId));
            pin.setText(Html.fromHtml("<b>PIN </b> : " + preferences.getString("password", "Not Defined")));
            id_lg_info.setText(Html.fromHtml("Use this details and log on to <br/><b>www.sync-portal.example</b> <br/>to access your bookmarks any where on any device."));
        }

        builder.setTitle("Sign In Info");
        builder.setView(v).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * A bookmark already on the server is flagged CHANGE_YES so the next sync sends the edit. One
     * never synced stays CHANGE_NOT, as it is uploaded as new anyway.
     */
    public static void updateApp(Context context, TblUserApp userApp) {
        DBUserApps datasource = new DBUserApps(context);
        datasource.open();
        if (userApp.getSync().equals(TblUserApp.SYNC_YES))
            userApp.setChanged(TblUserApp.CHANGE_YES);
        else
            userApp.setChanged(TblUserApp.CHANGE_NOT);
        datasource.updateApp(userApp);
        datasource.close();
    }

    /**
     * An empty report only shows a toast. Otherwise it is sent in the background with the app name
     * and version, and the version reads "Undefined" if the package lookup fails.
     */
    public void fReport(String report) {
        if (report.equals("")) {
            Toast.makeText(context, "Please Enter Your Feedback", Toast.LENGTH_SHORT).show();
        } else {
            String versionName = "Undefined";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            String[] par = {"Feedback ", report, getString(R.string.app_name) + " " + versionName};
            new doBackSendReport().execute(par);
        }
    }

    /**
     * A tap ends any action mode and opens the bookmark's mobile link, counting toward the
     * interstitial.
     */
    @Override
    public void onItemSelected(TblUserApp app) {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        launchApp(context, app.getMobileLink());
    }

    @Override
    public void onItemLongSelected(TblUserApp app, View v) {
        // The callback's onCreateActionMode stores the mode in actionMode, so other handlers can
        // end it.
        startSupportActionMode(new AnActionModeOfEpicProportions(app, v));
    }

    /**
     * Each bookmark is rebuilt as a website, with its website id in the id field, and added with
     * toasts off, so URLs already present are skipped silently. One toast confirms the whole
     * batch.
     */
    public static void restoreBookarks(Context context, ArrayList<TblUserApp> bookmarks) {
        for (TblUserApp tblUserApp : bookmarks) {
            addUserApp(context,
                    new TblWebsites(tblUserApp.getwId(), tblUserApp.getTitle(),
                            tblUserApp.getMobileLink(), 0, 0), false);
        }
        Toast.makeText(context, "Restored Successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFolderSelect(TblFolder folder, TblWebsites app, boolean isNewFolder) {
        // The chosen folder id goes into the website's id field, which addUserApp stores as the
        // new bookmark's folder.
        app.setId(folder.id);
        MainActivity.addUserApp(context, app);
        // Rebuilds the grid only when the bookmark lands in the folder on screen or the default
        // folder is shown. A newly created folder also refreshes the drawer.
        if (folder.id == MainActivity.getCurrentFolderId() || MainActivity.getCurrentFolderId() == 0) {
            refreshlist(context);
        }
        if (isNewFolder) {
            setDrawerList();
        }
    }

    @Override
    public void onAddNewBookmark(TblWebsites app, boolean isFolderCreated) {
        MainActivity.addUserApp(context, app);
        if (isFolderCreated) {
            setDrawerList();
        }
        // Same refresh rule as onFolderSelect: the current folder or the default view. The dialog
        // has already put the folder id in the website's id field.
        if (MainActivity.getCurrentFolderId() == app.getId() || MainActivity.getCurrentFolderId() == 0) {
            refreshlist(context);
        }
    }

    @Override
    public void onUpdateBookmark(TblUserApp app, boolean isFolderCreated) {
        // Saves with the sync-aware change flag, then rebuilds the grid unconditionally, since an
        // edit can move a bookmark into or out of the current folder.
        MainActivity.updateApp(context, app);
        if (isFolderCreated) {
            setDrawerList();
        }
        refreshlist(context);
    }

    /**
     * Action bar for a long-pressed drawer folder, with item 1 to rename and item 2 to delete. It
     * stores itself in actionMode on creation and clears that and the row's selection when
     * destroyed.
     */
    private final class AnActionModeOfEpicLeftDrawer implements ActionMode.Callback {
        private TblFolder folder;
        private View v;

        public AnActionModeOfEpicLeftDrawer(TblFolder folder, View v) {
            this.folder = folder;
            this.v = v;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.add(0, 1, 0, "Edit").setIcon(android.R.drawable.ic_menu_edit);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item = menu.add(0, 2, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);

            actionMode = mode;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    // Any title other than "create folder" puts showFolderDialog in rename mode
                    // for this folder.
                    showFolderDialog("Edit Folder Name", folder, "Update");
                    break;
                case 2:
                    AlertDialog.Builder quitDialog = new AlertDialog.Builder(context);
                    quitDialog.setTitle("Confirm to delete '" + folder.title + "'?");
                    quitDialog.setNegativeButton("No", null);
                    quitDialog.setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DBFolder fl = new DBFolder(context);
                            fl.open();
                            fl.delete(folder.id);
                            fl.close();

                            DBUserApps db = new DBUserApps(context);
                            db.open();
                            // A folder known to the server records its id and deletes its
                            // bookmarks one by one, so the synced ones can add their unique ids to
                            // the deleted list. A local-only folder drops its bookmarks in one
                            // call.
                            if (folder.sync.equals(TblFolder.SYNC_YES)) {
                                addDeletedFolderId(folder.id);
                                ArrayList<TblUserApp> apps = db.getAllAppsByFolder(folder.id);
                                for (TblUserApp tblUserApp : apps) {
                                    db.delete(tblUserApp.getId());
                                    if (tblUserApp.getSync().equals(TblUserApp.SYNC_YES))
                                        addDeletedAppUniqueId(tblUserApp.getUniqid());
                                }
                            } else
                                db.deleteByFolder(folder.id);
                            db.close();
                            // The deleted folder may be the current one, so the view returns to
                            // the default folder before the drawer is rebuilt.
                            setDefaultFolderList();
                            setDrawerList();
                        }
                    });
                    quitDialog.show();
                    break;
            }
            // The bar closes as soon as a choice is made. The confirmation dialog keeps its own
            // reference to the folder and still works afterwards.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            v.setSelected(false);
            actionMode = null;
        }
    }

    /**
     * Action bar for a long-pressed bookmark, with item 1 to edit, 3 to delete and 4 to share.
     * Share is handled by the default branch. It stores and clears actionMode the same way as the
     * drawer version.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {
        private TblUserApp app;
        private View v;

        public AnActionModeOfEpicProportions(TblUserApp app, View v) {
            this.app = app;
            this.v = v;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuItem item = menu.add(0, 1, 0, "Edit").setIcon(android.R.drawable.ic_menu_edit);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item = menu.add(0, 3, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item = menu.add(0, 4, 0, "Share").setIcon(android.R.drawable.ic_menu_share);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);

            actionMode = mode;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    // The edited bookmark comes back through onUpdateBookmark.
                    DialogAddBookmark.newInstance(app).show(getSupportFragmentManager(), "edit");
                    break;
                case 3:
                    AlertDialog.Builder quitDialog = new AlertDialog.Builder(context);
                    quitDialog.setTitle("Confirm to delete '" + app.getTitle() + "'?");
                    quitDialog.setNegativeButton("No", null);
                    quitDialog.setPositiveButton("Yes, Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // removeItem records synced bookmarks for deletion on the server, then
                            // the grid is rebuilt from the table.
                            removeItem(context, app);
                            refreshlist(context);
                        }
                    });
                    quitDialog.show();
                    break;
                default:
                    try {
                        // Shares title and link as plain text through the system chooser. Any
                        // exception while building or starting it shows a toast.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("text/plain");
                        i.putExtra(Intent.EXTRA_SUBJECT, "Bookmark App");
                        String sAux = "\n\nTITLE: " + app.getTitle() + "\n";
                        sAux += "LINK: " + app.getMobileLink() + "\n";
                        i.putExtra(Intent.EXTRA_TEXT, sAux);
                        startActivity(Intent.createChooser(i, "Share Bookmark"));
                    } catch (Exception e) {
                        Toast.makeText(context, "Could not make share", Toast.LENGTH_LONG).show();
                    }
                    break;
            }

            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            v.setSelected(false);
            actionMode = null;
        }
    }
}
