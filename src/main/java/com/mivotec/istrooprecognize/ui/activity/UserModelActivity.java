/*
 * Lets the user pick a role and fill in up to five contact name and phone pairs, loading what is
 * already saved from the server and posting the edited set back. onCreate starts a background
 * fetch of the role list, appends roles cached in preferences, and starts a background fetch of
 * the saved contacts. Worker threads write userModelList, chooseUserModel and mAddedUserModel,
 * then hand results to the main thread through the handler or runOnUiThread. On submit, onClick
 * checks the first contact and the chosen role, addLiaison posts the JSON from buildLiaisonParams,
 * and message 1 closes the screen.
 */
package com.mivotec.istrooprecognize.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mivotec.istrooprecognize.BaseActivity;
import com.mivotec.istrooprecognize.MivotecConstants;
import com.mivotec.istrooprecognize.R;
import com.mivotec.istrooprecognize.bean.AddedUserModel;
import com.mivotec.istrooprecognize.bean.UserModel;
import com.mivotec.istrooprecognize.utils.HttpTools;
import com.mivotec.istrooprecognize.utils.Okhttps;
import com.mivotec.istrooprecognize.utils.PreferencesUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModelActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserModelActivity";
    /**
     * Role sent as "identity" on submit; stays null until the user picks one in showMyIdentity or
     * getServerUser finds a role whose name equals the saved identity, and onClick refuses to
     * submit while it is null.
     */
    private UserModel chooseUserModel;
    /**
     * Roles offered in the picker, filled by getServerUserModel from the network and by
     * getUserModel from the preference cache.
     */
    private List<UserModel> userModelList = new ArrayList<>();
    private TextView mUserRole;

    private Okhttps okhttps = Okhttps.getInstance();
    /**
     * Saved contacts built on the getServerUser worker thread and read on the main thread when
     * message 2 arrives.
     */
    private AddedUserModel mAddedUserModel;

    /**
     * Main-thread receiver for worker results: what 1 means the upload succeeded, so it toasts and
     * closes the activity; what 2 means mAddedUserModel is ready to be shown in the form.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(UserModelActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 2:
                    setUserOnUiView(mAddedUserModel);
                    Log.e("TAGXZL", "mAddedUserModel:" + mAddedUserModel.identity);
                    break;
            }
        }
    };

    /**
     * Copies the server identity into the role label and the first five contact details into the
     * five name and phone field pairs in order; details past index 4 are ignored, and a null model
     * leaves the form untouched.
     */
    private void setUserOnUiView(AddedUserModel mAddedUserModel) {
        if (mAddedUserModel != null) {
            TextView userRole = findViewById(R.id.choose_user_role);
            userRole.setText(mAddedUserModel.identity);

            for (int i = 0; i < mAddedUserModel.usetDetailArrayList.size(); i++) {
                AddedUserModel.UserDetail userDetail = mAddedUserModel.usetDetailArrayList.get(i);
                if (i == 0) {
                    // The server id is stored as the name field's tag so getUserArray sends it
                    // back with the edited name and phone; a field with no tag is sent with an
                    // empty id.
                    findViewById(R.id.user_add1).setTag(userDetail.id);
                    ((EditText) findViewById(R.id.user_add1)).setText(userDetail.name);
                    ((EditText) findViewById(R.id.user_phone1)).setText(userDetail.phone);

                } else if (i == 1) {
                    findViewById(R.id.user_add2).setTag(userDetail.id);
                    ((EditText) findViewById(R.id.user_add2)).setText(userDetail.name);
                    ((EditText) findViewById(R.id.user_phone2)).setText(userDetail.phone);

                } else if (i == 2) {
                    findViewById(R.id.user_add3).setTag(userDetail.id);
                    ((EditText) findViewById(R.id.user_add3)).setText(userDetail.name);
                    ((EditText) findViewById(R.id.user_phone3)).setText(userDetail.phone);

                } else if (i == 3) {
                    findViewById(R.id.user_add4).setTag(userDetail.id);
                    ((EditText) findViewById(R.id.user_add4)).setText(userDetail.name);
                    ((EditText) findViewById(R.id.user_phone4)).setText(userDetail.phone);

                } else if (i == 4) {
                    findViewById(R.id.user_add5).setTag(userDetail.id);
                    ((EditText) findViewById(R.id.user_add5)).setText(userDetail.name);
                    ((EditText) findViewById(R.id.user_phone5)).setText(userDetail.phone);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_model_layout);
        mUserRole = findViewById(R.id.choose_user_role);
        findViewById(R.id.rl_back_button).setOnClickListener(this);
        findViewById(R.id.my_identity).setOnClickListener(this);
        findViewById(R.id.user_model_add_btn).setOnClickListener(this);
        // The role list must load before getServerUser's identity match can set chooseUserModel;
        // if it has not, the label still shows the identity but the user has to pick the role
        // again.
        getServerUserModel();
        getUserModel();
        getServerUser();
    }

    /**
     * Replaces userModelList with the server's role list, parsed from
     * {"data":[{"id":...,"name":...}]}; the network call and parsing run off the main thread, and
     * any failure is only printed.
     */
    private void getServerUserModel() {
        if (HttpTools.unNetworkConnected(UserModelActivity.this)) {
            Toast.makeText(activity, "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        }
        final String url = "http://api.example/pub/getmodel";
        new Thread() {
            @Override
            public void run() {
                try {
                    String str = okhttps.get(url, UserModelActivity.this);
                    Log.e("whh1219", "getmodel:" + str);
                    if (!TextUtils.isEmpty(str)) {
                        JSONObject jsonObject = new JSONObject(str);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Clearing first makes this response replace whatever the list holds at
                        // that moment instead of adding to it.
                        userModelList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserModel userModel = new UserModel();
                            JSONObject modelObject = jsonArray.getJSONObject(i);
                            userModel.id = modelObject.optString("id");
                            userModel.name = modelObject.optString("name");
                            userModelList.add(userModel);
                        }
                    } else {
                        Log.e("whh1218", "userModelData is null!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Fetches this user's saved contacts on a worker thread and passes them to the form through
     * handler message 2; a reply whose "success" is false shows a toast, while malformed JSON or
     * an IOException is only printed.
     */
    private void getServerUser() {
        if (HttpTools.unNetworkConnected(UserModelActivity.this)) {
            Toast.makeText(activity, "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        }
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The user id comes from MivotecConstants.user and is appended to the URL as
                    // the uid query parameter.
                    String json = okhttps.get("http://api.example/pub/getLiaison?uid=" + MivotecConstants.user.getUserInfoUid(), UserModelActivity.this);
                    Log.e("whh1219","getLiaison=>"+(TextUtils.isEmpty(json) ? "empty" : "received"));

                    // A null reply ends the thread without any message, so the form stays empty;
                    // an empty string would instead fail to parse and be caught below.
                    if (json == null) {
                        return;
                    }
                    try {
                        JSONObject root = new JSONObject(json);
                        if (root.optBoolean("success")) {
                            JSONObject data = root.getJSONObject("data");
                            if (data != null) {
                                mAddedUserModel = new AddedUserModel();
                                String identity = data.optString("identity");
                                // The reply gives the identity as a role name, so the role object
                                // is looked up by name; with no match chooseUserModel keeps its
                                // previous value.
                                for (int i = 0; i < userModelList.size(); i++) {
                                    if (userModelList.get(i).name.equals(identity)) {
                                        chooseUserModel = userModelList.get(i);
                                        break;
                                    }
                                }
                                mAddedUserModel.identity = identity;
                                // getJSONArray throws when "data" is missing, so the JSONException
                                // handler runs and message 2 is never sent.
                                JSONArray dataArray = data.getJSONArray("data");
                                if (dataArray != null) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject user = dataArray.getJSONObject(i);
                                        String id = user.getString("id");//联系人编号
                                        String name = user.getString("name");//填写的用户姓名
                                        String phone = user.getString("phone");//用户手机号码
                                        AddedUserModel.UserDetail userDetail = new AddedUserModel.UserDetail();
                                        userDetail.id = id;
                                        userDetail.name = name;
                                        userDetail.phone = phone;
                                        mAddedUserModel.usetDetailArrayList.add(userDetail);
                                    }
                                }
                                // The model is applied to views only through the handler, because
                                // views may be touched only on the main thread.
                                Message message = Message.obtain();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } else {
                            // Toasts must be shown on the UI thread
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserModelActivity.this, "获取联系人失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Reads the role list cached under the "getmodel" preference key, in the same {"data":[...]}
     * shape, and appends it to userModelList on the main thread; an empty or missing value only
     * logs, and bad JSON is printed.
     */
    private void getUserModel() {
        try {
            String userModelData = PreferencesUtils.getString(this, "getmodel");
            if (!TextUtils.isEmpty(userModelData)) {
                Log.e("whh1218", "userModelData=>" + userModelData);
                JSONObject jsonObject = new JSONObject(userModelData);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    UserModel userModel = new UserModel();
                    JSONObject modelObject = jsonArray.getJSONObject(i);
                    userModel.id = modelObject.optString("id");
                    userModel.name = modelObject.optString("name");
                    userModelList.add(userModel);
                }
            } else {
                Log.e("whh1218", "userModelData is null!");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addLiaison() {
        // Parameters are built here on the main thread because buildLiaisonParams reads the
        // EditText views, which the worker thread must not touch.
        final String params = buildLiaisonParams();
        Log.e("whh1219", "addLiaison=>" + (TextUtils.isEmpty(params) ? "empty" : "ready"));
        if (HttpTools.unNetworkConnected(UserModelActivity.this)) {
            Toast.makeText(activity, "未检测到网络,请连接网络后重试~", Toast.LENGTH_LONG).show();
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Sends the JSON string to the server; a null response ends the thread
                    // silently.
                    String response = okhttps.post("http://api.example/pub/addLiaison", params);
                    Log.e(TAG, "response:" + response);
                    if (response == null) {
                        return;
                    }
                    try {
                        JSONObject root = new JSONObject(response);
                        // Success is reported through message 1, so the success toast and finish
                        // run on the main thread.
                        if (root.optBoolean("success")) {
                            Message message = Message.obtain();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(UserModelActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Copied to a final local so the anonymous Runnable can show it as the
                        // toast text.
                        final String errorMessage = e.getMessage();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UserModelActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Builds the upload body, for example
     * {"uid":"u1","identity":"3","data":[{"id":"","name":"Li","phone":"12345678901"}]}; identity
     * carries the role id, although getServerUser matches the saved identity against role names.
     * An exception during building is printed, and whatever was put before it is still returned.
     */
    public String buildLiaisonParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("uid", MivotecConstants.user.getUserInfoUid());
            jsonObject.putOpt("identity", chooseUserModel.id);
            jsonObject.putOpt("data", getUserArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_button:
                finish();
                break;
            case R.id.my_identity:
                showMyIdentity();
                break;
            case R.id.user_model_add_btn:
                String user_add1 = ((EditText) findViewById(R.id.user_add1)).getText().toString().trim();
                String user_phone1 = ((EditText) findViewById(R.id.user_phone1)).getText().toString().trim();

                if (TextUtils.isEmpty(user_add1)) {
                    Toast.makeText(UserModelActivity.this, "请输入第一位联系人姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the length is checked, exactly 11 characters after trimming, so any
                // 11-character text passes.
                if (user_phone1.length() != 11) {
                    Toast.makeText(UserModelActivity.this, getResources().getString(R.string.icard_register_mobile_error_wuxiao), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Role is checked last, so a missing name or bad phone is reported before a
                // missing role.
                if (chooseUserModel == null) {
                    Toast.makeText(UserModelActivity.this, "请选择角色", Toast.LENGTH_SHORT).show();
                    return;
                }
                // All three checks passed, so chooseUserModel is non-null when buildLiaisonParams
                // reads its id.
                addLiaison();
                break;
        }
    }

    /**
     * Reads the five name and phone pairs into a JSON array. The first pair is required: when it
     * fails the same checks as onClick, a toast is shown and an empty array is returned. Pairs two
     * to five are added only when the name is non-empty and the phone is exactly 11 characters;
     * any other pair, such as one with a 10-character phone, is dropped without a message.
     */
    private JSONArray getUserArray() throws Exception {
        JSONArray adArray = new JSONArray();
        //第1位联系人
        String user_id1 = (String) findViewById(R.id.user_add1).getTag();
        String user_add1 = ((EditText) findViewById(R.id.user_add1)).getText().toString().trim();
        String user_phone1 = ((EditText) findViewById(R.id.user_phone1)).getText().toString().trim();

        if (TextUtils.isEmpty(user_add1)) {
            Toast.makeText(UserModelActivity.this, "请输入第一位联系人姓名", Toast.LENGTH_SHORT).show();
            return adArray;
        }
        if (user_phone1.length() != 11) {
            Toast.makeText(UserModelActivity.this, getResources().getString(R.string.icard_register_mobile_error_wuxiao), Toast.LENGTH_SHORT).show();
            return adArray;
        }

        JSONObject ad = new JSONObject();
        // A missing tag means the contact did not come from the server, so an empty id is sent in
        // its place.
        if (user_id1 == null) {
            user_id1 = "";
        }
        ad.putOpt("id", user_id1);//联系人编号
        ad.putOpt("name", user_add1);//填写的用户姓名
        ad.putOpt("phone", user_phone1);//用户手机号码
        adArray.put(ad);

        //第2位联系人
        String user_id2 = (String) findViewById(R.id.user_add2).getTag();
        String user_add2 = ((EditText) findViewById(R.id.user_add2)).getText().toString().trim();
        String user_phone2 = ((EditText) findViewById(R.id.user_phone2)).getText().toString().trim();

        // Both conditions must hold; a name with a blank phone is skipped just as an empty row is.
        if ((user_phone2.length() == 11) && !TextUtils.isEmpty(user_add2)) {
            JSONObject ad1 = new JSONObject();
            if (user_id2 == null) {
                user_id2 = "";
            }
            ad1.putOpt("id", user_id2);//联系人编号
            ad1.putOpt("name", user_add2);//填写的用户姓名
            ad1.putOpt("phone", user_phone2);//用户手机号码
            adArray.put(ad1);
        }

        //第3位联系人
        String user_id3 = (String) findViewById(R.id.user_add3).getTag();
        String user_add3 = ((EditText) findViewById(R.id.user_add3)).getText().toString().trim();
        String user_phone3 = ((EditText) findViewById(R.id.user_phone3)).getText().toString().trim();
        if ((user_phone3.length() == 11) && !TextUtils.isEmpty(user_add3)) {
            JSONObject ad2 = new JSONObject();
            if (user_id3 == null) {
                user_id3 = "";
            }
            ad2.putOpt("id", user_id3);//联系人编号
            ad2.putOpt("name", user_add3);//填写的用户姓名
            ad2.putOpt("phone", user_phone3);//用户手机号码
            adArray.put(ad2);
        }

        //第4位联系人
        String user_id4 = (String) findViewById(R.id.user_add4).getTag();
        String user_add4 = ((EditText) findViewById(R.id.user_add4)).getText().toString().trim();
        String user_phone4 = ((EditText) findViewById(R.id.user_phone4)).getText().toString().trim();
        if ((user_phone4.length() == 11) && !TextUtils.isEmpty(user_add4)) {
            JSONObject ad3 = new JSONObject();
            if (user_id4 == null) {
                user_id4 = "";
            }
            ad3.putOpt("id", user_id4);//联系人编号
            ad3.putOpt("name", user_add4);//填写的用户姓名
            ad3.putOpt("phone", user_phone4);//用户手机号码
            adArray.put(ad3);
        }

        //第5位联系人
        String user_id5 = (String) findViewById(R.id.user_add5).getTag();
        String user_add5 = ((EditText) findViewById(R.id.user_add5)).getText().toString().trim();
        String user_phone5 = ((EditText) findViewById(R.id.user_phone5)).getText().toString().trim();
        if ((user_phone5.length() == 11) && !TextUtils.isEmpty(user_add5)) {
            JSONObject ad4 = new JSONObject();
            if (user_id5 == null) {
                user_id5 = "";
            }
            ad4.putOpt("id", user_id5);//联系人编号
            ad4.putOpt("name", user_add5);//填写的用户姓名
            ad4.putOpt("phone", user_phone5);//用户手机号码
            adArray.put(ad4);
        }

        return adArray;
    }


    /**
     * Shows a list dialog of role names and stores the tapped role in chooseUserModel, updating
     * the label; with no roles loaded it shows a toast instead.
     */
    private void showMyIdentity() {
        if (userModelList.isEmpty()) {
            Toast.makeText(this, "没有角色", Toast.LENGTH_SHORT).show();
            return;
        }
        // The name array is built in userModelList order, so the dialog's "which" index selects
        // the matching entry in userModelList.
        final String[] array = new String[userModelList.size()];
        for (int i = 0; i < userModelList.size(); i++) {
            array[i] = userModelList.get(i).name;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this).setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseUserModel = userModelList.get(which);
                mUserRole.setText(chooseUserModel.name);
                Toast.makeText(UserModelActivity.this, array[which] + "角色", Toast.LENGTH_SHORT).show();
            }
        }).create();
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Activity's default back handling calls finish(), which is overridden below, so the
        // MainActivity calls normally run there.
        super.onBackPressed();
        // Guards against calling finish() a second time when the default handling already started
        // finishing the activity.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        MainActivity.hideSOSView();
        MainActivity.replaceTabOne(null,"");
    }
}
