/*
 * Robolectric tests for accounts that drive the real login, register, forgotten-password and
 * bind-mobile screens against a stub backend. Helpers type into fields and click, then poll with
 * waitFor, because the screens do their network work on background threads and report through
 * toasts or by finishing. Tests check both the shared MivotecConstants state and what was saved to
 * preferences, and they read verification codes from the stub through lastCode.
 */
package com.mivotec.istrooprecognize;

import static com.mivotec.istrooprecognize.TestSupport.loggedOut;
import static com.mivotec.istrooprecognize.TestSupport.registerAndLogin;
import static com.mivotec.istrooprecognize.TestSupport.text;
import static com.mivotec.istrooprecognize.TestSupport.type;
import static com.mivotec.istrooprecognize.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivotec.istrooprecognize.bean.AutoUpdataData;
import com.mivotec.istrooprecognize.bean.UserInfo;
import com.mivotec.istrooprecognize.ui.activity.FastLoginActivity;
import com.mivotec.istrooprecognize.ui.activity.ICardBindMobileActivity;
import com.mivotec.istrooprecognize.ui.activity.ICardRegistreMobileActivity;
import com.mivotec.istrooprecognize.utils.Okhttps;
import com.mivotec.istrooprecognize.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A new stub backend for each test, supplying verification codes and release data.
     */
    private Backend backend;
    private FastLoginActivity login;
    /**
     * Intent the login screen last started for a result, kept so a test can later deliver the
     * registration result back to it.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        // setup() takes the login activity through create, start and resume, so its views and
        // click listeners exist.
        login = Robolectric.buildActivity(FastLoginActivity.class).setup().get();
    }

    /** Opens the register or forgotten-password screen through the login screen's link. */
    private ICardRegistreMobileActivity open(int link) {
        login.findViewById(link).performClick();
        // Reads the intent the login screen actually launched rather than building one, so any
        // find-password extra is exactly what the link set.
        started = shadowOf(login).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ICardRegistreMobileActivity.class, started).setup().get();
    }

    private void sendCode(Activity screen, String mobile) throws Exception {
        type(screen, R.id.icard_register_mobile, mobile);
        screen.findViewById(R.id.icard_register_mobile1_next).performClick();
        // The send button's label turning into the 60s countdown marks that the code request has
        // returned.
        waitFor(() -> "60s".equals(text(screen, R.id.icard_register_mobile1_next)));
    }

    private void confirm(Activity screen, String code, String password) {
        type(screen, R.id.icard_register_mobile_sms_et, code);
        type(screen, R.id.icard_register_mobile_pwd, password);
        screen.findViewById(R.id.icard_login_bt_ok).performClick();
    }

    private void toastIs(String expected) throws Exception {
        // Polls because the toast comes from a message posted after a background request finishes.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void loginWith(String user, String password) {
        type(login, R.id.fast_login_user, user);
        type(login, R.id.fast_login_pwd, password);
        login.findViewById(R.id.fast_login_bt).performClick();
    }

    /**
     * A wrong password must leave the screen open and the login flag false; the right one must
     * finish the screen and store the uid and a token in preferences.
     */
    @Test
    public void loginRightFillsUserWrongShowsServerMessage() throws Exception {
        String uid = registerAndLogin(backend, "13800000002", "secret2");
        // Called after registering, so the assertions below see only what this screen's login
        // sets.
        loggedOut();
        loginWith("13800000002", "wrong22");
        toastIs("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertFalse(MivotecConstants.isLogin);

        loginWith("13800000002", "secret2");
        waitFor(login::isFinishing);
        assertTrue(MivotecConstants.isLogin);
        assertEquals(uid, MivotecConstants.user.getUserInfoUid());
        assertEquals(uid, PreferencesUtils.getString(login, "uid"));
        assertNotNull(PreferencesUtils.getString(login, "token"));
    }

    /**
     * Walks the register flow. The code is sent, the countdown goes from 60s to 59s after one
     * second and shows the retry label after sixty. Confirming then logs in and returns success to
     * the login screen.
     */
    @Test
    public void registerByMobileCountsDownLogsInAndClosesLogin() throws Exception {
        ICardRegistreMobileActivity reg = open(R.id.fast_login_register);
        assertEquals("手机注册", text(reg, R.id.icard_register_mobile_findpwd));
        sendCode(reg, "13800000001");
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        // idleFor advances the main looper's clock, running the countdown posts that fall due
        // within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", text(reg, R.id.icard_register_mobile1_next));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("重新获取", text(reg, R.id.icard_register_mobile1_next));
        assertTrue(reg.findViewById(R.id.icard_register_mobile1_next).isEnabled());

        confirm(reg, backend.lastCode("13800000001"), "secret1");
        waitFor(reg::isFinishing);
        assertTrue(MivotecConstants.isLogin);
        assertNotNull(MivotecConstants.user.getUserInfoUid());
        assertEquals(MivotecConstants.user.getUserInfoUid(), PreferencesUtils.getString(reg, "uid"));
        Intent result = shadowOf(reg).getResultIntent();
        assertEquals("success", result.getStringExtra("login_return"));

        // Feeds the register screen's result intent to the login screen's onActivityResult, whose
        // success extra makes it finish.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result);
        assertTrue(login.isFinishing());
    }

    /**
     * A reset confirmed by code replaces the old password, which is proven by logging in with the
     * new one.
     */
    @Test
    public void forgottenPasswordSetsANewOne() throws Exception {
        registerAndLogin(backend, "13800000003", "oldpass");
        loggedOut();
        ICardRegistreMobileActivity find = open(R.id.fast_login_findpwd);
        assertEquals("忘记密码", text(find, R.id.icard_register_mobile_findpwd));
        sendCode(find, "13800000003");
        confirm(find, backend.lastCode("13800000003"), "newpass");
        toastIs("密码重设成功");
        assertTrue(find.isFinishing());

        loginWith("13800000003", "newpass");
        waitFor(login::isFinishing);
    }

    /**
     * Binding a mobile with oauthId wx42 should log in the existing account for that mobile and
     * set isBind, and the server should then return wx42 as that user's first oauth entry.
     */
    @Test
    public void bindMobileLinksTheOauthIdToThatMobilesAccount() throws Exception {
        String uid = registerAndLogin(backend, "13800000004", "bindpass");
        loggedOut();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ICardBindMobileActivity.class)
                .putExtra("oauthId", "wx42");
        ICardBindMobileActivity bind = Robolectric.buildActivity(ICardBindMobileActivity.class, intent).setup().get();
        sendCode(bind, "13800000004");
        confirm(bind, backend.lastCode("13800000004"), "bindpass");
        toastIs("手机号绑定成功");
        assertTrue(bind.isFinishing());
        assertTrue(MivotecConstants.isBind);
        assertTrue(MivotecConstants.isLogin);
        assertEquals(uid, MivotecConstants.user.getUserInfoUid());

        // Queries the server directly to check that the binding was stored, not just reflected in
        // local state.
        UserInfo info = Okhttps.getInstance().getApi().getUserInfo("13800000004", "bindpass").execute().body();
        assertEquals("wx42", info.getData().getOauth().get(0).getOauth_id());
    }

    /**
     * Checks that the API parses the update endpoint into AutoUpdataData holding the version the
     * stub just published.
     */
    @Test
    public void updataDataIsTheNewestVersion() throws Exception {
        backend.release("2.3", "http://api.example/download/2.3.apk");
        AutoUpdataData data = Okhttps.getInstance().getApi().getUpdataData().execute().body();
        assertTrue(data.getSuccess());
        assertEquals("2.3", data.getData().getVersionName());
        assertEquals("http://api.example/download/2.3.apk", data.getData().getDownloadUrl());
    }

    /**
     * Checks the register screen's guards in order: empty mobile, a ten-digit mobile, an already
     * registered mobile, a wrong code, an empty password and a five-character password. None of
     * these may finish the screen or log in.
     */
    @Test
    public void registerScreenChecksMobileCodeAndPassword() throws Exception {
        registerAndLogin(backend, "13800000005", "secret5");
        loggedOut();
        ICardRegistreMobileActivity reg = open(R.id.fast_login_register);
        reg.findViewById(R.id.icard_register_mobile1_next).performClick();
        assertEquals(reg.getString(R.string.icard_register_mobile_shuru), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.icard_register_mobile, "1380000000");
        reg.findViewById(R.id.icard_login_bt_ok).performClick();
        assertEquals(reg.getString(R.string.icard_register_mobile_error_wuxiao), ShadowToast.getTextOfLatestToast());
        type(reg, R.id.icard_register_mobile, "13800000005");
        reg.findViewById(R.id.icard_register_mobile1_next).performClick();
        toastIs(reg.getString(R.string.icard_register_mobile_already));

        sendCode(reg, "13800000006");
        String code = backend.lastCode("13800000006");
        // Picks a code certain to differ from the real one: 000000, unless the real one is 000000.
        confirm(reg, code.equals("000000") ? "111111" : "000000", "secret6");
        toastIs(reg.getString(R.string.icard_register_mobile_reinput));
        confirm(reg, code, "");
        toastIs(reg.getString(R.string.icard_login_password_error));
        // Five characters are one short of the six-character minimum that the expected toast
        // states.
        confirm(reg, code, "12345");
        toastIs("密码不能少于6位字符");
        assertFalse(reg.isFinishing());
        assertFalse(MivotecConstants.isLogin);
    }
}
