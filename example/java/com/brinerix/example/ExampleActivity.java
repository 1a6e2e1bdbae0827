package com.brinerix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The example app's one screen: a column the ads are put in.
 */
public class ExampleActivity extends Activity {

    private LinearLayout column;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        setContentView(column);
    }

    /**
     * A new container for one ad, added to the screen.
     */
    public FrameLayout addAdContainer() {
        FrameLayout container = new FrameLayout(this);
        column.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return container;
    }
}
