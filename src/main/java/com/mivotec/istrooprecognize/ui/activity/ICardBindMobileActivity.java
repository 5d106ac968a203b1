/*
 * Links a mobile number to the account identified by oauthId through a three-step flow against a
 * remote API. First an SMS code is requested, then the typed code is checked by the server, and
 * finally the number, code and a new password are bound. Each network call runs on a new worker
 * thread and reports back only by posting a Message to RegistreHandler, which runs on the main
 * thread and updates the UI. The request button also drives a 60-second countdown through delayed
 * messages. The activity returns "login_return" in a RESULT_OK result: "finish" when the user
 * backs out and "success" once binding succeeds.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivotec.istrooprecognize.BaseActivity;
import com.mivotec.istrooprecognize.MivotecConstants;
import com.mivotec.istrooprecognize.R;
import com.mivotec.istrooprecognize.bean.User;
import com.mivotec.istrooprecognize.utils.HttpTools;
import com.mivotec.istrooprecognize.utils.Okhttps;
import com.mivotec.istrooprecognize.utils.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ICardBindMobileActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Message codes that worker threads post to RegistreHandler; they must stay distinct from each
     * other and from POST_SHOW_TIMER (100).
     */
    protected static final int REGISTER_SEND_SUCCESS = 1;
    protected static final int ICARD_REGISTER_MOBILE1 = 2;
    protected static final int REGISTER_SEND_FAIL = 3;
    protected static final int ICARD_MOBILE_SUCCESS = 4;
    protected static final int ICARD_MOBILE_FAIL = 5;
    protected static final int MOBILE_REG_SUCCESS = 8;
    protected static final int MOBILE_REG_FAIL = 9;
    protected static final int MOBILE_REG_ERROR_JSON = 10;
    protected static final int MOBILE_RESET_SUCCESS = 11;
    protected static final int MOBILE_RESET_FAIL = 12;
    protected static final String TAG = "ICardRegistreMobileActivity";
    /**
     * Written on the main thread from the input field before each worker thread is started; the
     * checkPhoneCode and doubleCheckCode threads read it when building their URLs.
     */
    private String mobile;
    /**
     * Holds the "data" value of a successful send response from checkPhoneCode.
     */
    private String code;
    /**
     * The SMS code the server has just accepted in doubleCheckCode, handed over through the
     * message object.
     */
    private String mobile_code;
    private EditText icard_register_mobile;
    private EditText icard_register_mobile_pwd;
    private EditText icard_register_mobile_sms_et;

    private int page_number;
    private Okhttps okhttps;
    /**
     * Created along with the activity on the main thread, so messages posted from worker threads
     * are handled on the UI thread.
     */
    private RegistreHandler handler = new RegistreHandler();
    /**
     * Seconds left before another SMS code may be requested; reset to 60 when the countdown ends.
     */
    private int timer = 60;
    public static final int POST_SHOW_TIMER = 100;
    private TextView icard_register_mobile1_next;
    private String mobile_findpwd;

    /**
     * Sent unencoded as the id parameter of the binding request.
     */
    private String oauthId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icard_bind_mobile);
        oauthId = getIntent().getStringExtra("oauthId");
        // With no extra, or an empty one, the id comes from the shared user object instead.
        if(TextUtils.isEmpty(oauthId)) {
            oauthId = MivotecConstants.user.getNewOauthId();
        }
        Log.i("whh1220", "getIntent oauthId=>" + oauthId);
        init();
    }

    /**
     * The system back key returns the same "finish" result as the on-screen back button, but
     * without calling MainActivity.replaceTabOne.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("login_return", "finish");
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void init() {
        // Shared client used by all three request threads.
        okhttps = Okhttps.getInstance();
        // 获取到上一个界面传递的参数
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The fallback string applies only when the key is absent from the bundle.
            mobile_findpwd = bundle.getString("mobile_findpwd", "一键救援");
            page_number = bundle.getInt("page_number");
        }

        icard_register_mobile1_next = findViewById(R.id.icard_register_mobile1_next);
        icard_register_mobile1_next.setOnClickListener(this);
        findViewById(R.id.rl_back_button).setOnClickListener(this);

        icard_register_mobile_sms_et = findViewById(R.id.icard_register_mobile_sms_et);
        icard_register_mobile_pwd = findViewById(R.id.icard_register_mobile_pwd);
        icard_register_mobile = findViewById(R.id.icard_register_mobile);
        TextView icard_register_mobile_findpwd = findViewById(R.id.icard_register_mobile_findpwd);
        RelativeLayout icard_register_mobile_protocol = findViewById(R.id.icard_register_mobile_protocol);
        // The shared layout is adapted for binding: the protocol row is hidden and the title and
        // password hint are replaced.
        icard_register_mobile.setCursorVisible(true);
        icard_register_mobile_protocol.setVisibility(View.INVISIBLE);
        icard_register_mobile_findpwd.setText("绑定手机");
        icard_register_mobile_pwd.setHint("请设置密码");
        findViewById(R.id.icard_login_bt_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_button:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("login_return", "finish");
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                // Only the on-screen back button switches MainActivity's tab before finishing.
                MainActivity.replaceTabOne(null, null);
                finish();
                break;
            case R.id.icard_register_mobile1_next:
                // Trimmed on each tap, so a number changed after sending the code is the one used
                // from then on.
                mobile = icard_register_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.icard_register_mobile_shuru), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // Only the length is tested here, so "1380013800" (10 chars) is rejected, while
                // any 11-character text is sent to the server.
                if (mobile.length() != 11) {
                    Toast.makeText(
                            this,
                            getResources()
                                    .getString(
                                            R.string.icard_register_mobile_error_wuxiao),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Starts the send request; the countdown begins only when the server reports
                    // success.
                    checkPhoneCode();
                }
                break;

            case R.id.icard_login_bt_ok:
                // The same number checks repeat here because the confirm button can be tapped
                // without first requesting a code.
                mobile = icard_register_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.icard_register_mobile_shuru), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                if (mobile.length() != 11) {
                    Toast.makeText(
                            this,
                            getResources()
                                    .getString(
                                            R.string.icard_register_mobile_error_wuxiao),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Passed on even when empty; the server's answer decides whether it is
                    // accepted.
                    String smsCode = icard_register_mobile_sms_et.getText().toString().trim();
                    doubleCheckCode(smsCode);

                }
                break;

            default:
                break;
        }

    }

    /**
     * Non-static inner handler: it reaches the activity's views and fields directly, so it works
     * only while the activity is alive.
     */
    class RegistreHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_SEND_SUCCESS:
                    Toast.makeText(ICardBindMobileActivity.this,
                            "验证码发送成功",
                            Toast.LENGTH_SHORT).show();
                    // Shows "60s" and disables the button so no second code can be requested
                    // during the countdown.
                    icard_register_mobile1_next.setText(timer + "s");
                    icard_register_mobile1_next.setGravity(Gravity.CENTER);
                    icard_register_mobile1_next.setEnabled(false);
                    // First tick arrives one second later through POST_SHOW_TIMER.
                    postShowTimer();

                    break;
                // Shows a fixed resource string; any server message carried in obj is not
                // displayed.
                case REGISTER_SEND_FAIL:
                    Toast.makeText(ICardBindMobileActivity.this,
                            getResources()
                                    .getString(R.string.icard_register_mobile_already),
                            Toast.LENGTH_SHORT).show();
                    break;
                case ICARD_MOBILE_SUCCESS:
                    // obj is the SMS code the server just validated.
                    mobile_code = (String) msg.obj;
                    String mobile_pwd = icard_register_mobile_pwd.getText().toString().trim();
                    // The password is checked only after the code is accepted, so a bad password
                    // means tapping confirm again, which re-validates the code.
                    if (TextUtils.isEmpty(mobile_pwd)) {
                        Toast.makeText(
                                ICardBindMobileActivity.this,
                                getResources()
                                        .getString(
                                                R.string.icard_login_password_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (!Utils.isPassword(mobile_pwd)) {
                        Toast.makeText(
                                ICardBindMobileActivity.this,
                                "密码不能少于6位字符",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Uses the current mobile field and the confirmed code, not the code field
                        // filled by the send response.
                        bindMobile(mobile, mobile_code, mobile_pwd);
                    }
                    break;

                case ICARD_MOBILE_FAIL:
                    Toast.makeText(ICardBindMobileActivity.this,
                            getResources()
                                    .getString(R.string.icard_register_mobile_reinput),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MOBILE_REG_SUCCESS:
                    Toast.makeText(ICardBindMobileActivity.this, "手机号绑定成功", Toast.LENGTH_SHORT).show();
                    // Refreshes the stored login data on the main thread and marks the session as
                    // logged in, with a mobile number and bound.
                    User.loginUserInfo(ICardBindMobileActivity.this);
                    MivotecConstants.isLogin = true;
                    MivotecConstants.isMobile = true;
                    MivotecConstants.isBind = true;
                    //绑定成功后关闭页面，并把结果返回给上一个页面
                    Intent intent1 = new Intent();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("login_return", "success");
                    intent1.putExtras(bundle1);
                    setResult(Activity.RESULT_OK, intent1);
                    finish();

                    break;
                case MOBILE_REG_FAIL:
                    // The server's "message", or a generic retry text for empty responses and I/O
                    // errors.
                    String message = (String) msg.obj;
                    Toast.makeText(ICardBindMobileActivity.this, message, Toast.LENGTH_SHORT).show();
                    break;
                case MOBILE_REG_ERROR_JSON:
                    Toast.makeText(ICardBindMobileActivity.this, "json error", Toast.LENGTH_SHORT).show();

                    break;
                // Finishes without setting a result, unlike the binding success path.
                case MOBILE_RESET_SUCCESS:
                    Toast.makeText(ICardBindMobileActivity.this, "密码重设成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MOBILE_RESET_FAIL:
                    String jsonMsg = (String) msg.obj;
                    Toast.makeText(ICardBindMobileActivity.this, jsonMsg, Toast.LENGTH_SHORT).show();
                    break;
                // Worked trace: after the send, timer is 60 and "60s" is shown; each tick
                // subtracts one, showing "59s" through "1s". The tick that reaches 0 re-enables
                // the button with the retry label, about 60 seconds after the send.
                case POST_SHOW_TIMER:
                    timer--;
                    if (timer <= 0) {
                        icard_register_mobile1_next.setEnabled(true);
                        icard_register_mobile1_next.setText("重新获取");
                        // Restored so the next successful send counts down from 60 again.
                        timer = 60;
                    } else {
                        icard_register_mobile1_next.setEnabled(false);
                        icard_register_mobile1_next.setText(timer
                                + "s");
                        // Schedules the next tick; the chain stops only when timer reaches 0 or
                        // onDestroy clears the queue.
                        postShowTimer();
                    }
                    icard_register_mobile1_next
                            .setGravity(Gravity.CENTER);
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and any queued results so they do not touch views after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private void postShowTimer() {
        // One tick per second drives the countdown in handleMessage.
        handler.sendEmptyMessageDelayed(POST_SHOW_TIMER, 1000);
    }

    /**
     * Asks the server to send an SMS code for binding; the outcome reaches the handler as
     * REGISTER_SEND_SUCCESS or REGISTER_SEND_FAIL.
     */
    public void checkPhoneCode() {
        // The connectivity check runs on the main thread, so the offline toast is shown directly
        // and no thread is started.
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(ICardBindMobileActivity.this,
                    "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        } else {
            new Thread() {

                public void run() {
                    try {
                        // Blocking request on the worker thread; the mobile number is URL-encoded
                        // as UTF-8 and type=binding selects the binding flow.
                        String regInfo = okhttps.get("http://api.example/app/mobileCodeSend/?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&type=binding", ICardBindMobileActivity.this);
                        // An empty response counts as a send failure.
                        if (TextUtils.isEmpty(regInfo)) {
                            Message message = Message.obtain();
                            message.what = REGISTER_SEND_FAIL;
                            handler.sendMessage(message);
                        } else {
                            JSONObject jsonObject = new JSONObject(regInfo);
                            // A missing "success" key throws JSONException and lands in the catch
                            // as a failure.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                // Written from the worker thread; the UI thread is told only
                                // through the message that follows.
                                code = jsonObject.getString("data");
                                Message message = Message.obtain();
                                message.what = REGISTER_SEND_SUCCESS;
                                handler.sendMessage(message);
                            } else {
                                String msg = jsonObject.getString("message");
                                Message message = Message.obtain();
                                message.what = REGISTER_SEND_FAIL;
                                message.obj = msg;
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // Parse and I/O errors end the same way as a refused send.
                        handler.sendEmptyMessage(REGISTER_SEND_FAIL);
                    }
                }

            }.start();
        }

    }

    /**
     * Asks the server to validate the typed SMS code for the current number; on success the code
     * is passed on to start binding.
     */
    private void doubleCheckCode(final String smsCode) {
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(ICardBindMobileActivity.this,
                    "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        } else {
            new Thread() {

                public void run() {
                    try {
                        // Both the number and the code are URL-encoded as UTF-8.
                        String regInfo = okhttps.get("http://api.example/app/validatecode/?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&code=" + URLEncoder.encode(smsCode, "UTF-8"), ICardBindMobileActivity.this);
                        if (!TextUtils.isEmpty(regInfo)) {
                            JSONObject jsonObject = new JSONObject(regInfo);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                Message message = Message.obtain();
                                message.what = ICARD_MOBILE_SUCCESS;
                                // The code travels in obj so the handler can pass it to
                                // bindMobile.
                                message.obj = smsCode;
                                handler.sendMessage(message);
                            } else {
                                String msg = jsonObject.getString("message");
                                Message message = Message.obtain();
                                message.obj = msg;
                                message.what = ICARD_MOBILE_FAIL;
                                handler.sendMessage(message);
                            }
                        } else {
                            // Empty responses and exceptions report MOBILE_REG_FAIL with a generic
                            // text instead of ICARD_MOBILE_FAIL.
                            handler.obtainMessage(MOBILE_REG_FAIL, "请求失败,请稍后重试").sendToTarget();
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        handler.obtainMessage(MOBILE_REG_FAIL, "请求失败,请稍后重试").sendToTarget();
                    }
                }

            }.start();
        }

    }

    /**
     * 用验证码和密码绑定手机号
     */
    private void bindMobile(final String mobile, final String code, final String password) {
        // Offline: shows a toast and starts no request, so the user can tap confirm again later.
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(ICardBindMobileActivity.this,
                    "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        } else {
            new Thread() {
                public void run() {
                    try {
                        Log.i("whh1220", "bindMobile oauthId=>" + oauthId);
                        Log.i("whh1220", "bindMobile url=>" + "http://api.example/app/binding/?id=" + oauthId + "&mobile=" + mobile + "&code=" + code);
                        // Mobile, code and password are URL-encoded as UTF-8; oauthId is appended
                        // as it is.
                        String regInfo = okhttps.get("http://api.example/app/binding/?id=" + oauthId + "&mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), ICardBindMobileActivity.this);
                        Log.i("whh1220", "bindMobile=>" + regInfo);
                        // An empty response body throws JSONException here, which ends in
                        // MOBILE_REG_ERROR_JSON.
                        JSONObject jsonObject = new JSONObject(regInfo);
                        boolean success = jsonObject.getBoolean("success");
                        if (success) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject userinfo = data.getJSONObject("userinfo");
                            // Creates the shared user if none exists so the fields below have a
                            // target.
                            if (MivotecConstants.user == null) {
                                MivotecConstants.user = new User();
                            }
                            // optString yields an empty string for any missing key, so absent
                            // userinfo fields overwrite the stored values with "".
                            MivotecConstants.user.setUserInfoUid(userinfo.optString("uid"));
                            MivotecConstants.user.setUsername(userinfo.optString("uname"));
                            MivotecConstants.user.setAvater(userinfo.optString("avater"));
                            MivotecConstants.user.setMobile(userinfo.optString("phone"));

                            // Persists the updated user on the worker thread; the handler calls
                            // User.loginUserInfo again on the main thread when MOBILE_REG_SUCCESS
                            // arrives.
                            User.loginUserInfo(ICardBindMobileActivity.this);
                            Message message = Message.obtain();
                            message.what = MOBILE_REG_SUCCESS;
                            handler.sendMessage(message);
                        } else {
                            // On a refused binding the server's message is shown as a toast and
                            // the activity stays open.
                            String message = jsonObject.getString("message");
                            Message msgObj = Message.obtain();
                            msgObj.what = MOBILE_REG_FAIL;
                            msgObj.obj = message;
                            handler.sendMessage(msgObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = MOBILE_REG_ERROR_JSON;
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.obtainMessage(MOBILE_REG_FAIL, "请求失败,请稍后重试").sendToTarget();
                    }
                }

            }.start();
        }

    }


}
