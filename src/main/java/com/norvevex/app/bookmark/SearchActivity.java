/*
 * Lists websites either by a category chosen in a toolbar spinner or by a typed query sent over
 * the network, and lets each result be bookmarked into a folder or launched. Category loads run in
 * an AsyncTask and come in pages. A "Show More Sites" footer button asks for the next page and
 * appends it to the shared adapter, up to the fifth page. Search results replace the list and drop
 * that footer. The shared fields process, isEmptyPage, pageNo and adapter tie the spinner, the
 * search box and the two tasks together. Each task shows a progress dialog while it runs.
 */
package com.norvevex.app.bookmark;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norvevex.app.bookmark.adapter.AdapterSearch;
import com.norvevex.app.bookmark.dialog.DialogFolderList;
import com.norvevex.app.bookmark.net.NetData;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity implements SearchView.OnQueryTextListener, DialogFolderList.iFolderList, AdapterView.OnItemSelectedListener {

    AdapterSearch adapter;
    ListView website_hld;
    TextView nowebsites;
    Context context;
    /**
     * Set to false after a search finishes, so the next spinner callback only flips it back
     * instead of reloading a category over the results.
     */
    boolean process = true;
    /**
     * Static, so it is shared by every instance and outlives the activity. onCreate and each
     * spinner pick reset it to 1.
     */
    private static int pageNo = 1;
    /**
     * While true there is no adapter with results, so query text changes must not try to filter.
     */
    private boolean isEmptyPage = true;
    private AdView adView;
    /** The category last loaded; the load-more footer, made once, pages this one. */
    private int cId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_search_page);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        context = SearchActivity.this;
        pageNo = 1;
        website_hld = (ListView) findViewById(R.id.id_lv_website_hld);
        nowebsites = (TextView) findViewById(R.id.id_tv_nowebsites);

        Spinner sp = (Spinner) findViewById(R.id.spinner_nav);
        SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(this, R.array.arrays_category, android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(mSpinnerAdapter);
        // A Spinner reports its first selection once it is laid out, so this listener also
        // triggers the first category load.
        sp.setOnItemSelectedListener(this);

        //admob
        adView = (AdView) findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isok = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                isok = true;
                break;

            default:
                isok = super.onOptionsItemSelected(item);
        }
        return isok;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(this);
        MenuItem item = menu.add("Search").setIcon(android.R.drawable.ic_menu_search);
        MenuItemCompat.setActionView(item, searchView);
        // The search box collapses into an icon and expands in the toolbar when tapped.
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        return true;
    }

    /**
     * Choice 0 opens the folder picker, which calls back into onFolderSelect. Choice 1 opens the
     * site's URL straight away.
     */
    public void CreateDialog(Context context, TblWebsites app) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String[] arr = new String[]{"Bookmark This", "Launch"};
        builder.setSingleChoiceItems(arr, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    DialogFolderList.newInstance(app).show(getSupportFragmentManager(), "type-websites");
                } else if (which == 1) {
                    MainActivity.launchApp(context, app.getUrl());
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Makes a blocking network call, so it runs only inside dobackSearchOperation.doInBackground.
     * A null response gives an empty list. A parse error stops the loop, but the items already
     * added are kept.
     */
    private ArrayList<TblWebsites> searchResult(String query) {
        String data = NetData.getAppsBySearch(query);
        ArrayList<TblWebsites> result = new ArrayList<TblWebsites>();
        if (data != null) {
            try {

                JSONObject jsonObj = new JSONObject(data);
                JSONArray curList = jsonObj.getJSONArray("list");
                JSONObject curObj;
                int len = curList.length();
                for (int i = 0; i < len; i++) {
                    curObj = (JSONObject) curList.get(i);
                    String title = curObj.getString("title");
                    int id = curObj.getInt("id");
                    String url = curObj.getString("url");
                    int cId = curObj.getInt("cId");
                    // Each entry keeps the category id sent by the server; the final argument is
                    // always 0 here.
                    result.add(new TblWebsites(id, title, url, cId, 0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (MainActivity.isInternetAvailable(context)) {
            new dobackSearchOperation().execute(s);
        } else {
            Toast.makeText(context, "Please Enable Internet", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if (!isEmptyPage) {
            // Filters the current adapter as the user types. Returning false lets the SearchView
            // apply its own handling.
            adapter.getFilter().filter(s);
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
        pageNo = 1;
        if (process) {
            // Spinner position 0 asks for category 10 and every other position is used as the id
            // itself, so position 3 loads category 3, page 1.
            Integer[] param = {(itemPosition == 0 ? 10 : itemPosition), pageNo};
            if (MainActivity.isInternetAvailable(context)) {
                new dobackCategoryOperation().execute(param);
            } else {
                Toast.makeText(context, "Please Enable Internet", Toast.LENGTH_LONG).show();
            }
        } else {
            // Consumes the one skipped selection set up after a search.
            process = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onFolderSelect(TblFolder folder, TblWebsites app, boolean isNewFolder) {
        // Puts the chosen folder's id on the website object before it is saved.
        app.setId(folder.id);
        // Saves only if the title has at least 2 characters and the URL at least 4.
        if (app.getTitle() != null && app.getTitle().length() > 1 && app.getUrl() != null && app.getUrl().length() > 3) {
            MainActivity.addUserApp(context, app);
        }
    }

    private class dobackSearchOperation extends AsyncTask<String, Void, ArrayList<TblWebsites>> {

        ProgressDialog dialog;

        @Override
        protected ArrayList<TblWebsites> doInBackground(String... params) {

            return searchResult(params[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<TblWebsites> wblist) {

            // An empty search shows the "no websites" text and hides the list.
            if (wblist.size() == 0) {
                isEmptyPage = true;
                nowebsites.setVisibility(View.VISIBLE);
                website_hld.setVisibility(View.GONE);

            } else {
                isEmptyPage = false;
                nowebsites.setVisibility(View.GONE);
                website_hld.setVisibility(View.VISIBLE);

                adapter = new AdapterSearch(context, wblist);
                website_hld.setAdapter(adapter);
                // Search results come in a single page, so any load-more footer left from a
                // category listing is taken off.
                if (website_hld.getFooterViewsCount() > 0) {
                    website_hld.removeFooterView(findViewById(R.id.addMoreBtnId));
                }

                website_hld.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CreateDialog(context, (TblWebsites) website_hld.getAdapter().getItem(position));
                    }

                });
            }
            // Tells onItemSelected to skip the next spinner event, leaving the search results on
            // screen.
            process = false;
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "Loading...", true);

        }

        @Override
        protected void onProgressUpdate(Void... items) {

        }
    }

    private class dobackCategoryOperation extends AsyncTask<Integer, Void, ArrayList<TblWebsites>> {

        ProgressDialog dialog;
        Integer[] param;

        @Override
        protected ArrayList<TblWebsites> doInBackground(Integer... params) {
            // The task keeps its own parameters. It also writes the activity's cId so the footer
            // button can ask for the next page of the same category.
            param = params;
            // This local shadows the static field, so the page number asked for is fixed when the
            // task starts.
            int pageNo = param[1];
            cId = param[0];
            return MainActivity.getWebsites(context, cId, pageNo);
        }

        @Override
        protected void onPostExecute(ArrayList<TblWebsites> result) {
            // An empty later page keeps the sites listed; its click already removed the button.
            if (result.size() == 0 && pageNo < 2) {
                isEmptyPage = true;
                nowebsites.setVisibility(View.VISIBLE);
                website_hld.setVisibility(View.GONE);
            } else if (result.size() > 0) {
                isEmptyPage = false;
                nowebsites.setVisibility(View.GONE);
                website_hld.setVisibility(View.VISIBLE);
                // offer more pages until the fifth one
                if (pageNo < 5) {
                    // At most one footer is added; the button removes itself when tapped, so each
                    // later page builds a new one.
                    if (website_hld.getFooterViewsCount() == 0) {
                        Button loadMoreBtn = new Button(context);
                        loadMoreBtn.setId(R.id.addMoreBtnId);
                        loadMoreBtn.setText("Show More Sites");
                        loadMoreBtn.setBackgroundResource(R.drawable.dr_bg_cal_txt);
                        loadMoreBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                website_hld.removeFooterView(v);
                                // Increments the shared static page counter before starting the
                                // next request, so the new task and its onPostExecute both see the
                                // new page.
                                pageNo++;
                                Integer[] param = {cId, pageNo};
                                if (MainActivity.isInternetAvailable(context)) {
                                    new dobackCategoryOperation().execute(param);
                                } else {
                                    Toast.makeText(context, "Please Enable Internet", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        website_hld.addFooterView(loadMoreBtn);
                    }
                } else {
                    website_hld.removeFooterView(findViewById(R.id.addMoreBtnId));
                }

                // Items are read back through the ListView's own adapter, which accounts for the
                // footer row when mapping position to item.
                website_hld.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        CreateDialog(context, (TblWebsites) website_hld.getAdapter().getItem(position));
                    }

                });


                // Later pages are added to the existing adapter so earlier rows stay; example:
                // page 2 appends its sites under those from page 1.
                if (pageNo >= 2) {
                    for (TblWebsites wb : result) {
                        adapter.add(wb);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Page 1 replaces whatever list was there, including earlier search results.
                    adapter = new AdapterSearch(context, result);
                    website_hld.setAdapter(adapter);
                }
            }
            // Dismissed on every outcome, including an empty later page, which otherwise changes
            // nothing on screen.
            dialog.dismiss();

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(context, "", "Loading...", true);

        }

        @Override
        protected void onProgressUpdate(Void... items) {

        }
    }

}
