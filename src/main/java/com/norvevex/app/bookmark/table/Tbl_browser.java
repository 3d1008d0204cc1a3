/*
 * Holds a label, title and url together as one plain record.
 */
package com.norvevex.app.bookmark.table;

public class Tbl_browser {
	public String label;
	public String title;
	public String url;
	
	public Tbl_browser(String label,String title,String url){
		this.title=title;
		this.url=url;
		this.label=label;
	}
}
