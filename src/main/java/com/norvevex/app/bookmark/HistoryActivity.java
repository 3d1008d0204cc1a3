/*
 * Shows a checkable list of bookmarks taken either from the device browser ("history") or from the
 * links of an HTML file picked in FilechooserActivity ("html"), chosen by the "type" extra.
 * AdapterHistory.existList, a static list reset in onCreate, holds the selected rows that the
 * menu, back key and up button read. Saving opens DialogFolderList, and its onFolderSelect
 * callback starts a background task that inserts the selection into DBUserApps under the chosen
 * folder and closes the screen.
 */
package com.norvevex.app.bookmark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevex.app.bookmark.adapter.AdapterHistory;
import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.db.DBUserApps;
import com.norvevex.app.bookmark.dialog.DialogFolderList;
import com.norvevex.app.bookmark.filechooser.FilechooserActivity;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;
import com.norvevex.app.bookmark.table.TblWebsites;
import com.norvevex.app.bookmark.table.Tbl_browser;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HistoryActivity extends ActionBarActivity implements DialogFolderList.iFolderList {
    private Context context;
    private ArrayList<Tbl_browser> lst;
    private ListView lv;
    /**
     * Current select-all state; it decides whether the next toggle selects or clears and which
     * icon the menu item shows.
     */
    private boolean checkAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        checkAll = false;
        setContentView(R.layout.tpl_history_page);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // existList is static, so it is cleared here or selections from an earlier visit would
        // carry over.
        AdapterHistory.existList = null;
        String type = getIntent().getStringExtra("type");
        // Callers must pass a type extra; a value other than "history" or "html" sets up no list.
        if (type.equals("history")) {
            getSupportActionBar().setTitle("Local Browser History");
            setHistoryList();
        } else if (type.equals("html")) {
            getSupportActionBar().setTitle("Imported Bookmarks");
            Intent intent = new Intent(this, FilechooserActivity.class);
            // The picked path comes back in onActivityResult under request code 2.
            startActivityForResult(intent, 2);
        }
    }

    private void setHistoryList() {
        setHistoryList(getBrowserList(context));
    }

    /**
     * Keeps lst for select-all; an empty list hides the ListView and shows "No Bookmarks
     * Imported", for browser history as well.
     */
    private void setHistoryList(ArrayList<Tbl_browser> lst) {
        this.lst = lst;
        lv = (ListView) findViewById(R.id.id_lv_history_list);
        TextView tv = (TextView) findViewById(R.id.id_txt_history_no_bookmarks);
        if (lst.size() == 0) {
            tv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
            tv.setText("No Bookmarks Imported");
        } else {
            tv.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            lv.setAdapter(new AdapterHistory(context, lst));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(0, 1, 0, "Save Bookmark List").setIcon(R.drawable.ic_menu_save);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item = menu.add(0, 2, 0, "Select All").setIcon(R.drawable.ic_menu_checkall_on);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // Saves only when something is selected; otherwise it toasts and closes the screen.
            if (AdapterHistory.existList != null && AdapterHistory.existList.size() != 0) {
                showFolderDialog();
                return false;
            } else {
                Toast.makeText(context, "No Bookmarks added", Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        case 2:
            // Toggles select-all. Selecting makes existList a copy of lst, so unchecking a row
            // leaves it listed, and deselecting replaces it with a new empty list. The adapter is
            // rebuilt so the checks redraw.
            if (checkAll) {
                AdapterHistory.existList = new ArrayList<Tbl_browser>();
                checkAll = false;
                item.setIcon(R.drawable.ic_menu_checkall_on);
            } else {
                AdapterHistory.existList = new ArrayList<Tbl_browser>(lst);
                checkAll = true;
                item.setIcon(R.drawable.ic_menu_checkall);
            }
            // Skipped for an empty list, whose ListView is hidden.
            if (lst.size() > 0) {
                lv.setAdapter(new AdapterHistory(context, lst, AdapterHistory.existList));
            }
            break;
        case android.R.id.home:
            showMsg();
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Runs on the task's worker thread. Skips entries whose title has at most 1 character, whose
     * url has at most 3, or whose url isExistApp already finds, e.g. title "A" or url "x.y". Every
     * kept entry goes into folderId with a fresh MainActivity.getUniqueId and the not-synced,
     * not-changed flags; the label read from an imported file is not used.
     */
    private void saveBookmarkImport(int folderId) {
        DBFolder db = new DBFolder(context);
        db.open();
        DBUserApps datasource = new DBUserApps(context);
        datasource.open();
        for (Tbl_browser app : AdapterHistory.existList) {
            if (app.title == null || app.title.length() <= 1 || app.url == null
                    || app.url.length() <= 3 || datasource.isExistApp(app.url)) {
                continue;
            }
            datasource.insert(new TblUserApp(folderId, app.title, app.url, MainActivity
                    .getUniqueId(context), TblUserApp.SYNC_NOT, TblUserApp.CHANGE_NOT));
        }
        datasource.close();
        db.close();
    }

    private void showFolderDialog() {
        DialogFolderList.newInstance().show(getSupportFragmentManager(), "type-websites");
    }

    /**
     * Walks count rows from the first row of Browser.BOOKMARKS_URI with HISTORY_PROJECTION, giving
     * each an empty label. Any exception, such as a missing provider or permission, returns
     * whatever was collected before it, possibly an empty list.
     */
    public ArrayList<Tbl_browser> getBrowserList(Context context) {
        ArrayList<Tbl_browser> lst = new ArrayList<Tbl_browser>();
        try {
            Cursor mycur = context.getContentResolver().query(Browser.BOOKMARKS_URI,
                    Browser.HISTORY_PROJECTION, null, null, null);
            int count = mycur.getCount();
            if (mycur.moveToFirst() && count > 0) {
                while (count > 0) {
                    // HISTORY_PROJECTION: index 5 is the title, index 1 the url
                    String title = mycur.getString(5);
                    String url = mycur.getString(1);
                    lst.add(new Tbl_browser("", title, url));
                    mycur.moveToNext();
                    count--;
                }
            }
            mycur.close();
        } catch (Exception e) {
        }
        return lst;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // Any result other than RESULT_OK shows the empty state instead of the list.
                setHistoryList(getHTMLbookmarks(data.getStringExtra("path")));
            } else {
                setHistoryList(new ArrayList<Tbl_browser>());
            }
        }
    }

    /**
     * Parses the file as UTF-8 with jsoup and turns each a element into an entry: label from
     * data-label, defaulting to "All Bookmarks" as in AppSettingActivity.export, text as title and
     * href as written as url. A path that is not a file gives an empty list; a parse error is
     * printed and returns what was gathered.
     */
    private ArrayList<Tbl_browser> getHTMLbookmarks(String filePath) {
        ArrayList<Tbl_browser> list = new ArrayList<Tbl_browser>();
        try {
            File file = new File(filePath);
            if (file.isFile()) {
                Elements el = Jsoup.parse(file, "UTF-8", "http://example.com/").getElementsByTag(
                        "a");
                for (Element element : el) {
                    list.add(new Tbl_browser(element.attr("data-label").isEmpty() ? "All Bookmarks"
                            : element.attr("data-label"), element.text(), element.attr("href")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Used by the back key and the up button: with a selection it asks whether to save, where "No"
     * closes and "Yes, Save" opens the folder dialog; with none it closes straight away.
     */
    private void showMsg() {
        if (AdapterHistory.existList != null && AdapterHistory.existList.size() != 0) {
            AlertDialog.Builder quitDialog = new AlertDialog.Builder(context);
            quitDialog.setTitle("Would you like to save selected bookmarks?");
            quitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(context, "No Bookmarks added", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            quitDialog.setPositiveButton("Yes, Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showFolderDialog();
                }
            });
            quitDialog.show();
        } else {
            Toast.makeText(context, "No Bookmarks added", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        showMsg();
    }

    @Override
    public void onFolderSelect(TblFolder folder, TblWebsites obj, boolean isNewFolder) {
        // Only the folder's id is used; obj and isNewFolder are ignored.
        new doBackSaveImport().execute(folder.id);
    }

    /**
     * Saves the selected bookmarks into the chosen folder in the background.
     */
    private class doBackSaveImport extends AsyncTask<Integer, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(Integer... params) {
            saveBookmarkImport(params[0]);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed before finish() so it does not outlive the
            // activity.
            pDialog.dismiss();
            Toast.makeText(context, "Added", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Adding Bookmarks...");
            pDialog.show();
        }
    }
}
