/*
 * Lets the user browse external storage folder by folder and returns the chosen file's path to the
 * caller. pathCur is the folder currently shown, and loadFileList rebuilds lst and a fresh adapter
 * from it. Opening a folder pushes the current path onto backStack and Back pops it, so backStack
 * and pathCur together hold the navigation history. Picking a file sets a result carrying the path
 * under the extra "path" and finishes.
 */
package com.norvevex.app.bookmark.filechooser;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevex.app.bookmark.R;

import java.io.File;
import java.util.ArrayList;

public class FilechooserActivity extends ListActivity {
	Context context;
	private ArrayList<String> backStack;
	private ArrayList<Tbl_file> lst;
	private String pathCur;
	private TextView tvPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tpl_filechooser_page);
		context = this;
		backStack = new ArrayList<String>();
		tvPath = (TextView) findViewById(R.id.id_txt_filechooser_path);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			pathCur = Environment.getExternalStorageDirectory().getPath();
			loadFileList();
		} else {
			Toast.makeText(context, "Could not access SD card",
					Toast.LENGTH_LONG).show();
			// Finishing without calling setResult leaves the caller with the default cancelled
			// result.
			this.finish();
		}
	}

	private void loadFileList() {
		lst = new ArrayList<Tbl_file>();
		tvPath.setText(pathCur);
		File fileHere = new File(pathCur);
		// listFiles returns null when the path can't be listed, which leaves an empty list.
		// Entries keep whatever order listFiles gives.
		File[] fileList = fileHere.listFiles();
		// type 1 marks a folder, type 2 a file
		if (fileList != null)
			for (File f : fileList) {
				lst.add(new Tbl_file(f.getName(), f.getPath(), f
						.isDirectory() ? 1 : 2));
			}

		setListAdapter(new AdapterFile(context, lst));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id that onOptionsItemSelected checks to go back.
		menu.add(0, 1, 0, "BACK").setIcon(R.drawable.ic_filechooser_back)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	private void fileBack() {
		int cnt = backStack.size();
		// With nothing left to pop, the chooser is at its starting folder, so backing out closes
		// it without a result.
		if (cnt == 0) {
			this.finish();
		} else {
			pathCur = backStack.get(cnt - 1);
			backStack.remove(cnt-1);
			loadFileList();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			fileBack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Tbl_file obj = lst.get(position);
		if (obj.type == 2) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("path", obj.path);
			setResult(RESULT_OK, returnIntent);
			this.finish();
		} else {
			backStack.add(pathCur);
			pathCur = obj.path;
			loadFileList();
		}
	}

	@Override
	public void onBackPressed() {
		fileBack();
	}
}
