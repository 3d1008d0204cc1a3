/*
 * Shows browser entries as rows with a checkbox and keeps the selection in a static list that
 * outlives any single adapter. Each row's holder remembers which entry it is bound to. The two
 * click listeners made at first inflate read that entry, so a recycled row acts on its current
 * entry. Every bind sets the checkbox from existList, so a reused row never shows the previous
 * entry's check. All selection changes go through setChecked, which keeps the list free of
 * duplicates.
 */
package com.norvevex.app.bookmark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvevex.app.bookmark.R;
import com.norvevex.app.bookmark.table.Tbl_browser;

import java.util.ArrayList;

/**
 * Rows of title and url with a checkbox. The checked entries are kept in the static existList:
 * checking a row adds its entry, unchecking removes it. A tap on the row toggles the checkbox.
 */
public class AdapterHistory extends BaseAdapter {

    /**
     * Static and public, so every instance shares it. A null value reads as nothing checked.
     */
    public static ArrayList<Tbl_browser> existList;

    private final ArrayList<Tbl_browser> list;
    private final LayoutInflater inflater;

    public AdapterHistory(Context context, ArrayList<Tbl_browser> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public AdapterHistory(Context context, ArrayList<Tbl_browser> list, ArrayList<Tbl_browser> existList) {
        this(context, list);
        // The list passed in becomes the shared selection, and later checks add to it. The shorter
        // constructor keeps whatever selection was set before.
        AdapterHistory.existList = existList;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Tbl_browser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tpl_history_block, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_history_title);
            holder.url = (TextView) convertView.findViewById(R.id.id_tv_history_url);
            holder.check = (CheckBox) convertView.findViewById(R.id.id_chk_history);
            // The checkbox has already toggled itself when this runs, so its new state is passed
            // on as is.
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(holder.item, holder.check.isChecked());
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row must toggle by hand, then record the new state the same way
                    // as a checkbox tap.
                    holder.check.toggle();
                    setChecked(holder.item, holder.check.isChecked());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item = list.get(position);
        holder.title.setText(holder.item.title);
        holder.url.setText(holder.item.url);
        // contains and remove match entries with Tbl_browser's equals, so a row counts as checked
        // for any equal entry in the list.
        holder.check.setChecked(existList != null && existList.contains(holder.item));
        return convertView;
    }

    private static void setChecked(Tbl_browser item, boolean checked) {
        if (checked) {
            if (existList == null)
                existList = new ArrayList<Tbl_browser>();
            // The contains test stops an entry from being added twice, for example when a row
            // already in a passed-in selection is checked again.
            if (!existList.contains(item))
                existList.add(item);
        } else if (existList != null) {
            existList.remove(item);
        }
    }

    private static class ViewHolder {
        Tbl_browser item;
        TextView title;
        TextView url;
        CheckBox check;
    }
}
