package com.norvevex.app.bookmark;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * The Help screen: a short text on how to use the app.
 */
public class HelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar_help);
        // The layout's toolbar is used only when the theme gives no action bar.
        if (getSupportActionBar() == null)
            setSupportActionBar(toolbar);
        else
            toolbar.setVisibility(View.GONE);
        getSupportActionBar().setTitle("Help");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
