/*
 * Stores bookmarks in the user_apps table, whose columns createTable lists as id, wId, title,
 * link, uniqid, sync and changed. The readers build each TblUserApp from columns 1 to 6 in that
 * order and set its id from column 0. wId is the folder id, and getPageUserApp and getPageCount
 * treat 0 as all folders. Paging uses MainActivity.appcount as the page size with zero-based
 * pages, and MainActivity.order as the sort clause. open must be called first, and updateSyncedApp
 * flags the rows that getAllUnsyncedApp selects.
 */
package com.norvevex.app.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.norvevex.app.bookmark.MainActivity;
import com.norvevex.app.bookmark.table.TblUserApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUserApps {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public DBUserApps(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns 0 without inserting when the title is null or shorter than two characters; otherwise
	 * returns the new row id.
	 */
	public long insert(TblUserApp app) {

		ContentValues values = new ContentValues();
		String uTitle = app.getTitle();

		if (uTitle == null || uTitle.length() < 2) {
			return 0;
		}

		// Only the first character is upper-cased, so a title abc is stored as Abc and the rest is
		// kept as given.
		uTitle = Character.toUpperCase(uTitle.charAt(0)) + uTitle.substring(1);

		values.put("title", uTitle);
		values.put("wId", app.getwId());
		values.put("sync", app.getSync());
		values.put("changed", app.getChanged());
		values.put("uniqid", app.getUniqid());
		String url = app.getMobileLink();
		if (url != null && url.length() > 4 && !url.substring(0, 4).equalsIgnoreCase("http")) {

			url = "http://" + url;

		}

		values.put("link", url);
		long insertId = database.insert("user_apps", null, values);
		return insertId;
	}

	/**
	 * True when at least one bookmark belongs to folder wId.
	 */
	public boolean isExistApp(int wId) {
		Cursor cursor = database.query("user_apps",
				new String[] { "link" }, "wId=?", new String[] { String.valueOf(wId) }, null,
				null, null);

		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	public boolean isExistApp(String url) {
		if (url != null && url.length() > 4 && !url.substring(0, 4).equalsIgnoreCase("http")) {

			url = "http://" + url;

		}

		Cursor cursor = database.query("user_apps", new String[] { "link" }, "link=?", new String[] { url }, null, null, null);

		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Writes link and title to every row sharing the bookmark's uniqid, without the capitalization
	 * or prefix that insert applies.
	 */
	public void updateAppByUniqId(TblUserApp app) {
		ContentValues data = new ContentValues();
		data.put("link", app.getMobileLink());
		data.put("title", app.getTitle());

		database.update("user_apps", data, "uniqid=?", new String[] { String.valueOf(app.getUniqid()) });
	}

	/**
	 * Updates by local id and can also move the bookmark to another folder; sync and uniqid keep
	 * their stored values.
	 */
	public void updateApp(TblUserApp app) {
		ContentValues data = new ContentValues();
		data.put("link", app.getMobileLink());
		data.put("title", app.getTitle());
		data.put("wId", app.getwId());
		data.put("changed", app.getChanged());
		database.update("user_apps", data, "id=?", new String[] { String.valueOf(app.getId()) });
	}

	public ArrayList<TblUserApp> getAllApps() {
		return getAllApps(-1);
	}

	public ArrayList<TblUserApp> getAllApps(int wIds) {
		ArrayList<TblUserApp> appList = new ArrayList<TblUserApp>();

		String selectQuery;
		// -1 selects every bookmark; any other value selects that folder only, so 0 here means
		// rows stored with wId 0, not all folders.
		if (wIds == -1) {
			selectQuery = "SELECT * FROM user_apps";
		} else {
			selectQuery = "SELECT * FROM user_apps where `wId`=" + wIds;
		}

		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {

			do {
				TblUserApp tblUserApp = new TblUserApp(cursor.getInt(1), // wId
						cursor.getString(2), // Title
						cursor.getString(3), // URL
						cursor.getInt(4), // uniqId
						cursor.getString(5), // Sync
						cursor.getString(6)); // Changed

				tblUserApp.setId(cursor.getInt(0));
				appList.add(tblUserApp);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return appList;
	}

	public ArrayList<TblUserApp> getAllAppsByFolder(int wIds) {
		ArrayList<TblUserApp> appList = new ArrayList<TblUserApp>();
		// Same query as getAllApps with a folder id, but without the -1 case.
		String selectQuery = "SELECT * FROM user_apps where `wId`=" + wIds;

		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {

			do {
				TblUserApp tblUserApp = new TblUserApp(cursor.getInt(1), // wId
						cursor.getString(2), // Title
						cursor.getString(3), // URL
						cursor.getInt(4), // uniqId
						cursor.getString(5), // Sync
						cursor.getString(6)); // Changed

				tblUserApp.setId(cursor.getInt(0));
				appList.add(tblUserApp);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return appList;
	}

	public List<TblUserApp> getPageUserApp(int wIds) {
		return getPageUserApp(0, wIds);
	}

	public List<TblUserApp> getPageUserApp(int curPage, int wIds) {
		// Pages are zero-based: with appcount 10, page 2 gives LIMIT 20,10, which are rows 21 to
		// 30.
		final int items = MainActivity.appcount;
		String limit = " LIMIT " + items * curPage + "," + items;
		String selectQuery;
		List<TblUserApp> appList = new ArrayList<TblUserApp>();

		// wId 0 lists all folders; the text of MainActivity.order is appended as the ORDER BY
		// clause.
		if (wIds == 0) {
			selectQuery = "SELECT  * FROM user_apps ORDER BY " + MainActivity.order + limit;
		} else {
			selectQuery = "SELECT  * FROM user_apps where wId=" + wIds
					+ " ORDER BY " + MainActivity.order + limit;
		}
		Cursor cursor = database.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {

			do {
				TblUserApp tblUserApp = new TblUserApp(cursor.getInt(1), // wId
						cursor.getString(2), // Title
						cursor.getString(3), // URL
						cursor.getInt(4), // uniqId
						cursor.getString(5), // Sync
						cursor.getString(6)); // Changed

				tblUserApp.setId(cursor.getInt(0));
				appList.add(tblUserApp);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return appList;
	}

	public List<TblUserApp> getAllUserAppBySearch(int curPage, String search) {
		final int items = MainActivity.appcount;
		// The search query has no ORDER BY, so rows come back in whatever order SQLite returns
		// them.
		String limit = " LIMIT " + items * curPage + "," + items;
		String selectQuery;
		List<TblUserApp> appList = new ArrayList<TblUserApp>();

		selectQuery = "SELECT  * FROM user_apps where title like ? or link like ? " + limit;
		// The search text is wrapped in % and bound to both placeholders, so a match in either
		// title or link counts. LIKE is case-insensitive for ASCII in SQLite, and any % or _ in
		// the search text acts as a wildcard.
		String pattern = "%" + search + "%";

		Cursor cursor = database.rawQuery(selectQuery, new String[] { pattern, pattern });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {

			do {
				TblUserApp tblUserApp = new TblUserApp(cursor.getInt(1), // wId
						cursor.getString(2), // Title
						cursor.getString(3), // URL
						cursor.getInt(4), // uniqId
						cursor.getString(5), // Sync
						cursor.getString(6)); // Changed

				tblUserApp.setId(cursor.getInt(0));
				appList.add(tblUserApp);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return appList;
	}

	public int getPageCountSeach(String search) {
		final int items = MainActivity.appcount;
		int records = 0;
		String selectQuery = "SELECT  COUNT(*) FROM user_apps where title like ? or link like ?";
		String pattern = "%" + search + "%";
		Cursor cursor = database.rawQuery(selectQuery, new String[] { pattern, pattern });
		if (cursor.moveToFirst()) {
			records = cursor.getInt(0);
		}

		cursor.close();
		// Rounds up: 25 matches with appcount 10 give 2 full pages plus 1, so 3; zero matches give
		// 0 pages.
		int totalpage = records / items;
		if ((records % items) > 0) {
			totalpage = totalpage + 1;
		}

		return totalpage;
	}

	public String getAllUnsyncedApp() {
		String selectQuery = "SELECT  * FROM user_apps where sync='0'";
		Cursor cursor = database.rawQuery(selectQuery, null);
		JSONArray lst = new JSONArray();
		if (cursor.moveToFirst()) {

			do {
				JSONObject jo = new JSONObject();
				try {
					// Exports wId as fId, title, link as url, and uniqid as uniqId, all read as
					// strings; no rows give [].
					jo.put("fId", cursor.getString(1));
					jo.put("title", cursor.getString(2));
					jo.put("url", cursor.getString(3));
					jo.put("uniqId", cursor.getString(4));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lst.put(jo);
			} while (cursor.moveToNext());

		}
		cursor.close();

		return lst.toString();
	}

	public String getAllChangedApp() {
		String selectQuery = "SELECT  * FROM user_apps where changed='1'";
		Cursor cursor = database.rawQuery(selectQuery, null);

		JSONArray lst = new JSONArray();
		if (cursor.moveToFirst()) {

			do {
				JSONObject jo = new JSONObject();
				try {
					jo.put("fId", cursor.getString(1));
					jo.put("title", cursor.getString(2));
					jo.put("url", cursor.getString(3));
					jo.put("uniqId", cursor.getString(4));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lst.put(jo);
			} while (cursor.moveToNext());

		}
		cursor.close();

		return lst.toString();
	}

	/**
	 * Sets sync to '1' on every row still at '0', which are the same rows getAllUnsyncedApp
	 * exports.
	 */
	public void updateSyncedApp() {
		ContentValues data = new ContentValues();
		data.put("sync", "1");
		database.update("user_apps", data, "sync=?", new String[] { "0" });
	}

	public int getPageCount(int wIds) {
		final int items = MainActivity.appcount;
		int records = 0;
		String selectQuery = "SELECT  COUNT(*) AS count FROM user_apps";
		// wId 0 counts every bookmark, matching the meaning getPageUserApp gives to 0.
		if (wIds != 0) {
			selectQuery = "SELECT  COUNT(*) AS count FROM user_apps where `wId`=" + wIds;
		}

		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				records = cursor.getInt(0);
			} while (cursor.moveToNext());
		}

		cursor.close();
		int totalpage = records / items;
		if ((records % items) > 0) {
			totalpage = totalpage + 1;
		}

		return totalpage;
	}

	public void delete(int userId) {

		database.delete("user_apps", "id=?", new String[] { String.valueOf(userId) });
	}

	public void deleteByUniqId(int uniqId) {

		database.delete("user_apps", "uniqid=?", new String[] { String.valueOf(uniqId) });
	}

	/**
	 * Removes only the bookmarks of one folder; the folder's own row in tbl_folder is left in
	 * place.
	 */
	public void deleteByFolder(int folderId) {

		database.delete("user_apps", "wId=?", new String[] { String.valueOf(folderId) });
	}

	/**
	 * Remove all from user_app table *
	 */
	public void emptyTable() {

		database.delete("user_apps", null, null);
	}

	/**
	 * Remove the table *
	 */
	public void deleteTable() {
		// After this the table does not exist until createTable runs, and any other query on it
		// raises an SQL error.
		String selectQuery = "DROP TABLE user_apps";
		database.execSQL(selectQuery);
	}

	/**
	 * recreate the table *
	 */
	public void createTable() {
		// IF NOT EXISTS makes this do nothing when the table is present; the column order here is
		// the one the readers' cursor indexes assume.
		String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS user_apps(id integer primary key autoincrement, "
				+ "wId NUMERIC, title varchar(255) NOT NULL,"
				+ "link TEXT NOT NULL,uniqid NUMERIC,sync"
				+ " varchar(255) NOT NULL,changed varchar(255) NOT NULL" + ")";
		database.execSQL(DATABASE_CREATE);
	}

	public void updateAppFolder() {
		ContentValues data = new ContentValues();
		data.put("wId", "0");
		// An empty where clause puts no restriction on the update, so every bookmark is moved to
		// folder 0.
		database.update("user_apps", data, "", new String[] {});
	}

}
