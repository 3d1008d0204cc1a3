/*
 * Turns a list of bookmarks into grid tiles showing a title, a favicon fetched through ImageLoader
 * and a delete mark. The mark's visibility follows the static type field. Views are recycled
 * through a ViewHolder kept in each tile's tag.
 */
package com.norvevex.app.bookmark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.imagehandler.ImageLoader;
import com.norvevex.app.bookmark.table.TblUserApp;

import java.util.ArrayList;

/**
 * Bookmark tiles: favicon and title, plus a delete mark in the delete view.
 */
public class AdapterDashbord extends BaseAdapter {

    /** 1 the normal grid, 2 the delete view. */
    public static int type = 1;

    private final ArrayList<TblUserApp> apps;
    private final LayoutInflater inflater;
    private final ImageLoader imageLoader;

    public AdapterDashbord(Context context, ArrayList<TblUserApp> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
        // There is one ImageLoader per adapter, but its memory cache is static, so a favicon
        // loaded for one page shows at once on another.
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public TblUserApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the bookmark's own id rather than the position.
        return apps.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tpl_dashboard_block, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.id_img_dashboard_icon);
            holder.delete = (ImageView) convertView.findViewById(R.id.id_img_dashboard_delete);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_dashboard_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TblUserApp app = apps.get(position);
        holder.title.setText(app.getTitle());
        // type is static and is read only when a tile is bound. After it changes, the grid must be
        // redrawn or given a new adapter before the marks appear or vanish.
        holder.delete.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // A recycled tile gets a new url here, and ImageLoader remembers the latest url per view,
        // so an older download does not land on this tile.
        imageLoader.DisplayImage(app.getIcon(), holder.icon);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        ImageView delete;
        TextView title;
    }
}
