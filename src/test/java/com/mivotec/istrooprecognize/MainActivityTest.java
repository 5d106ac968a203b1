/*
 * Robolectric tests for MainActivity's tab host. They cover the three tabs and the start on Scan,
 * the login check on History, and replaceTabOne switching by name or by detail url. They also
 * cover the SOS panel that follows the detail page and how getCoordinate chooses a location
 * source. The tab host is read from the static MainActivity.mTabHost after startMain.
 */
package com.mivotec.istrooprecognize;

import static com.mivotec.istrooprecognize.TestSupport.nextStarted;
import static com.mivotec.istrooprecognize.TestSupport.startMain;
import static com.mivotec.istrooprecognize.TestSupport.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.view.View;
import android.widget.TabHost;

import com.mivotec.istrooprecognize.ui.activity.FastLoginActivity;
import com.mivotec.istrooprecognize.ui.activity.HistoryActivity;
import com.mivotec.istrooprecognize.ui.activity.MainActivity;
import com.mivotec.istrooprecognize.ui.activity.MyActivity;
import com.mivotec.istrooprecognize.ui.activity.RecoActivity;
import com.mivotec.istrooprecognize.ui.activity.RecoDetailWebActivity;
import com.mivotec.openapi.Coordinate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private TabHost tabs;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        main = startMain();
        tabs = MainActivity.mTabHost;
    }

    private View sosPanel() {
        return main.findViewById(R.id.sos_rl_send_sms_parent);
    }

    /** The launcher: three tabs with Scan current, and the permissions it lacks asked for. */
    @Test
    public void startsWithThreeTabsScanCurrent() {
        // Tab 1 is Scan; index 0 is History and index 2 is My, as tabsSwitchAndHistoryNeedsLogin
        // confirms.
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(main.getCurrentActivity() instanceof RecoActivity);
        assertEquals(View.INVISIBLE, sosPanel().getVisibility());
        // The cast selects the plain Activity shadow; the test expects fine location among the
        // permissions requested last.
        assertTrue(Arrays.asList(shadowOf((android.app.Activity) main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void tabsSwitchAndHistoryNeedsLogin() {
        // Tapping History while logged out must start the login screen and leave the current tab
        // at 2, where it was.
        tapTab(2);
        assertTrue(main.getCurrentActivity() instanceof MyActivity);
        tapTab(0);
        assertEquals(FastLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, tabs.getCurrentTab());
        MivotecConstants.isLogin = true;
        tapTab(0);
        assertTrue(main.getCurrentActivity() instanceof HistoryActivity);
        tapTab(1);
        assertTrue(main.getCurrentActivity() instanceof RecoActivity);
        // replaceTabOne with a single name switches to the matching tab: my, history or scan.
        MainActivity.replaceTabOne("my");
        assertTrue(main.getCurrentActivity() instanceof MyActivity);
        MainActivity.replaceTabOne("history");
        assertEquals(0, tabs.getCurrentTab());
        MainActivity.replaceTabOne("scan");
        assertEquals(1, tabs.getCurrentTab());
    }

    /**
     * A detail url replaces the Scan tab's content without adding a tab, and shows the SOS panel.
     * Going back to Scan hides the panel, and a null url also returns to Scan.
     */
    @Test
    public void detailShowsSosPanelAndScanGoesBack() {
        MainActivity.replaceTabOne("http://api.example/detail/7", "wm7");
        assertEquals(3, tabs.getTabWidget().getTabCount());
        RecoDetailWebActivity detail = (RecoDetailWebActivity) main.getCurrentActivity();
        // The shadow's last loaded url proves that the url argument reached the WebView through
        // the url extra.
        assertEquals("http://api.example/detail/7", shadowOf((android.webkit.WebView) detail.findViewById(R.id.reco_detail_webview)).getLastLoadedUrl());
        assertEquals("wm7", detail.getIntent().getStringExtra("wmid"));
        assertEquals(View.VISIBLE, sosPanel().getVisibility());

        tapTab(1);
        assertTrue(main.getCurrentActivity() instanceof RecoActivity);
        assertEquals(View.INVISIBLE, sosPanel().getVisibility());

        MainActivity.replaceTabOne("http://api.example/detail/8", "wm8");
        // A null url with an empty wmid, following a detail, must bring Scan back rather than
        // another detail.
        MainActivity.replaceTabOne(null, "");
        assertTrue(main.getCurrentActivity() instanceof RecoActivity);
    }

    /**
     * With the permission granted and no fixes, getCoordinate gives 0,0. A network fix wins when
     * one is present. With the network provider disabled, the GPS fix 39.9,116.4 is used.
     */
    @Test
    public void coordinateIsLastNetworkElseGpsLocationElseZero() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Coordinate none = MainActivity.getCoordinate();
        assertEquals(0d, none.latitude, 0);
        assertEquals(0d, none.longitude, 0);

        TestSupport.lastLocation(LocationManager.NETWORK_PROVIDER, 31.23, 121.47);
        Coordinate coordinate = MainActivity.getCoordinate();
        assertEquals(31.23, coordinate.latitude, 1e-9);
        assertEquals(121.47, coordinate.longitude, 1e-9);

        LocationManager manager = TestSupport.lastLocation(LocationManager.GPS_PROVIDER, 39.9, 116.4);
        // Disabling the network provider is what lets the GPS fix through, since the network fix
        // set above still exists.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Coordinate gps = MainActivity.getCoordinate();
        assertEquals(39.9, gps.latitude, 1e-9);
        assertEquals(116.4, gps.longitude, 1e-9);
    }
}
