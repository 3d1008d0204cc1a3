/*
 * Opens the app's SQLite database file and makes sure its four tables exist: category, websites,
 * user apps and folders. A fresh install and any version bump run the same CREATE TABLE IF NOT
 * EXISTS statements, so the schema strings below are the only place the table layouts are defined.
 */
package com.norvevex.app.bookmark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS tbl_category(id integer primary key autoincrement, title varchar(255) NOT NULL)";
    public static final String TABLE_FOLDER = "CREATE TABLE IF NOT EXISTS tbl_folder(id integer primary key autoincrement,title varchar(255) NOT NULL,sync varchar(255) NOT NULL,changed varchar(255) NOT NULL,sfId NUMERIC)";
    public static final String TABLE_USER_APP = "CREATE TABLE IF NOT EXISTS user_apps(id integer primary key autoincrement, wId NUMERIC, title varchar(255) NOT NULL,link TEXT NOT NULL,uniqid NUMERIC,sync varchar(255) NOT NULL,changed varchar(255) NOT NULL)";
    public static final String TABLE_WEBSITES = "CREATE TABLE IF NOT EXISTS tbl_websites(id integer primary key autoincrement, title varchar(255) NOT NULL,url TEXT NOT NULL,cId NUMERIC,is_userapp NUMERIC)";
    private static final String DATABASE_NAME = "ALLINONE_UP.db";
    /**
     * Raising this number makes the framework call onUpgrade the next time an older database file
     * is opened.
     */
    private static final int DATABASE_VERSION = 4;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CATEGORY);
        database.execSQL(TABLE_WEBSITES);
        database.execSQL(TABLE_USER_APP);
        database.execSQL(TABLE_FOLDER);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(TABLE_CATEGORY);
        db.execSQL(TABLE_WEBSITES);
        db.execSQL(TABLE_USER_APP);
        db.execSQL(TABLE_FOLDER);
        Log.e("-------update called", "ok ;klman");
    }
}
