package com.norvevex.app.bookmark;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * First-use hint, opened once on the first start. A tap anywhere closes it.
 */
public class TooltipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tpl_tooltip);
        findViewById(R.id.id_tooltip_hld).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
