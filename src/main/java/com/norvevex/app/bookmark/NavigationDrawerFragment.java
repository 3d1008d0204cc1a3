/*
 * Shows the folders as a single-choice list in a side drawer. It reports taps, long presses and
 * the drawer opening or closing to the host activity through NavigationDrawerCallbacks. The host
 * must let onCreateView run and call setUp, then fill the list with setDrawerList or openDrawer.
 * Until one of those runs, folders is empty and the list has no adapter. The current folder is
 * held in MainActivity. A tap on a real folder writes it there, and the checked row and the
 * toolbar title follow it. setUp and setDrawerList read it back.
 */
package com.norvevex.app.bookmark;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvevex.app.bookmark.adapter.AdapterDrawerMenu;
import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.table.TblFolder;

import java.util.ArrayList;

/**
 * The folder drawer. Row 0 is "Create New Folder" (id -1), row 1 the default folder (id 0), then
 * the folders of the table. The host activity must implement NavigationDrawerCallbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. Each listener checks it for null, so events after
     * detach are dropped instead of reaching the old activity.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Indexed by list position in the same order as the adapter's rows, so a click position maps
     * straight to its folder.
     */
    private ArrayList<TblFolder> folders = new ArrayList<TblFolder>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host lacks NavigationDrawerCallbacks, so a
        // wrong host fails at attach rather than at the first tap.
        mCallbacks = (NavigationDrawerCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = (ListView) inflater.inflate(R.layout.tpl_navigation_drawer, container, false);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TblFolder folder = folders.get(position);
                if (folder.id != -1) {
                    // The position is stored with the folder, so later list reloads can check the
                    // same row again through getCurrentFolderPos.
                    MainActivity.writeCurrentFolder(folder, position);
                    updateMenusUi(folder.title, position);
                } else {
                    // "Create New Folder" is no folder: the current one stays checked.
                    mDrawerListView.setItemChecked(MainActivity.getCurrentFolderPos(), true);
                }
                // The callback also runs for the header row, so the host gets the id -1 folder too
                // and must tell it apart by its id.
                if (mCallbacks != null)
                    mCallbacks.onNavigationDrawerItemSelected(folder);
                if (folder.id != -1)
                    closeDrawer();
            }
        });
        mDrawerListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCallbacks != null)
                    mCallbacks.onNavigationDrawerLongPress(folders.get(position), view);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return mDrawerListView;
    }

    /**
     * Ties the drawer to the toolbar's navigation button and shows the current folder's title.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The drawer is opened and closed by this container view, not by the list. fragmentId must
        // therefore be the id of the view that holds this fragment.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The two zeros fill the toggle's open and close content-description resource arguments.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (mCallbacks != null)
                    mCallbacks.onNavigationDrawerOpen();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (mCallbacks != null)
                    mCallbacks.onNavigationDrawerClose();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posted so syncState runs after the layout has settled whether the drawer is open, and
        // the toolbar icon matches that state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setTitle(MainActivity.getCurrentFolderTitle());
    }

    /**
     * Reloads the folders and checks the current folder's row.
     */
    public void setDrawerList() {
        DBFolder db = new DBFolder(getActivity());
        db.open();
        // Replaces the list before the adapter is built from it, so rows and click positions stay
        // in step.
        folders = (ArrayList<TblFolder>) db.getAllFolder(true);
        db.close();
        mDrawerListView.setAdapter(new AdapterDrawerMenu(getActivity(), folders));
        // A new adapter clears the ListView's checked state, so the stored row is checked again.
        mDrawerListView.setItemChecked(MainActivity.getCurrentFolderPos(), true);
    }

    /**
     * Updates the title and the checked row without reloading the list. pos must be a row of the
     * adapter now set.
     */
    public void updateMenusUi(String title, int pos) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
        mDrawerListView.setItemChecked(pos, true);
    }

    /**
     * Reloads the list first, so a folder just created or renamed shows.
     */
    public void openDrawer() {
        setDrawerList();
        if (mDrawerLayout != null)
            mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawer(mFragmentContainerView);
    }

    /**
     * False before setUp, when there is no DrawerLayout yet.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until setUp has run.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Requires the host to be an AppCompatActivity. The result is null when there is no support
     * action bar, which is why the callers check it.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(TblFolder folder);

        void onNavigationDrawerLongPress(TblFolder folder, View v);

        void onNavigationDrawerOpen();

        void onNavigationDrawerClose();
    }
}
