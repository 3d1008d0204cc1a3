/*
 * Saves bookmarks to XML files in a backup directory and reads them back. The constructor picks
 * the directory once, and every other method resolves file names against it through getFile.
 * writeFile turns each bookmark's folder id into the folder's title using DBFolder.
 * getBackupBookmark turns those titles back into folder ids, creating folders that are missing, so
 * a backup can be restored into a database whose folder ids differ. Restored bookmarks are only
 * returned to the caller, not stored.
 */
package com.norvevex.app.bookmark.backup;

import android.content.Context;
import android.os.Environment;
import android.util.SparseArray;
import android.util.Xml;

import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.table.TblFolder;
import com.norvevex.app.bookmark.table.TblUserApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FileBackUp {

	/**
	 * Chosen once in the constructor: a bookmarkAppBackup folder on external storage when that
	 * storage is mounted, otherwise the app's cache directory; every file name is resolved inside
	 * it.
	 */
	private File backupDir;
	Context context;

	public FileBackUp(Context _context) {
		context = _context;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			backupDir = new File(Environment.getExternalStorageDirectory(), "bookmarkAppBackup");
		} else {
			backupDir = _context.getCacheDir();
		}
		if (!backupDir.exists()) {

			// The result of mkdirs is ignored; if creation fails, later listings return an empty
			// array and writes end in a FileNotFoundException, which writeFile only prints.
			backupDir.mkdirs();
		}

	}

	public File getFile(String file) {
		return new File(backupDir, file);
	}

	/**
	 * Returns the names of all entries in the backup directory
	 */
	public String[] getFileList() {

		File[] files = backupDir.listFiles();
		// listFiles returns null when the directory is missing or unreadable; returning an empty
		// array instead keeps callers from looping over null.
		if (files == null) {
			return new String[0];
		}
		String[] lst = new String[files.length];
		int i = 0;
		for (File f : files) {
			lst[i++] = f.getName();
		}
		return lst;
	}

	/** Deletes all files from backup directory */
	public void clear() {
		File[] files = backupDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public void writeFile(ArrayList<TblUserApp> dataToWrite) {
		// Names the backup after the current time as the locale's month abbreviation, day, year,
		// hour, minute and second joined by hyphens. Two backups in the same second get the same
		// name, and the later one replaces the earlier.
		SimpleDateFormat mdformat = new SimpleDateFormat("MMM-dd-yyyy-HH-mm-ss");
		String datetime = mdformat.format(new Date());
		writeFile(dataToWrite, datetime);
	}

	public void writeFile(ArrayList<TblUserApp> dataToWrite, String fileName) {
		// Opening the stream creates or truncates the file, and bytes are written only at the very
		// end, so an exception in between leaves an empty backup file behind.
		try (FileOutputStream fileos = new FileOutputStream(getFile(fileName))) {

			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			xmlSerializer.setOutput(writer);

			// Start Document
			xmlSerializer.startDocument("UTF-8", true);
			// Open Main Tag
			xmlSerializer.startTag(null, "bookmarks");

			// The folder table is read once, before the loop, into an id-to-title map, and the
			// connection is closed right after so it is not held open during serialization.
			DBFolder db = new DBFolder(context);
			db.open();

			SparseArray<String> folderTitles = db.getFolderIdTitleMap();
			db.close();

			for (TblUserApp tblUserApp : dataToWrite) {

				xmlSerializer.startTag(null, "bookmark");

				xmlSerializer.startTag(null, "title");
				xmlSerializer.text(tblUserApp.getTitle());
				xmlSerializer.endTag(null, "title");

				xmlSerializer.startTag(null, "url");
				xmlSerializer.text(tblUserApp.getMobileLink());
				xmlSerializer.endTag(null, "url");

				xmlSerializer.startTag(null, "label");
				// Folder ids are written as titles. Id 0 maps to All Bookmarks through the map
				// itself, and an id missing from the map, such as that of a deleted folder, falls
				// back to the same default title.
				xmlSerializer.text(folderTitles.get(tblUserApp.getwId(), DBFolder.FOLDER_DEFAULT));
				xmlSerializer.endTag(null, "label");

				xmlSerializer.endTag(null, "bookmark");

			}
			// Close the main tag
			xmlSerializer.endTag(null, "bookmarks");
			// End the document
			xmlSerializer.endDocument();
			// Flush the xml data into the StringWriter
			xmlSerializer.flush();
			// The whole document is built in memory first and written to the backup file with
			// one call.
			fileos.write(writer.toString().getBytes());

		} catch (FileNotFoundException e) {
			// Every error is printed and swallowed; the method returns normally whether or not the
			// file was written.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a backup written by writeFile into bookmarks and returns whatever was collected
	 * before any parse or I/O error; a missing file gives an empty list.
	 */
	public ArrayList<TblUserApp> getBackupBookmark(String fileName) {
		ArrayList<TblUserApp> bookmarks = new ArrayList<TblUserApp>();
		TblUserApp bookmark = null;
		DBFolder db = new DBFolder(context);
		try (InputStream inputStream = new FileInputStream(getFile(fileName))) {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser parser = factory.newPullParser();

			String text = null;

			// A null encoding lets the parser detect the encoding from the XML declaration.
			parser.setInput(inputStream, null);
			// The database must be open during parsing, because labels are resolved and folders
			// inserted as the end tags arrive; finally closes it.
			db.open();

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String tagname = parser.getName();

				switch (eventType) {

				case XmlPullParser.START_TAG:

					text = "";
					// Tag names match case-insensitively, so Bookmark or BOOKMARK also starts a
					// new record.
					if (tagname.equalsIgnoreCase("bookmark")) {
						bookmark = new TblUserApp();
					}

					break;
				case XmlPullParser.TEXT:

					// Keeps the latest text; the next title, url or label end tag assigns it to
					// the current bookmark. Each start tag clears it, so an empty element gives "".
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:

					if (tagname.equalsIgnoreCase("bookmark")) {
						bookmarks.add(bookmark);
					} else if (tagname.equalsIgnoreCase("title")) {
						bookmark.setTitle(text);
					} else if (tagname.equalsIgnoreCase("url")) {
						bookmark.setMobileLink(text);
					} else if (tagname.equalsIgnoreCase("label")) {
						// isExistFolder gives 0 for the default title, the stored id for a known
						// title, or -1. For -1, a folder is built from the title with SYNC_NOT,
						// CHANGE_NOT and 0 and inserted, and its row id becomes the bookmark's
						// folder. Example: a Work label missing from the table is created once,
						// and later bookmarks labelled Work find that row.
						int id = db.isExistFolder(text);
						if (id != -1) {
							bookmark.setwId(id);
						} else {
							bookmark.setwId((int) db.insert(new TblFolder(text, TblFolder.SYNC_NOT, TblFolder.CHANGE_NOT, 0)));
						}
					}
					break;
				}

				eventType = parser.next();

			}

		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			db.close();
		}
		return bookmarks;
	}

}
