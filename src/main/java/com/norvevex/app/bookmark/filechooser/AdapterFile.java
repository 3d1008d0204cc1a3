/*
 * Binds a list of Tbl_file entries to list rows, each showing the entry's title and a folder or
 * file icon. getView reuses recycled rows through a ViewHolder tag, so the two child views are
 * looked up only when a row is first inflated. Count and item lookups read the same list that was
 * given to the constructor.
 */
package com.norvevex.app.bookmark.filechooser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevex.app.bookmark.R;

import java.util.ArrayList;

public class AdapterFile extends ArrayAdapter<Tbl_file> {
	private Context context;
	private ArrayList<Tbl_file> fileList;
	private LayoutInflater vi;

	/**
	 * getCount, getItem and getView all read fileList directly, so they see the list passed in
	 * here.
	 */
	public AdapterFile(Context context, ArrayList<Tbl_file> data) {
		super(context, R.layout.tpl_filechooser_block, data);
		this.context = context;
		this.fileList = data;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Tbl_file file = fileList.get(position);
		// A null convertView means no recycled row is available. The holder is stored as the
		// view's tag so that later reuse of the row skips findViewById.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.tpl_filechooser_block, parent,
					false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.id_filechooser_title);
			holder.img = (ImageView) convertView
					.findViewById(R.id.id_filechooser_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(file.title);
		// type 1 is a folder, anything else a file
		if (file.type == 1) {
			holder.img
					.setBackgroundResource(R.drawable.ic_filechooser_folder);
		} else {
			holder.img.setBackgroundResource(R.drawable.ic_filechooser_file);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return fileList.size();
	}

	@Override
	public Tbl_file getItem(int position) {
		return fileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView title;
		ImageView img;
	}
}
