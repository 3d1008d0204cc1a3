/*
 * Takes text shared by another app, cuts out the first http link and opens DialogAddBookmark
 * prefilled with it and the shared subject as title. A confirmed new bookmark is saved through
 * MainActivity.addUserApp and the activity closes; update callbacks do nothing.
 */
package com.norvevex.app.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.norvevex.app.bookmark.dialog.DialogAddBookmark;
import com.norvevex.app.bookmark.table.TblUserApp;
import com.norvevex.app.bookmark.table.TblWebsites;

public class MyActivity extends FragmentActivity implements DialogAddBookmark.iDialogAdd {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getAction() != null) {
            String url = intent.getStringExtra(Intent.EXTRA_TEXT);
            int sindex = url == null ? -1 : url.indexOf("http");
            if (sindex != -1) {
                url = url.substring(sindex).split(" ")[0];
            }
            String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            TblUserApp app = new TblUserApp();
            app.setTitle(title);
            app.setMobileLink(url);
            DialogAddBookmark.newInstance(app).show(getSupportFragmentManager(), "share");
        }
    }

    @Override
    public void onAddNewBookmark(TblWebsites app, boolean isFolderCreated) {
        MainActivity.addUserApp(this, app);
        finish();
    }

    @Override
    public void onUpdateBookmark(TblUserApp app, boolean isFolderCreated) {
    }
}
