/*
 * Keeps website entries in tbl_websites, each with a title, url, cId and is_userapp value. insert
 * stores is_userapp as 0, and getWebsite reads one page of entries for a cId, with
 * MainActivity.PAGE_ITEM rows per page. open must run before any query.
 */
package com.norvevex.app.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norvevex.app.bookmark.MainActivity;
import com.norvevex.app.bookmark.table.TblWebsites;

import java.util.ArrayList;
import java.util.List;

public class DBWebsites {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public DBWebsites(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	public long insert(String title, String url, int cId) {

		ContentValues values = new ContentValues();

		values.put("title", title);
		values.put("url", url);
		values.put("cId", cId);
		values.put("is_userapp", 0);
		long insertId = database.insert("tbl_websites", null, values);
		return insertId;
	}

	public List<TblWebsites> getWebsite() {
		return getWebsite(1, 1);
	}

	public List<TblWebsites> getWebsite(int cId, int curPage) {
		List<TblWebsites> websiteList = new ArrayList<TblWebsites>();
		final int items = MainActivity.PAGE_ITEM;
		// Pages here are one-based: page 1 gives LIMIT 0,items, and page 3 with PAGE_ITEM 20 gives
		// LIMIT 40,20; getWebsite() asks for page 1 of cId 1.
		String limit = " LIMIT " + (curPage - 1) * items + "," + items;
		String selectQuery = "SELECT  * FROM tbl_websites WHERE cId=" + cId + " " + limit;

		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {

			do {
				// Columns 1 to 4 feed the constructor and column 0 becomes the id, so the table's
				// column order must match these indexes.
				TblWebsites website = new TblWebsites(cursor.getString(1), // Name
						cursor.getString(2), // URL
						cursor.getInt(3), // CID
						cursor.getInt(4)); // userApp
				website.setId(cursor.getInt(0));
				websiteList.add(website);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return websiteList;
	}

	public void delete(int websiteId) {

		database.delete("tbl_websites", "id=?", new String[] { String.valueOf(websiteId) });
	}

	public void emptyTable() {

		// Removes every website row, whatever its cId.
		database.delete("tbl_websites", null, null);
	}

}
