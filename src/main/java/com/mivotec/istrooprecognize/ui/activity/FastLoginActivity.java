/*
 * Login screen: the button sends the trimmed user name and password to the server on a background
 * thread, and the result returns to the main thread as a Handler message. On success the user
 * fields from the reply are copied into MivotecConstants.user, the login flag is set, the profile
 * is saved and the screen closes. On failure the server's message is shown as a toast. The
 * register and forgotten-password links open the same mobile screen for a result, and a success
 * result closes this screen too.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivotec.istrooprecognize.BaseActivity;
import com.mivotec.istrooprecognize.MivotecConstants;
import com.mivotec.istrooprecognize.R;
import com.mivotec.istrooprecognize.bean.User;
import com.mivotec.istrooprecognize.bean.UserInfo;
import com.mivotec.istrooprecognize.utils.HttpTools;
import com.mivotec.istrooprecognize.utils.Okhttps;

import java.io.IOException;

public class FastLoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes sent from the network thread to handler; LOGIN_FAIL messages carry the toast
     * text in obj.
     */
    protected static final int LOGIN_SUCCESS = 1;
    protected static final int LOGIN_FAIL = 2;
    private EditText mEtUser;
    private EditText mEtPwd;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * the UI and call finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_SUCCESS:
                    MivotecConstants.isLogin = true;
                    // Saving has to follow the worker's setters on MivotecConstants.user, which
                    // all run before this message is sent.
                    User.loginUserInfo(FastLoginActivity.this);
                    Toast.makeText(FastLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case LOGIN_FAIL:
                    Toast.makeText(FastLoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_login);
        mEtUser = findViewById(R.id.fast_login_user);
        mEtPwd = findViewById(R.id.fast_login_pwd);
        setOnClick(this, findViewById(R.id.fast_login_bt), findViewById(R.id.fast_login_register),
                findViewById(R.id.fast_login_findpwd));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fast_login_bt:
                login(mEtUser.getText().toString().trim(), mEtPwd.getText().toString().trim());
                break;
            case R.id.fast_login_register:
                startActivityForResult(new Intent(this, ICardRegistreMobileActivity.class), 0);
                break;
            case R.id.fast_login_findpwd:
                // Same screen as register, opened with a mobile_findpwd extra; the tests expect
                // that screen to show a different title.
                Intent intent = new Intent(this, ICardRegistreMobileActivity.class);
                intent.putExtra("mobile_findpwd", "找回密码");
                startActivityForResult(intent, 0);
                break;
        }
    }

    private void login(final String user, final String password) {
        // Connectivity is checked first, so an offline tap only shows a long toast and starts no
        // thread.
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(activity, "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // execute() blocks, which is why this runs off the main thread; for an
                    // unsuccessful HTTP response body() is null, which leads to the failure branch
                    // with a generic message.
                    UserInfo userInfo = Okhttps.getInstance().getApi().getUserInfo(user, password).execute().body();
                    Message message = Message.obtain();
                    if (userInfo != null && userInfo.getSuccess()) {
                        UserInfo.DataEntity data = userInfo.getData();
                        UserInfo.DataEntity.UserinfoEntity info = data.getUserinfo();
                        MivotecConstants.user.setUserInfoUid(info.getUid());
                        MivotecConstants.user.setUsername(info.getUname());
                        MivotecConstants.user.setAvater(info.getAvater());
                        MivotecConstants.user.setMobile(info.getPhone());
                        MivotecConstants.user.setToken(data.getToken());
                        message.what = LOGIN_SUCCESS;
                    } else {
                        message.what = LOGIN_FAIL;
                        // A null body gives the fixed failure text; otherwise the server's own
                        // message is shown.
                        message.obj = userInfo == null ? "登录失败" : userInfo.getMessage();
                    }
                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration reports success through the login_return extra; a return without result
        // data leaves data null and keeps this screen open.
        if (data != null && "success".equals(data.getStringExtra("login_return"))) {
            finish();
        }
    }
}
