/*
 * Reads and writes the tbl_folder table through a SQLiteDatabase obtained from MySQLiteHelper.
 * open must run before any other method, since the database field is set only there; close closes
 * the helper. The All Bookmarks folder with id 0 has no row: getAllFolder, isExistFolder,
 * getFolderIdTitleMap and getFolderName add or recognise it themselves. For sync,
 * getAllUnsyncedFolder and getAllChangedFolder export rows as JSON strings, and updateSyncedFolder
 * flags the unsynced rows as synced.
 */
package com.norvevex.app.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.norvevex.app.bookmark.table.TblFolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBFolder {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Each DBFolder builds its own helper, so every instance has to be opened and closed on its
	 * own.
	 */
	private MySQLiteHelper dbHelper;
	/**
	 * Title of the folder with id 0, which has no row; FileBackUp also uses it as the label for
	 * bookmarks whose folder id is not in the table.
	 */
	public static final String FOLDER_DEFAULT = "All Bookmarks";

	public DBFolder(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, as SQLiteDatabase.insert does on
	 * error.
	 */
	public long insert(TblFolder tblFolder) {
		ContentValues values = new ContentValues();
		values.put("title", tblFolder.title);
		values.put("changed", tblFolder.changed);
		values.put("sync", tblFolder.sync);
		values.put("sfId", tblFolder.sfId);
		long insertId = database.insert("tbl_folder", null, values);
		return (insertId);
	}

	/**
	 * Unlike update, this also writes the changed and sync flags; sfId keeps its stored value.
	 */
	public void updateFolder(TblFolder folder, int id) {
		ContentValues values = new ContentValues();
		values.put("title", folder.title);
		values.put("changed", folder.changed);
		values.put("sync", folder.sync);
		database.update("tbl_folder", values, "id=?", new String[] { String.valueOf(id) });
	}

	public List<TblFolder> getAllFolder() {
		return getAllFolder(false);
	}

	public List<TblFolder> getAllFolder(boolean header) {
		List<TblFolder> categoryList = new ArrayList<TblFolder>();
		// With header, a Create New Folder entry with id -1 and header set comes first, then All
		// Bookmarks with id 0, then the stored rows. Example: two stored folders give three
		// entries, or four with header.
		if (header) {

			TblFolder createFolder = new TblFolder("Create New Folder");
			createFolder.id = -1;
			createFolder.header = true;
			categoryList.add(createFolder);
		}
		TblFolder defaultFolder = new TblFolder("All Bookmarks");
		defaultFolder.id = 0;
		categoryList.add(defaultFolder);
		String selectQuery = "SELECT  * FROM tbl_folder";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				// Because the query is SELECT *, columns 1 to 4 feed the TblFolder constructor and
				// column 0 becomes the id, which ties this code to the table's column order.
				TblFolder category = new TblFolder(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4));
				category.id = cursor.getInt(0);
				categoryList.add(category);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return categoryList;
	}

	public int isExistFolder(String folder) {
		int folderId = -1;

		// The default title matches case-insensitively and returns 0 without a query. Stored
		// titles are looked up through a bound parameter, returning the first matching row's id,
		// or -1 when no row matches.
		if (folder.equalsIgnoreCase(DBFolder.FOLDER_DEFAULT)) {

			folderId = 0;
		} else {
			String selectQuery = "SELECT  * FROM tbl_folder WHERE title=?";

			Cursor cursor = database.rawQuery(selectQuery, new String[] { folder });
			if (cursor.moveToFirst()) {
				folderId = cursor.getInt(0);
			}

			cursor.close();
		}
		return folderId;
	}

	public String getAllUnsyncedFolder() {
		// Builds a JSON array string of objects holding ufId from column 0 and title from column
		// 1; no matching rows give [].
		String selectQuery = "SELECT  * FROM tbl_folder where sync='0'";
		Cursor cursor = database.rawQuery(selectQuery, null);
		JSONArray lst = new JSONArray();
		if (cursor.moveToFirst()) {
			do {
				JSONObject jo = new JSONObject();
				try {
					jo.put("ufId", cursor.getString(0));
					jo.put("title", cursor.getString(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lst.put(jo);
			} while (cursor.moveToNext());

		}

		cursor.close();
		return lst.toString();
	}

	public String getAllChangedFolder() {
		// Same JSON shape as getAllUnsyncedFolder, but for rows whose changed value is '1'.
		String selectQuery = "SELECT  * FROM tbl_folder where changed='1'";
		Cursor cursor = database.rawQuery(selectQuery, null);
		JSONArray lst = new JSONArray();
		if (cursor.moveToFirst()) {
			do {
				JSONObject jo = new JSONObject();
				try {
					jo.put("ufId", cursor.getString(0));
					jo.put("title", cursor.getString(1));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lst.put(jo);
			} while (cursor.moveToNext());

		}

		cursor.close();
		return lst.toString();
	}

	public SparseIntArray getFolderMap() {
		SparseIntArray lst = new SparseIntArray();
		// Only folders with a nonzero sfId are mapped, keyed by column 4, with the local id from
		// column 0 as the value.
		String selectQuery = "SELECT  * FROM tbl_folder where sfId!=0";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				lst.append(cursor.getInt(4), cursor.getInt(0));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return lst;
	}

	public SparseArray<String> getFolderIdTitleMap() {
		SparseArray<String> lst = new SparseArray<String>();
		String selectQuery = "SELECT  * FROM tbl_folder";
		Cursor cursor = database.rawQuery(selectQuery, null);
		// Key 0 is added first so the default folder resolves like a stored one; the stored rows
		// follow, keyed by their id.
		lst.append(0, DBFolder.FOLDER_DEFAULT);
		if (cursor.moveToFirst()) {
			do {
				lst.append(cursor.getInt(0), cursor.getString(1));
			} while (cursor.moveToNext());
		}

		cursor.close();
		return lst;
	}

	public void delete(int folderId) {

		database.delete("tbl_folder", "id=?", new String[] { String.valueOf(folderId) });
	}

	public void emptyTable() {

		// Removes every stored folder; the default folder is unaffected because it has no row.
		database.delete("tbl_folder", null, null);
	}

	public void update(TblFolder folder) {
		ContentValues data = new ContentValues();
		data.put("title", folder.title);
		database.update("tbl_folder", data, "id=?", new String[] { String.valueOf(folder.id) });

	}

	/**
	 * Sets sync to '1' on every row still at '0', which are the same rows getAllUnsyncedFolder
	 * exports.
	 */
	public void updateSyncedFolder() {
		ContentValues data = new ContentValues();
		data.put("sync", "1");
		database.update("tbl_folder", data, "sync=?", new String[] { "0" });
		Log.e("folder synced", "yes");
	}

	public void deleteBySfId(int ufId) {
		database.delete("tbl_folder", "sfId=?", new String[] { String.valueOf(ufId) });

	}

	public String getFolderName(int folderId) {
		String folderName = "";
		// Id 0 returns the default title without a query; an id with no row returns an empty
		// string.
		if (folderId == 0) {
			folderName = DBFolder.FOLDER_DEFAULT;
		} else {
			String selectQuery = "SELECT  `title` FROM tbl_folder where `id`=" + folderId;

			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				folderName = cursor.getString(0);
			}
			cursor.close();
		}

		return folderName;
	}

	/**
	 * Get folder count
	 * 
	 * @return int count
	 */
	public int getFolderCount() {

		// Counts stored rows only, so the default folder is not included; the single count row
		// sets records.
		int records = 0;
		String selectQuery = "SELECT  count(id) FROM tbl_folder";
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				records = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return records;

	}

}
