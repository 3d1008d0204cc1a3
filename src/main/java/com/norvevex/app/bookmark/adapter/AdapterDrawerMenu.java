/*
 * Builds folder rows from TblFolder entries, choosing the icon and title weight from the header
 * flag and the folder id. The constructor resolves the theme's activated-background drawable once.
 * getView applies it to new rows that have no background, so the row checked in a single-choice
 * ListView shows highlighted. getItemId returns each folder's own id, not its position.
 */
package com.norvevex.app.bookmark.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.table.TblFolder;

import java.util.ArrayList;

/**
 * Folder rows for the drawer and the folder picker. A header row ("Create New Folder") gets a plus
 * icon and a bold title; folder 0 gets the app icon, other folders the folder icon.
 */
public class AdapterDrawerMenu extends BaseAdapter {

    private final ArrayList<TblFolder> folders;
    private final LayoutInflater inflater;
    private final int activatedBackground;

    public AdapterDrawerMenu(Context context, ArrayList<TblFolder> folders) {
        this.folders = folders;
        inflater = LayoutInflater.from(context);
        // Lets the row checked in a single-choice ListView (the drawer) show as activated.
        TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme lacks the attribute, and 0 then means no
        // highlight background is applied.
        activatedBackground = context.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, tv, true)
                ? tv.resourceId : 0;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public TblFolder getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return folders.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tpl_drawer_menu_block, parent, false);
            // Only on first inflate, and only when the layout gave the row no background of its
            // own, so a designed background is kept.
            if (convertView.getBackground() == null && activatedBackground != 0)
                convertView.setBackgroundResource(activatedBackground);
            holder = new ViewHolder();
            holder.imgLeft = (ImageView) convertView.findViewById(R.id.img_folder_lft);
            holder.imgAdd = (ImageView) convertView.findViewById(R.id.img_folder_add);
            holder.title = (TextView) convertView.findViewById(R.id.txt_drawer_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TblFolder folder = folders.get(position);
        holder.title.setText(folder.title);
        // Hidden on every bind, whatever a recycled view showed before.
        holder.imgAdd.setVisibility(View.GONE);
        // The typeface is set in both branches because views are recycled. Otherwise a header's
        // bold would carry over to a folder row that reuses the view.
        if (folder.header) {
            holder.imgLeft.setImageResource(android.R.drawable.ic_input_add);
            holder.title.setTypeface(null, Typeface.BOLD);
        } else {
            holder.imgLeft.setImageResource(folder.id == 0 ? R.drawable.ic_launcher : R.drawable.ic_filechooser_folder);
            holder.title.setTypeface(null, Typeface.NORMAL);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView imgLeft;
        ImageView imgAdd;
        TextView title;
    }
}
