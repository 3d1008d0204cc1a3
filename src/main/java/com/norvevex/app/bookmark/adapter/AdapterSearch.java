/*
 * Lists websites for a search box and filters them as the text changes. allItems holds every
 * website given or added. The ArrayAdapter's own list holds only the rows now shown. The filter
 * builds matches from allItems on Filter's worker thread, and publishResults puts them into the
 * shown list on the UI thread. add is overridden to feed both lists, so a site added during a
 * search is still there for later searches.
 */
package com.norvevex.app.bookmark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.imagehandler.ImageLoader;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Website rows (favicon, title, url). The filter matches title or url, ignoring case, against
 * every website given or added, so a shorter text brings rows back.
 */
public class AdapterSearch extends ArrayAdapter<TblWebsites> {

    private final ArrayList<TblWebsites> allItems;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;
    private Filter filter;

    public AdapterSearch(Context context, ArrayList<TblWebsites> list) {
        // The adapter works on its own copy, so filtering never changes the caller's list.
        super(context, R.layout.tpl_search_block, new ArrayList<TblWebsites>(list));
        // This copy is never cleared and is the source every filter pass starts from.
        allItems = new ArrayList<TblWebsites>(list);
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
    }

    @Override
    public void add(TblWebsites object) {
        // Locked because performFiltering copies allItems on a background thread.
        synchronized (allItems) {
            allItems.add(object);
        }
        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tpl_search_block, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.id_img_search_icon);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_search_title);
            holder.url = (TextView) convertView.findViewById(R.id.id_tv_search_url);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem reads the shown, filtered list, so positions match what the user sees.
        TblWebsites site = getItem(position);
        holder.title.setText(site.getTitle());
        holder.url.setText(site.getUrl());
        imageLoader.DisplayImage(site.getIcon(), holder.icon);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Made once and kept, so every getFilter call returns this filter in place of
        // ArrayAdapter's own one.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<TblWebsites> source;
                    synchronized (allItems) {
                        // The copy is taken under the lock, so the loop below runs on a snapshot
                        // while add may run on the UI thread.
                        source = new ArrayList<TblWebsites>(allItems);
                    }
                    ArrayList<TblWebsites> matches = new ArrayList<TblWebsites>();
                    // Example: " GoO " becomes "goo" and matches a title "Google" or any url
                    // containing "goo". Blank or null text matches every site.
                    String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (TblWebsites site : source) {
                        if (text.length() == 0 || contains(site.getTitle(), text) || contains(site.getUrl(), text))
                            matches.add(site);
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Turned off so clear and addAll do not each redraw. notifyDataSetChanged
                    // below redraws once and, in ArrayAdapter, turns auto-notify back on.
                    setNotifyOnChange(false);
                    clear();
                    // addAll is not overridden, so the matches go only into the shown list and
                    // allItems keeps the full set.
                    addAll((ArrayList<TblWebsites>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    private static boolean contains(String value, String text) {
        // A null title or url never matches, but an empty text skips this test altogether.
        return value != null && value.toLowerCase(Locale.getDefault()).contains(text);
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
    }
}
