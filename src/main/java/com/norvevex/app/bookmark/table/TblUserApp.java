/*
 * Models a user's saved app link both as a row of the user_apps table, whose names are kept as
 * constants, and as an Externalizable object. writeExternal and readExternal must keep the same
 * field order, because the stream carries no field names.
 */
package com.norvevex.app.bookmark.table;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TblUserApp implements Externalizable {
    int uniqid;
    int id;
    String title;
    int wId;
    String sync;
    String changed;
    String icon;
    String mobileLink;
    public static final String TABLE_NAME = "user_apps";
    public static final String COLOUM_ID = "id";
    public static final String COLOUM_TITLE = "title";
    public static final String COLOUM_WID = "wId";
    public static final String COLOUM_UINIQID = "uniqid";
    public static final String COLOUM_SYNC = "sync";
    public static final String COLOUM_CHANGED = "changed";
    public static final String COLOUM_LINK = "link";
    public static final String CHANGE_YES = "1";
    public static final String CHANGE_NOT = "0";
    public static final String SYNC_YES = "1";
    public static final String SYNC_NOT = "0";

    /**
     * Externalizable needs a public no-argument constructor. It creates the object this way before
     * readExternal fills in the fields.
     */
    public TblUserApp() {
    }
    public TblUserApp(int wId, String title, String mobilelink, int uniqueId,
	    String sync, String changed) {
	super();
	this.wId = wId;
	this.title = title;
	this.mobileLink = mobilelink;
	this.uniqid = uniqueId;
	this.sync = sync;
	this.changed = changed;
	// icon is derived once, here, by appending mobileLink to a favicon lookup address. A later
	// setMobileLink call does not update it.
	icon = "http://www.google.com/s2/favicons?domain=" + mobilelink;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
    ClassNotFoundException {
	// Reads fields in exactly the order writeExternal writes them: wId, title, mobileLink, uniqid,
	// sync, changed, icon. id is not in the stream, so a freshly read object has id 0 until setId
	// is called.
	wId = in.readInt();
	title = (String) in.readObject();
	mobileLink = (String) in.readObject();
	uniqid = in.readInt();
	sync = (String) in.readObject();
	changed = (String) in.readObject();
	icon = (String) in.readObject();

    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
	out.writeInt(wId);
	out.writeObject(title);
	out.writeObject(mobileLink);
	out.writeInt(uniqid);
	out.writeObject(sync);
	out.writeObject(changed);
	out.writeObject(icon);
    }

    public String getSync() {
	return sync;
    }

    public int getUniqid() {
	return uniqid;
    }
    
    public void setChanged(String changed) {
        this.changed = changed;
    }

    public String getChanged() {
	return changed;
    }

    public void setId(int id) {
	this.id = id;
    }

    public int getId() {
	return id;
    }

    public String getIcon() {
	return icon;

    }

    public String getTitle() {
	return title;
    }

    public void setIcon(String icon) {
	this.icon = icon;
    }

    public void setTitle(String title) {
	this.title = title;
    }

    public String getMobileLink() {
	return mobileLink;
    }

    public void setMobileLink(String mobileLink) {
	this.mobileLink = mobileLink;
    }

    public int getwId() {
	return wId;
    }

    public void setwId(int wId) {
	this.wId = wId;
    }
}
