/*
 * Placeholder screen that builds a single TextView in code, with a fixed no-history message, and
 * uses it as the whole content.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mivotec.istrooprecognize.BaseActivity;

public class HistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("暂无历史记录");
        setContentView(textView);
    }
}
