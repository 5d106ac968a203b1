/*
 * Robolectric tests for the emergency contacts screen and for the SOS panel shown with a
 * recognition detail. Each test starts from MainActivity and puts a detail page in the first tab.
 * It then opens contacts from that page or taps the SOS view, and checks toasts, saved contacts
 * and the messages the stub backend recorded. Background loads are awaited with waitFor.
 */
package com.mivotec.istrooprecognize;

import static com.mivotec.istrooprecognize.TestSupport.nextStarted;
import static com.mivotec.istrooprecognize.TestSupport.registerAndLogin;
import static com.mivotec.istrooprecognize.TestSupport.text;
import static com.mivotec.istrooprecognize.TestSupport.type;
import static com.mivotec.istrooprecognize.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.mivotec.istrooprecognize.ui.activity.FastLoginActivity;
import com.mivotec.istrooprecognize.ui.activity.MainActivity;
import com.mivotec.istrooprecognize.ui.activity.RecoActivity;
import com.mivotec.istrooprecognize.ui.activity.UserModelActivity;
import com.mivotec.istrooprecognize.utils.Okhttps;
import com.mivotec.istrooprecognize.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class ContactsSosTest {
    private Backend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        main = TestSupport.startMain();
    }

    /** Shows a detail, and with it the SOS panel, as a recognition does. */
    private View showDetail(String wmid) {
        // replaceTabOne with a url and a wmid shows the detail page, and that page's creation
        // makes MainActivity show the SOS panel.
        MainActivity.replaceTabOne("http://api.example/detail/" + wmid, wmid);
        return main.findViewById(R.id.sos_rl_send_sms);
    }

    /** Opens the emergency contacts from the detail page. */
    private UserModelActivity openContacts() {
        showDetail("wm1");
        main.getCurrentActivity().findViewById(R.id.reco_detail_user_model).performClick();
        // The detail page's contacts button starts UserModelActivity; its intent is taken from the
        // list of started intents and built into a real activity.
        return Robolectric.buildActivity(UserModelActivity.class, nextStarted()).setup().get();
    }

    /** Taps the role row until the chooser lists all the roles, which load in a background thread. */
    private AlertDialog chooseRole(UserModelActivity screen, int count) throws Exception {
        // Clicking repeatedly is needed because an early click may open a chooser with fewer
        // roles, or none, before the load finishes.
        waitFor(() -> {
            screen.findViewById(R.id.my_identity).performClick();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && shadowOf(dialog).getItems().length == count;
        });
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void toastIs(String expected) throws Exception {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Saves two contacts with the second role and expects a new contacts screen to load the same
     * names, phones and role back, with a non-empty tag on the first name field.
     */
    @Test
    public void contactsAreSavedAndShownAgain() throws Exception {
        registerAndLogin(backend, "13600000001", "secret1");
        UserModelActivity screen = openContacts();
        AlertDialog roles = chooseRole(screen, 3);
        assertArrayEquals(new String[]{"老人", "儿童", "女性"}, shadowOf(roles).getItems());
        shadowOf(roles).clickOnItem(1);
        type(screen, R.id.user_add1, "张三");
        type(screen, R.id.user_phone1, "13700000001");
        type(screen, R.id.user_add2, "李四");
        type(screen, R.id.user_phone2, "13700000002");
        screen.findViewById(R.id.user_model_add_btn).performClick();
        toastIs("添加成功");
        assertTrue(screen.isFinishing());
        // After saving, the tab host is expected to be back on the scan screen.
        assertTrue(main.getCurrentActivity() instanceof RecoActivity);

        UserModelActivity again = Robolectric.buildActivity(UserModelActivity.class).setup().get();
        waitFor(() -> "李四".equals(text(again, R.id.user_add2)));
        assertEquals("张三", text(again, R.id.user_add1));
        assertEquals("13700000002", text(again, R.id.user_phone2));
        assertEquals("儿童", text(again, R.id.choose_user_role));
        assertFalse(((String) again.findViewById(R.id.user_add1).getTag()).isEmpty());
    }

    /**
     * With no active network the role list cannot load, so the chooser toasts that there are no
     * roles. Saving then checks the first name, the mobile's length and the role, in that order.
     */
    @Test
    public void saveChecksNameMobileAndRoleAndChooserUsesCachedRoles() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        UserModelActivity screen = openContacts();
        screen.findViewById(R.id.my_identity).performClick();
        assertEquals("没有角色", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.user_model_add_btn).performClick();
        assertEquals("请输入第一位联系人姓名", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.user_add1, "张三");
        type(screen, R.id.user_phone1, "1370000000");
        screen.findViewById(R.id.user_model_add_btn).performClick();
        assertEquals(screen.getString(R.string.icard_register_mobile_error_wuxiao), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.user_phone1, "13700000001");
        screen.findViewById(R.id.user_model_add_btn).performClick();
        assertEquals("请选择角色", ShadowToast.getTextOfLatestToast());

        // Seeds the getmodel preference with one role; a new contacts screen, still offline, must
        // list that role, showing that roles are read from this cache.
        PreferencesUtils.putString(main, "getmodel", "{\"data\":[{\"id\":\"9\",\"name\":\"邻居\"}]}");
        AlertDialog roles = chooseRole(Robolectric.buildActivity(UserModelActivity.class).setup().get(), 1);
        assertArrayEquals(new String[]{"邻居"}, shadowOf(roles).getItems());
    }

    /**
     * Logged out, tapping SOS shows a login request toast and starts the login screen.
     */
    @Test
    public void sosLoggedOutAsksToLogIn() {
        showDetail("wm2").performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(FastLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Adds one contact through the raw post endpoint and sets a fake network location. Two taps
     * more than a second apart must only prompt for a double tap. Two quick taps must send the
     * contact's phone, the wmid and the position.
     */
    @Test
    public void sosNeedsTwoQuickTapsAndSendsPositionToContacts() throws Exception {
        String uid = registerAndLogin(backend, "13600000002", "secret2");
        Okhttps.getInstance().post("http://api.example/pub/addLiaison", "{\"uid\":\"" + uid
                + "\",\"identity\":\"1\",\"data\":[{\"id\":\"\",\"name\":\"王五\",\"phone\":\"13700000003\"}]}");
        TestSupport.lastLocation(LocationManager.NETWORK_PROVIDER, 31.23, 121.47);
        View sos = showDetail("wm3");

        sos.performClick();
        // Taps 1.1 s apart are too slow to count as the double tap that the toast asks for.
        Thread.sleep(1100);
        sos.performClick();
        assertEquals("请连击两次SOS键发出求救信息", ShadowToast.getTextOfLatestToast());

        sos.performClick();
        sos.performClick();
        toastIs("您的SOS求救信息已经发送");
        List<String[]> sent = backend.sosMessages;
        // The stub records each SOS as phone, wmid and "latitude,longitude"; only the latest entry
        // is checked.
        assertArrayEquals(new String[]{"13700000003", "wm3", "31.23,121.47"}, sent.get(sent.size() - 1));
    }

    /**
     * Without contacts the server's message is shown as a toast; with the backend forced down the
     * generic failure text appears. The finally block brings the backend back up for later tests.
     */
    @Test
    public void sosFailureShowsServerMessageOrError() throws Exception {
        registerAndLogin(backend, "13600000003", "secret3");
        View sos = showDetail("wm4");
        sos.performClick();
        sos.performClick();
        toastIs("请先添加紧急联系人");

        backend.down = true;
        try {
            sos.performClick();
            sos.performClick();
            toastIs("您的SOS求救信息发送失败");
        } finally {
            backend.down = false;
        }
    }
}
