/*
 * Scan tab screen whose whole content is a TextView with a fixed label, built in code; no layout
 * resource is inflated.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mivotec.istrooprecognize.BaseActivity;

public class RecoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("扫一扫");
        setContentView(textView);
    }
}
