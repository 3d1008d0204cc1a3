/*
 * Shows one page of bookmarks, for the current folder or for a search, as a grid. The page is
 * loaded from MainActivity.getUserApps by page number and search text. Both values come from the
 * arguments set by newInstance, so a page the pager rebuilds keeps them. The host activity must
 * implement CallbkPgerFrg, because taps and long presses are cast to it.
 */
package com.norvevex.app.bookmark.adapter;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norvevex.app.bookmark.MainActivity;
import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.table.TblUserApp;

import java.util.ArrayList;

/**
 * One page of bookmark tiles. In the delete view (AdapterDashbord.type 2) a tap removes the
 * bookmark and reloads the page; otherwise it goes to the host's onItemSelected.
 */
public class PagerFragment extends Fragment {

    private int page;
    private String search;
    private GridView grid;
    /**
     * Holds the rows of the adapter now set. loadGrid replaces it together with the adapter, so a
     * click position indexes the right bookmark.
     */
    private ArrayList<TblUserApp> apps;

    public static PagerFragment newInstance(int page, String search) {
        PagerFragment f = new PagerFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putString("search", search);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing keys give 0 and null, which loads page 0 with no search.
            page = bundle.getInt("page");
            search = bundle.getString("search");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tpl_pager_fragment, container, false);
        grid = (GridView) v.findViewById(R.id.id_gv_dashboard);
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Six columns in landscape and three otherwise, chosen when the view is created.
        grid.setNumColumns(landscape ? 6 : 3);
        loadGrid();

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read at tap time, so it is the list behind the current adapter even after a
                // reload.
                TblUserApp app = apps.get(position);
                if (AdapterDashbord.type == 2) {
                    MainActivity.removeItem(getActivity(), app);
                    // Reloading after the removal rebuilds apps and the adapter together, so later
                    // taps index the page as it now stands.
                    loadGrid();
                } else {
                    ((CallbkPgerFrg) getActivity()).onItemSelected(app);
                }
            }
        });
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ((CallbkPgerFrg) getActivity()).onItemLongSelected(apps.get(position), view);
                return true;
            }
        });
        return v;
    }

    private void loadGrid() {
        apps = MainActivity.getUserApps(getActivity(), page, search);
        grid.setAdapter(new AdapterDashbord(getActivity(), apps));
    }

    public interface CallbkPgerFrg {
        void onItemSelected(TblUserApp app);

        void onItemLongSelected(TblUserApp app, View v);
    }
}
