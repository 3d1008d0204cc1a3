/*
 * Runs the app's settings screen: the tpl_app_setting preferences are loaded straight into the
 * activity below Honeycomb, or into MyPreferenceFragment on newer platforms, and both paths attach
 * the same click handlers. Those handlers back up the folder-0 bookmarks with FileBackUp, restore
 * a chosen backup file through MainActivity, delete the backups, open HistoryActivity to import an
 * HTML file, and export every bookmark as an HTML page on external storage. A preference listener,
 * registered in onCreate and removed in onDestroy, sends a changed recovery email to the server in
 * a background task, but only after the recovery-email preference was clicked.
 */
package com.norvevex.app.bookmark;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.widget.TextView;
import android.widget.Toast;

import com.norvevex.app.bookmark.backup.FileBackUp;
import com.norvevex.app.bookmark.db.DBFolder;
import com.norvevex.app.bookmark.db.DBUserApps;
import com.norvevex.app.bookmark.net.NetData;
import com.norvevex.app.bookmark.table.TblUserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppSettingActivity extends PreferenceActivity {

    /**
     * Set in onCreate and read by the static fragment, the shared click listener code and the
     * background task for dialogs, toasts and finish(), so it always refers to the most recently
     * created instance.
     */
    static AppSettingActivity context;
    /**
     * Gate for spChanged: set by clickListner and cleared right after one update is started, so a
     * later change to recover_email, such as the remove() in onPostExecute, does not start another
     * server call.
     */
    static boolean updateRecover = false;

    /**
     * Shared by both setup paths; it only arms updateRecover so that the next recover_email change
     * is sent to the server.
     */
    static OnPreferenceClickListener clickListner = new OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            updateRecover = true;
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the fragment is created, so its onCreate already finds the static
        // context set.
        context = this;
        super.onCreate(savedInstanceState);
        // PreferenceFragment needs API 11, so older platforms fall back to the activity's own
        // preference methods in initPrefrenceLowerVersion.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            initPrefrenceLowerVersion(this);
        } else {
            // Display the fragment as the main content.
            getFragmentManager().beginTransaction().replace(android.R.id.content,
                    new MyPreferenceFragment()).commit();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // spChanged is a field, so the listener object stays reachable while the activity lives,
        // and the same object is handed to unregister in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(spChanged);
        
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(spChanged);
        super.onDestroy();
    }

    /**
     * Pre-Honeycomb setup that mirrors MyPreferenceFragment.onCreate handler by handler, so a
     * change to one path must be repeated in the other. The context parameter hides the static
     * field; both are this activity here.
     */
    public void initPrefrenceLowerVersion(final Context context) {
        addPreferencesFromResource(R.layout.tpl_app_setting);
        Preference backup = findPreference("bk_backup");
        backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                FileBackUp bk = new FileBackUp(context);
                // Backs up the list that MainActivity.getUserAppsByFolder returns for folder
                // argument 0, then toasts success without checking the write.
                bk.writeFile(MainActivity.getUserAppsByFolder(context, 0));
                Toast.makeText(context, "Successfully Saved", Toast.LENGTH_LONG).show();
                return true;
            }
        });

        Preference restore = findPreference("bk_restore");
        restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                final FileBackUp bk = new FileBackUp(context);
                final String[] lst = bk.getFileList();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // With no backup files the dialog gets only a message and Cancel, so no Restore
                // button exists to index the empty array.
                if (lst.length != 0) {
                    // Item 0 starts checked and no item listener is set; the choice is read from
                    // the ListView when Restore is pressed.
                    builder.setSingleChoiceItems(lst, 0, null);
                    builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Reads the checked row from the dialog's list after dismissing it;
                            // because item 0 starts checked, pressing Restore without touching the
                            // list restores lst[0].
                            int selectedPosition = ((AlertDialog) dialog).getListView()
                                    .getCheckedItemPosition();
                            String fileName = lst[selectedPosition];
                            MainActivity.restoreBookarks(context, bk.getBackupBookmark(fileName));
                            // Closes the settings screen once the restore has been handed to
                            // MainActivity.
                            finish();
                        }
                    });
                } else {
                    TextView v = new TextView(context);
                    v.setText("No backup available");
                    builder.setView(v);
                }
                builder.setTitle("Select File");
                builder.setNegativeButton("Cancel", null);
                builder.show();
                return true;
            }
        });

        Preference bkClear = findPreference("bk_clear");
        bkClear.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FileBackUp bk = new FileBackUp(context);
                bk.clear();
                Toast.makeText(context, "Successfully cleared all files", Toast.LENGTH_SHORT)
                        .show();
                return true;
            }
        });

        Preference bk_import = findPreference("bk_import");
        bk_import.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Import opens HistoryActivity with type "html", which starts a file chooser and
                // lists the links of the picked file.
                Intent i = new Intent(context, HistoryActivity.class);
                i.putExtra("type", "html");
                startActivity(i);
                return true;
            }
        });

        Preference bk_export = findPreference("bk_export");
        bk_export.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                export(context);
                return true;
            }
        });

        Preference editPref = findPreference("recover_email");
        editPref.setOnPreferenceClickListener(clickListner);
        // Without a stored userId the recovery-email entry is removed from syn_pref_category,
        // since the server update sends that userId.
        if (MainActivity.preferences.getString("userId", "").equals("")) {
            PreferenceCategory category = (PreferenceCategory) findPreference("syn_pref_category");
            category.removePreference(editPref);
        }
    }

    @Override
    public void onBackPressed() {
        // Flags MainActivity to reload and copies setting_app_order (default "`id` desc") into
        // MainActivity.order before closing.
        MainActivity.IS_DATA_CHANGED = true;
        MainActivity.order = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("setting_app_order", "`id` desc");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code RESULT_OK for request 10 only logs the returned path.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Log.e("result", data.getStringExtra("path"));
            }
        }
    }

    /**
     * Writes all rows of DBUserApps.getAllApps as a numbered HTML list into bookmarkAppExported on
     * external storage, one file per export named with the pattern MMM-dd-yyyy-HH-mm-ss; two
     * exports in the same second share a name, and the second overwrites the first. Any exception
     * is only printed, so the user then sees no toast at all; only an unmounted card gets the
     * failure message.
     */
    public static void export(Context context) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File backupDir = new File(Environment.getExternalStorageDirectory(),
                        "bookmarkAppExported");
                if (!backupDir.exists()) {
                    backupDir.mkdirs();
                }
                FileOutputStream fOut = new FileOutputStream(backupDir
                        + "/"
                        + new SimpleDateFormat("MMM-dd-yyyy-HH-mm-ss").format(new Date())
                        + ".html");
                OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
                DBUserApps du = new DBUserApps(context);
                du.open();
                ArrayList<TblUserApp> lst = du.getAllApps();
                du.close();
                StringBuffer b = new StringBuffer();
                DBFolder db = new DBFolder(context);
                db.open();
                // Folder titles keyed by folder id; a bookmark whose getwId has no entry is
                // labelled "All Bookmarks", the same default HistoryActivity.getHTMLbookmarks uses
                // for a missing data-label, so an export can be imported again.
                SparseArray<String> s = db.getFolderIdTitleMap();
                db.close();
                b.append("<html><head><title>Bookmark App</title></head><body><h1>Exported Bookmarks from Bookmark App</h1><ol>");
                for (TblUserApp ap : lst) {
                    // String.valueOf turns a null field into the text "null", and htmlEncode
                    // escapes &, <, >, ' and " so a link or title with quotes stays inside its
                    // single-quoted attribute.
                    b.append("<li><a href='" + TextUtils.htmlEncode(String.valueOf(ap.getMobileLink()))
                            + "' data-label='" + TextUtils.htmlEncode(String.valueOf(s.get(ap.getwId(), "All Bookmarks")))
                            + "'>" + TextUtils.htmlEncode(String.valueOf(ap.getTitle())) + "</a></li>");
                }
                b.append("</ol></body></html>");
                myOutWriter.append(b.toString());
                // The writer is closed first so its buffered text is flushed to fOut before the
                // stream is closed.
                myOutWriter.close();
                fOut.close();
                Toast.makeText(context, "Successfully Exported To SD card", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(context, "Could not access SD card", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts only to recover_email, and only while updateRecover is set; clearing the flag after
     * the call means one click allows one update.
     */
    OnSharedPreferenceChangeListener spChanged = new OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("recover_email")) {
                if (updateRecover) {
                    updateRecoverEmail(sharedPreferences.getString("recover_email", ""));
                    updateRecover = false;
                }
            }
        }
    };

    /**
     * Takes userId and email as urls[0] and urls[1] and calls NetData.updateRecoverEmail off the
     * main thread. A null reply shows a failure toast and keeps the screen open; any other reply
     * closes it, with "1" meaning updated and "-1" meaning the email is already in use.
     */
    private class dobackgroundUpdateEmail extends AsyncTask<String, Void, String> {
        ProgressDialog pDialog;

        @Override
        protected String doInBackground(String... urls) {
            return NetData.updateRecoverEmail(urls[0], urls[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            // Trimmed so a reply padded with whitespace or a newline still matches "1" or "-1".
            String s = result == null ? null : result.trim();
            if (s == null) {
                Toast.makeText(context, "Could not update", Toast.LENGTH_SHORT).show();
            } else {
                if (s.equals("1")) {
                    Toast.makeText(context, "Updated successfully", Toast.LENGTH_LONG).show();
                } else if (s.equals("-1")) {
                    // Drops the rejected email from MainActivity.preferences; updateRecover is
                    // already false, so spChanged starts no request for this change.
                    MainActivity.preferences.edit().remove("recover_email").commit();
                    Toast.makeText(context, "EmailId already exist", Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the static context, the activity that started the task, before
            // doInBackground runs.
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Updating ...");
            pDialog.show();
        }
    }

    /**
     * Static, as the framework needs to recreate fragments; it reaches the activity only through
     * the static context field, not through its own enclosing instance.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.layout.tpl_app_setting);

            Preference backup = findPreference("bk_backup");
            backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileBackUp bk = new FileBackUp(context);
                    bk.writeFile(MainActivity.getUserAppsByFolder(context, 0));
                    Toast.makeText(context, "Successfully Saved", Toast.LENGTH_LONG).show();
                    return true;
                }
            });

            Preference restore = findPreference("bk_restore");
            restore.setOnPreferenceClickListener(new OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final FileBackUp bk = new FileBackUp(context);
                    final String[] lst = bk.getFileList();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    if (lst.length != 0) {
                        builder.setSingleChoiceItems(lst, 0, null);
                        builder.setPositiveButton("Restore", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                int selectedPosition = ((AlertDialog) dialog).getListView()
                                        .getCheckedItemPosition();
                                String fileName = lst[selectedPosition];
                                MainActivity.restoreBookarks(context,
                                        bk.getBackupBookmark(fileName));
                                // The fragment has no finish() of its own, so the hosting activity
                                // is closed through the static context.
                                context.finish();
                            }
                        });
                    } else {
                        TextView v = new TextView(context);
                        v.setText("No backup available");
                        builder.setView(v);

                    }
                    builder.setTitle("Select File");
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                    return true;
                }
            });

            Preference bkClear = findPreference("bk_clear");
            bkClear.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FileBackUp bk = new FileBackUp(context);
                    bk.clear();
                    Toast.makeText(context, "Successfully cleared all files", Toast.LENGTH_SHORT)
                            .show();
                    return true;

                }
            });

            Preference bk_import = findPreference("bk_import");
            bk_import.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(context, HistoryActivity.class);
                    i.putExtra("type", "html");
                    // Started through the fragment's own startActivity, with the activity as the
                    // Intent's context.
                    startActivity(i);
                    return true;
                }
            });

            Preference bk_export = findPreference("bk_export");
            bk_export.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    export(context);
                    return true;
                }
            });

            Preference editPref = findPreference("recover_email");
            editPref.setOnPreferenceClickListener(clickListner);
            if (MainActivity.preferences.getString("userId", "").equals("")) {
                PreferenceCategory category = (PreferenceCategory) findPreference("syn_pref_category");
                category.removePreference(editPref);
            }
        }
    }

    /**
     * An empty value, such as a cleared preference, does nothing; a value that fails
     * Patterns.EMAIL_ADDRESS, e.g. "user@", only toasts. A valid one is sent with the stored
     * userId, defaulting to "".
     */
    private void updateRecoverEmail(String recover_email) {
        if (!recover_email.equals("")) {
            if (Patterns.EMAIL_ADDRESS.matcher(recover_email).matches()) {
                new dobackgroundUpdateEmail().execute(MainActivity.preferences.getString("userId",
                        ""), recover_email);
            } else {
                Toast.makeText(context, "Enter valid email id", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
