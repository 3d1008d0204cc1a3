/*
 * Holds one folder row in memory with public fields, and keeps the tbl_folder table and column
 * names as constants. The sync and changed fields use the string flags "1" and "0".
 */
package com.norvevex.app.bookmark.table;

public class TblFolder {

    public int id;
    public String title;
    public boolean header;
    public int sfId;
    public String sync;
    public String changed;
    public static final String TABLE_NAME = "tbl_folder";
    public static final String COLOUM_ID = "id";
    public static final String COLOUM_TITLE = "title";
    public static final String COLOUM_SYNC = "sync";
    public static final String COLOUM_CHANGED = "changed";
    public static final String COLOUM_SFID = "sfId";
    public static final String CHANGE_YES = "1";
    public static final String CHANGE_NOT = "0";
    public static final String SYNC_YES = "1";
    public static final String SYNC_NOT = "0";

    /**
     * A new folder starts unsynced and unchanged with sfId 0. header is false in both
     * constructors.
     */
    public TblFolder(String title) {
	this.title = title;
	this.header = false;
	sync = SYNC_NOT;
	changed = TblFolder.CHANGE_NOT;
    }

    public TblFolder(String title, String sync, String changed, int sfId) {
	this.title = title;
	this.header = false;
	this.changed = changed;
	this.sync = sync;
	this.sfId = sfId;
    }
}
