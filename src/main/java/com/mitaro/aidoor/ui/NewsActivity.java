/*
 * Reuses ShoppingActivity's page, changing only its title and the list address it loads; the title
 * is set after super.onCreate has set the layout up.
 */
package com.mitaro.aidoor.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.mitaro.aidoor.R;
import com.mitaro.aidoor.utils.UtilConstants;

/**
 * 社区通知: the same page as 社区小店, on the news list.
 */
public class NewsActivity extends ShoppingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.pagetitle)).setText("社区通知");
    }

    @Override
    protected String pageUrl() {
        return UtilConstants.NEWSLIST_GET_URL;
    }
}
