/*
 * Models a website entry of the tbl_websites table, keeping the column names as constants, and can
 * be written to and read from an object stream. Serialization covers id, title, url, cId,
 * isUserApp and icon, in a fixed order that both methods must share.
 */
package com.norvevex.app.bookmark.table;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TblWebsites implements Externalizable {
	int id;
	String title;
	String url;
	int cId;
	public int isUserApp;
	public static final String TABLE_NAME = "tbl_websites";
	public static final String COLOUM_ID = "id";
	public static final String COLOUM_TITLE = "title";
	public static final String COLOUM_URL = "url";
	public static final String COLOUM_CID = "cId";
	public static final String COLOUM_IS_USERAPP = "is_userapp";
	String icon;

	public TblWebsites() {

	}

	public TblWebsites(String title, String url, int cId, int isUserApp) {
		super();
		this.title = title;
		this.url = url;
		this.cId = cId;
		this.isUserApp = isUserApp;
	}

	/**
	 * Unlike the four-argument form, this one sets id, for an entry already known by its id. The
	 * four-argument form leaves id at 0.
	 */
	public TblWebsites(int id, String title, String url, int cId, int isUserApp) {
		super();
		this.id = id;
		this.title = title;
		this.url = url;
		this.cId = cId;
		this.isUserApp = isUserApp;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		id = in.readInt();
		title = (String) in.readObject();
		url = (String) in.readObject();
		cId = in.readInt();
		isUserApp = in.readInt();
		icon = (String) in.readObject();

	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(id);
		out.writeObject(title);
		out.writeObject(url);
		out.writeInt(cId);
		out.writeInt(isUserApp);
		out.writeObject(icon);
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Any non-zero value counts as true, so 2 gives true as well as 1.
	 */
	public boolean isUserApp() {
		if (this.isUserApp == 0)
			return false;
		else
			return true;
	}

	public void setUserApp(int isUserApp) {
		this.isUserApp = isUserApp;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Builds the address from url on each call, so url "a.org" is appended after the domain=
	 * parameter.
	 */
	public String getIcon() {
		return "http://www.google.com/s2/favicons?domain=" + url;
	}

	public int getPageNo() {
		return this.isUserApp;
	}
}
