/*
 * Robolectric tests of the My tab in the main screen. Each test starts logged out with the shared
 * in-memory backend, launches MainActivity, taps the third tab indicator and takes the activity
 * the tab host then shows. The tests click its rows and check the intents the shadow application
 * recorded, the last row's text by login state, and the back-press handling.
 */
package com.mivotec.istrooprecognize;

import static com.mivotec.istrooprecognize.TestSupport.nextStarted;
import static com.mivotec.istrooprecognize.TestSupport.tapTab;
import static com.mivotec.istrooprecognize.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivotec.istrooprecognize.bean.User;
import com.mivotec.istrooprecognize.ui.activity.FastLoginActivity;
import com.mivotec.istrooprecognize.ui.activity.MainActivity;
import com.mivotec.istrooprecognize.ui.activity.MyActivity;
import com.mivotec.istrooprecognize.ui.activity.PrivacyActivity;
import com.mivotec.istrooprecognize.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubserver.Backend;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    private Backend backend;
    private MainActivity main;
    private MyActivity my;

    @Before
    public void setUp() throws Exception {
        // backend() clears the static login globals before returning the JVM-wide server, so each
        // test starts logged out even though accounts from earlier tests stay in the backend.
        backend = TestSupport.backend();
        main = TestSupport.startMain();
        tapTab(2);
        // The cast holds only while tab index 2 hosts MyActivity.
        my = (MyActivity) main.getCurrentActivity();
    }

    @Test
    public void updateAndPrivacyRowsOpenTheirPages() {
        my.findViewById(R.id.tv_app_udpate).performClick();
        // Each nextStarted() call takes the oldest intent still recorded, so the calls must follow
        // the order of the clicks.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real market intent in its EXTRA_INTENT extra.
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.mivotec.istrooprecognize", market.getDataString());

        my.findViewById(R.id.tv_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void lastRowReadsByLoginStateAndLogsOut() throws Exception {
        assertEquals("登录", text(my, R.id.btn_exit));

        TestSupport.registerAndLogin(backend, "13900000010", "secret1");
        User.loginUserInfo(my);
        // Switching to another tab and back shows this tab again with the logged-in state.
        tapTab(1);
        tapTab(2);
        assertEquals("退出登录", text(my, R.id.btn_exit));

        my.findViewById(R.id.btn_exit).performClick();
        assertFalse(MivotecConstants.isLogin);
        assertNull(MivotecConstants.user.getUserInfoUid());
        assertNull(PreferencesUtils.getString(my, "uid"));
        assertEquals(FastLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinThreeSecondsEndsTheApp() throws InterruptedException {
        my.onBackPressed();
        // More than three seconds pass, so the next press starts a new window rather than
        // finishing.
        Thread.sleep(3100);
        my.onBackPressed();
        assertFalse(my.isFinishing());

        // This press comes right after the previous one, inside the window, so the activity
        // finishes and the process kill is recorded.
        my.onBackPressed();
        assertTrue(my.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
