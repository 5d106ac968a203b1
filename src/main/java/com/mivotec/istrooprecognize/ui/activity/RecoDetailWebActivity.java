/*
 * Shows a recognition result page in a WebView from the url extra and lets the user open the
 * emergency contacts screen. On creation it also asks MainActivity to show its SOS panel.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivotec.istrooprecognize.BaseActivity;
import com.mivotec.istrooprecognize.R;

/**
 * 识别结果详情页，显示时可发送SOS
 */
public class RecoDetailWebActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reco_detail_web);
        WebView webView = findViewById(R.id.reco_detail_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(R.id.reco_detail_user_model).setOnClickListener(this);
        MainActivity.showSOSView();
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, UserModelActivity.class));
    }
}
