/*
 * One row of a file listing: its shown title, its path and its type.
 */
package com.norvevex.app.bookmark.filechooser;

public class Tbl_file {
	public String title;
	public String path;
	/** 1 folder, 2 file */
	public int type;

	public Tbl_file(String title, String path, int type) {
		this.title = title;
		this.path = path;
		this.type = type;
	}
}
