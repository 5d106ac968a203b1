/*
 * Shows the profile tab with update, privacy and login/logout entries, and makes the back key end
 * the whole process only on a second press within 3 seconds. The exit entry clears the user
 * through User.exitUser and opens the login screen; onResume relabels it from the current login
 * state.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivotec.istrooprecognize.BaseActivity;
import com.mivotec.istrooprecognize.MivotecConstants;
import com.mivotec.istrooprecognize.R;
import com.mivotec.istrooprecognize.bean.User;

public class MyActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvUpdate;
    private TextView mTvPrivacy;
    private TextView mTvExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initView();
    }

    private void initView() {
        mTvUpdate = findViewById(R.id.tv_app_udpate);
        mTvPrivacy = findViewById(R.id.tv_privacy);
        mTvExit = findViewById(R.id.btn_exit);
        setOnClick(this, mTvUpdate, mTvPrivacy, mTvExit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_app_udpate:
                appUpdate();
                break;
            case R.id.tv_privacy:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.btn_exit:
                // Both branches clear the user and open the login screen; only the logged-in
                // branch also resets the two static flags.
                if (MivotecConstants.isLogin) {
                    MivotecConstants.isLogin = false;
                    MivotecConstants.isMobile = false;
                    User.exitUser(this);
                    startActivity(new Intent(this, FastLoginActivity.class));
                } else {
                    User.exitUser(this);
                    startActivity(new Intent(this, FastLoginActivity.class));
                }
                break;
        }
    }

    private void appUpdate() {
        // Builds a store details URI from this app's package name and lets the user choose which
        // app handles it.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(Intent.createChooser(intent, "请选择"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MivotecConstants.isLogin) {
            // The label is refreshed on every resume, so returning from the login screen shows the
            // new state.
            mTvExit.setText("退出登录");
        } else {
            mTvExit.setText("登录");
        }
    }

    @Override
    public void onBackPressed() {
        confirmExitTip();
    }

    /**
     * Zero means no back press has been recorded yet.
     */
    private long mFirstClickBackTimeStamp;

    /**
     * E.g. back at t=0 stores the time and shows a hint; another at t=2500 (within 3000 ms)
     * finishes and kills the process, while one at t=4000 shows the hint again and restarts the
     * window from 4000.
     */
    public void confirmExitTip() {
        if (mFirstClickBackTimeStamp == 0) {//第一次
            mFirstClickBackTimeStamp = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            if ((System.currentTimeMillis() - mFirstClickBackTimeStamp) <= 3000) {
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                mFirstClickBackTimeStamp = System.currentTimeMillis();
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
