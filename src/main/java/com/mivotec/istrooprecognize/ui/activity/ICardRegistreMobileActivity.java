/*
 * Runs a phone-number flow in one of two modes: password reset when the "mobile_findpwd" extra
 * equals "找回密码", and registration otherwise. Tapping the get-code button validates the number, and
 * checkPhoneCode asks the server for an SMS code on a worker thread. Tapping confirm calls
 * doubleCheckCode to validate that code with the server, and only after that do RegistreHandler
 * and registerOrResetPassword check the password and send the reset or registration request.
 * Worker threads never touch views; they post Message codes to RegistreHandler, which updates the
 * UI on the main thread. The fields mobile, mobile_findpwd and timer are shared between the click
 * handlers, the workers and the handler.
 */
package com.mivotec.istrooprecognize.ui.activity;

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

public class ICardRegistreMobileActivity extends BaseActivity implements
        View.OnClickListener {
    protected static final String TAG = "ICardRegistreMobileActivity";
    /**
     * Message.what codes that the worker threads post to RegistreHandler; they must stay distinct
     * from each other and from POST_SHOW_TIMER (100), because the handler switches on all of them
     * together.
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
    private TextView icard_register_mobile1_next;
    private EditText icard_register_mobile_pwd;
    private EditText icard_register_mobile;
    private EditText icard_register_mobile_sms_et;

    /**
     * Holds the "data" field of a successful send-code response; it is written from the worker
     * thread in checkPhoneCode.
     */
    private String code;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread, so handleMessage may update views.
     */
    private RegistreHandler handler = new RegistreHandler();
    /**
     * Trimmed phone number, overwritten on each button tap before a request starts; checkPhoneCode
     * and doubleCheckCode read this field from their worker threads.
     */
    private String mobile;
    /**
     * The SMS code the server has accepted, stored in ICARD_MOBILE_SUCCESS just before it is
     * passed to registerOrResetPassword.
     */
    private String mobile_code;
    /**
     * Mode selector compared against "找回密码" in init, checkPhoneCode and registerOrResetPassword;
     * it stays null when the intent has no extras, and "找回密码".equals(null) is false, so that case
     * takes the registration path.
     */
    private String mobile_findpwd;
    // 设置一个标志
    private int page_number;
    /**
     * Shared client from Okhttps.getInstance(), assigned in init and used by every worker thread.
     */
    private Okhttps okhttps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run after setContentView, because its findViewById calls need the inflated
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icard_register_mobile);
        init();
    }

    /**
     * 拦截返回键，intent回传
     */
    @Override
    public void onBackPressed() {
        // Sends back "login_return"="finish" with RESULT_OK, the same result the back button in
        // onClick returns, so the caller sees one outcome for both ways of leaving;
        // super.onBackPressed is not called because finish does the closing.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("login_return", "finish");
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued message, including the pending one-second countdown tick, so no tick
        // or result is handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the mode extras and wires up the views. Both branches hide the protocol row and differ
     * only in the title text and the password hint.
     */
    public void init() {
        okhttps = Okhttps.getInstance();
        // 获取标题名称
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The default is used when the key is missing, and that default does not equal "找回密码",
            // so the screen opens in registration mode.
            mobile_findpwd = bundle.getString("mobile_findpwd", "一键救援");
            page_number = bundle.getInt("page_number");
        }
        icard_register_mobile1_next =  findViewById(R.id.icard_register_mobile1_next);
        icard_register_mobile1_next.setOnClickListener(this);
        findViewById(R.id.rl_back_button).setOnClickListener(this);
        icard_register_mobile_sms_et =findViewById(R.id.icard_register_mobile_sms_et);
        icard_register_mobile_pwd =  findViewById(R.id.icard_register_mobile_pwd);
        icard_register_mobile =  findViewById(R.id.icard_register_mobile);
        TextView icard_register_mobile_findpwd =  findViewById(R.id.icard_register_mobile_findpwd);
        RelativeLayout icard_register_mobile_protocol =  findViewById(R.id.icard_register_mobile_protocol);
        icard_register_mobile.setCursorVisible(true);
        if ("找回密码".equals(mobile_findpwd)) {
            icard_register_mobile_protocol.setVisibility(View.INVISIBLE);
            icard_register_mobile_findpwd.setText("忘记密码");
            icard_register_mobile_pwd.setHint("请重设密码");
        } else {
            icard_register_mobile_protocol.setVisibility(View.INVISIBLE);
            icard_register_mobile_findpwd.setText("手机注册");
            icard_register_mobile_pwd.setHint("请设置密码");
        }
        findViewById(R.id.icard_login_bt_ok).setOnClickListener(this);

    }

    /**
     * Both buttons first check that the trimmed number is non-empty and exactly 11 characters
     * long. Only the length is checked, and trim strips only the ends: "13800138000" passes, while
     * the 10-character "1380013800" shows the invalid-number toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_button:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("login_return", "finish");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.icard_register_mobile1_next: // 获取验证码按钮
                // Re-read on every tap, so a number edited after a code was sent is the one that
                // gets validated.
                mobile = icard_register_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, getResources().getString(R.string.icard_register_mobile_shuru), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobile.length() != 11) {
                    Toast.makeText(this, getResources().getString(R.string.icard_register_mobile_error_wuxiao), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs only after both local checks pass; the network check happens inside
                // checkPhoneCode.
                checkPhoneCode();
                break;
            case R.id.icard_login_bt_ok:// 注册按钮
                mobile = icard_register_mobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, getResources().getString(R.string.icard_register_mobile_shuru), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobile.length() != 11) {
                    Toast.makeText(this, getResources().getString(R.string.icard_register_mobile_error_wuxiao), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The SMS code is not checked locally, so an empty one goes to the server and
                // fails there. The password is checked only after the server accepts the code.
                String smsCode = icard_register_mobile_sms_et.getText().toString().trim();
                doubleCheckCode(smsCode);
                break;
            default:
                break;
        }

    }

    /**
     * Countdown tick code for RegistreHandler, kept apart from the result codes 1 to 12.
     */
    public static final int POST_SHOW_TIMER = 100;
    /**
     * Seconds left before the get-code button is enabled again; the handler resets it to 60 when
     * it reaches 0.
     */
    private int timer = 60;

    //发送验证码计时处理
    private void postShowTimer() {
        // Posts a single tick one second later. Each tick that leaves time remaining posts the
        // next one, so ticks form a chain rather than a repeating timer.
        handler.sendEmptyMessageDelayed(POST_SHOW_TIMER, 1000);
    }

    /***
     * get发送验证码
     */

    public void checkPhoneCode() {
        // The connectivity check and toast run on the caller's UI thread. The request itself runs
        // on a new thread, and its outcome is always reported as a REGISTER_SEND_* message.
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(activity,"未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
        } else {
            new Thread() {
                public void run() {
                    try {
                        String codeResult;
                        // Reset mode asks the forgetPass endpoint for a code and registration asks
                        // mobileCodeSend; URLEncoder keeps characters in the number from breaking
                        // the query string.
                        if ("找回密码".equals(mobile_findpwd)) {
                            codeResult = okhttps.get("http://api.example/app/forgetPass/?mobile=" + URLEncoder.encode(mobile, "UTF-8"), ICardRegistreMobileActivity.this);
                        } else {
                            codeResult = okhttps.get("http://api.example/app/mobileCodeSend/?mobile=" + URLEncoder.encode(mobile, "UTF-8"), ICardRegistreMobileActivity.this);
                        }
                        // Logs only whether a body arrived, not the body itself.
                        Log.e("whh1218", "get验证码=>" + (TextUtils.isEmpty(codeResult) ? "empty" : "received"));
                        if (!TextUtils.isEmpty(codeResult)) {
                            JSONObject jsonObject = new JSONObject(codeResult);
                            // A body without a boolean "success" key throws JSONException and is
                            // reported through the catch as REGISTER_SEND_FAIL.
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                code = jsonObject.getString("data");
                                Message msg = Message.obtain();
                                msg.what = REGISTER_SEND_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                String data = jsonObject.getString("message");
                                Message msg = Message.obtain();
                                msg.what = REGISTER_SEND_FAIL;
                                // The server message rides along in obj, but the handler shows a
                                // fixed resource string for this code and ignores obj.
                                msg.obj = data;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // 服务器数据错误
                            Message msg = Message.obtain();
                            msg.what = REGISTER_SEND_FAIL;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        // Network and parse failures end the same way as a server refusal, so the
                        // user sees one failure toast for all of them.
                        handler.sendEmptyMessage(REGISTER_SEND_FAIL);
                    }
                }

            }.start();
        }
    }


    /**
     * 判断验证码，成功后再重设密码，或者注册并登录
     */
    private void doubleCheckCode(final String smsCode) {
        // Asks the validatecode endpoint whether smsCode matches the number. On success, smsCode
        // travels in msg.obj so the handler can pass the accepted code on; failures are reported
        // as ICARD_MOBILE_FAIL or MOBILE_REG_FAIL.
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(activity,"未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
        } else {
            new Thread() {
                public void run() {
                    try {
                        // Both values are URL-encoded separately, so an empty smsCode still yields
                        // a well-formed query.
                        String regResult = okhttps.get("http://api.example/app/validatecode/?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&code=" + URLEncoder.encode(smsCode, "UTF-8"), ICardRegistreMobileActivity.this);
                        Log.e("whh1218", "check验证码=>" + regResult);
                        if (!TextUtils.isEmpty(regResult)) {
                            JSONObject jsonObject = new JSONObject(regResult);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                //验证通过,进行注册登录或重设密码操作
                                Message msg = Message.obtain();
                                msg.what = ICARD_MOBILE_SUCCESS;
                                msg.obj = smsCode;
                                handler.sendMessage(msg);
                            } else {
                                //验证失败
                                String data = jsonObject.getString("message");
                                Message msg = Message.obtain();
                                msg.obj = data;
                                msg.what = ICARD_MOBILE_FAIL;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // An empty body or an exception reports MOBILE_REG_FAIL with a fixed
                            // text in obj, which the handler shows as it is.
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
     * 使用okhttps注册，重设密码
     */

    private void registerOrResetPassword(final String mobile, final String code, final String pwd) {
        // The parameters shadow the fields of the same names, so the request uses the values
        // captured on the main thread when the call was made. An empty body cannot be parsed as
        // JSON, so it ends in the JSONException branch and shows "json error".
        if (HttpTools.unNetworkConnected(this)) {
            Toast.makeText(activity,"未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
        } else {
            new Thread() {
                public void run() {
                    try {
                        if ("找回密码".equals(mobile_findpwd)) {
                            // Reset branch: on success, "data" is put in obj, but the handler
                            // shows a fixed success text and closes the screen.
                            String regResult = okhttps.get("http://api.example/app/resetPass/?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8"), ICardRegistreMobileActivity.this);
                            JSONObject jsonObject = new JSONObject(regResult);
                            boolean success = jsonObject.getBoolean("success");
                            if (success) {
                                String data = jsonObject.getString("data");
                                Message msg = Message.obtain();
                                msg.obj = data;
                                msg.what = MOBILE_RESET_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                String msgData = jsonObject.getString("message");
                                Message msg = Message.obtain();
                                msg.what = MOBILE_RESET_FAIL;
                                msg.obj = msgData;
                                handler.sendMessage(msg);
                            }
                        } else {
                            String regResult = okhttps.get("http://api.example/app/reg?mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8"), ICardRegistreMobileActivity.this);
                            Log.e("whh1218", "注册并登录=>" + (TextUtils.isEmpty(regResult) ? "empty" : "received"));
                            JSONObject jsonObject = new JSONObject(regResult);
                            boolean dataSuccess = jsonObject.getBoolean("success");
                            if (dataSuccess) {
                                // Registration success expects data.userinfo with uid, uname,
                                // avater and phone, plus data.token. Any missing key throws before
                                // MOBILE_REG_SUCCESS is posted and routes to
                                // MOBILE_REG_ERROR_JSON, and any user fields already set stay set.
                                JSONObject data = jsonObject.getJSONObject("data");

                                JSONObject userInfo = data.getJSONObject("userinfo");
                                // The user object is shared through MivotecConstants, so it is
                                // created only when absent; an existing instance is overwritten
                                // field by field.
                                if (MivotecConstants.user == null) {
                                    MivotecConstants.user = new User();
                                }
                                MivotecConstants.user.setUserInfoUid(userInfo.getString("uid"));
                                MivotecConstants.user.setUsername(userInfo.getString("uname"));
                                MivotecConstants.user.setAvater(userInfo.getString("avater"));
                                MivotecConstants.user.setMobile(userInfo.getString("phone"));
                                MivotecConstants.user.setToken(data.getString("token"));
                                // Called only after every field, including the token, has been set
                                // on the shared user.
                                User.loginUserInfo(ICardRegistreMobileActivity.this);

                                Message msg = Message.obtain();
                                msg.what = MOBILE_REG_SUCCESS;
                                handler.sendMessage(msg);
                            } else {
                                String msgData = jsonObject.getString("message");
                                Message msg = Message.obtain();
                                msg.what = MOBILE_REG_FAIL;
                                msg.obj = msgData;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = Message.obtain();
                        msg.what = MOBILE_REG_ERROR_JSON;
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        handler.obtainMessage(MOBILE_REG_FAIL, "请求失败,请稍后重试").sendToTarget();
                    }
                }

            }.start();
        }
    }

    /**
     * 处理验证码发送、验证、注册和重设密码的结果，更新界面
     */
    class RegistreHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Every case runs on the main thread, which is why the worker threads go through this
            // handler instead of touching views.
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER_SEND_SUCCESS:
                    Toast.makeText(
                            ICardRegistreMobileActivity.this,
                            "验证码发送成功",
                            Toast.LENGTH_SHORT).show();
                    // The button shows "60s" at once and stays disabled until the countdown
                    // reaches 0, so a second code cannot be requested while one is pending.
                    icard_register_mobile1_next.setText(timer + "s");
                    icard_register_mobile1_next.setGravity(Gravity.CENTER);
                    icard_register_mobile1_next.setEnabled(false);
                    postShowTimer();
                    break;
                case REGISTER_SEND_FAIL:
                    Toast.makeText(
                            ICardRegistreMobileActivity.this,
                            getResources().getString(R.string.icard_register_mobile_already),
                            Toast.LENGTH_SHORT).show();
                    break;
                case MOBILE_REG_SUCCESS:
                    Toast.makeText(ICardRegistreMobileActivity.this,
                            "手机号注册成功", Toast.LENGTH_SHORT).show();
                    // The global login flags are set before the result is returned, so the caller
                    // finds them already set when it reads "login_return"="success".
                    MivotecConstants.isLogin = true;
                    MivotecConstants.isMobile = true;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("login_return", "success");
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case MOBILE_REG_FAIL:
                    // obj is always a String here: either the server message or the fixed retry
                    // text.
                    String message = (String) msg.obj;
                    Toast.makeText(ICardRegistreMobileActivity.this,
                            message,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MOBILE_REG_ERROR_JSON:
                    Toast.makeText(ICardRegistreMobileActivity.this,
                            "json error", Toast.LENGTH_SHORT).show();
                    break;
                case MOBILE_RESET_SUCCESS:
                    Toast.makeText(ICardRegistreMobileActivity.this,
                            "密码重设成功", Toast.LENGTH_SHORT).show();
                    // No setResult is called on this path, so the caller receives RESULT_CANCELED
                    // even though the reset succeeded.
                    finish();
                    break;
                case MOBILE_RESET_FAIL:
                    String data = (String) msg.obj;
                    Toast.makeText(ICardRegistreMobileActivity.this,
                            data,
                            Toast.LENGTH_SHORT).show();
                    break;
                case ICARD_MOBILE_SUCCESS:
                    // 验证成功，记录验证通过的验证码
                    mobile_code = (String) msg.obj;
                    String pwd = icard_register_mobile_pwd.getText().toString().trim();
                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(
                                ICardRegistreMobileActivity.this,
                                getResources().getString(R.string.icard_login_password_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The rule itself lives in Utils.isPassword; whenever it rejects the password,
                    // no request is sent.
                    if (!Utils.isPassword(pwd)) {
                        Toast.makeText(
                                ICardRegistreMobileActivity.this,
                                "密码不能少于6位字符",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //放入正式注册，重设密码流程
                    registerOrResetPassword(mobile, mobile_code, pwd);
                    break;
                case ICARD_MOBILE_FAIL:
                    // 验证失败
                    Toast.makeText(
                            ICardRegistreMobileActivity.this,
                            getResources().getString(R.string.icard_register_mobile_reinput),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Worked example: after a send, timer is 60 and "60s" is shown. One second later
                // the first tick makes it 59 and shows "59s". The tick that takes it from 1 to 0
                // enables the button, shows the retry text and restores 60, so a full cycle is 60
                // ticks of about one second each.
                case POST_SHOW_TIMER:
                    timer--;

                    if (timer <= 0) {
                        icard_register_mobile1_next.setEnabled(true);
                        icard_register_mobile1_next.setText("重新获取");
                        timer = 60;
                    } else {
                        icard_register_mobile1_next.setEnabled(false);
                        icard_register_mobile1_next.setText(timer + "s");
                        postShowTimer();
                    }
                    icard_register_mobile1_next.setGravity(Gravity.CENTER);
                    break;
            }
        }

    }
}
