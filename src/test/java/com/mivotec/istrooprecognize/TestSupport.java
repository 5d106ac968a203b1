package com.mivotec.istrooprecognize;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.mivotec.istrooprecognize.bean.User;
import com.mivotec.istrooprecognize.ui.activity.MainActivity;
import com.mivotec.istrooprecognize.utils.Okhttps;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.Backend;

/** What the tests share: the backend stand-in, a logged-out start, and waiting for the app's threads. */
public final class TestSupport {
    private TestSupport() {}

    public static Backend backend() throws Exception {
        // The state is reset before the server starts, so every test begins logged out. start()
        // reuses one server per JVM.
        loggedOut();
        return Backend.start();
    }

    public static void loggedOut() {
        // These fields are static, so a login left by one test would otherwise carry into the
        // next.
        MivotecConstants.isLogin = false;
        MivotecConstants.isMobile = false;
        MivotecConstants.isBind = false;
        MivotecConstants.user = new User();
    }

    /** Gives the app location permission and an enabled provider with a last known location. */
    public static LocationManager lastLocation(String provider, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(provider, true);
        shadowOf(manager).setLastKnownLocation(provider, location);
        return manager;
    }

    /** Runs what the app's threads post to the main thread until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 500 rounds of 20 ms, about ten seconds, before failing. idle()
        // runs what background threads posted to the paused main looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Registers a mobile at the backend and logs that user in, as the register screen would. */
    public static String registerAndLogin(Backend backend, String mobile, String password) throws Exception {
        Okhttps okhttps = Okhttps.getInstance();
        // This must come first, or no code exists for the mobile. If the mobile is already
        // registered, no code is sent, reg answers without data and getJSONObject throws.
        okhttps.get("http://api.example/app/mobileCodeSend/?mobile=" + mobile, null);
        JSONObject data = new JSONObject(okhttps.get("http://api.example/app/reg?mobile=" + mobile
                + "&code=" + backend.lastCode(mobile) + "&password=" + password, null)).getJSONObject("data");
        // Only the uid and isLogin are set; the token in the answer is dropped.
        MivotecConstants.user.setUserInfoUid(data.getJSONObject("userinfo").getString("uid"));
        MivotecConstants.isLogin = true;
        return MivotecConstants.user.getUserInfoUid();
    }

    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the indicator of a main tab, as the user does. */
    public static void tapTab(int tab) {
        // The index is zero-based. One past the last tab gives a null child and a
        // NullPointerException.
        MainActivity.mTabHost.getTabWidget().getChildAt(tab).performClick();
    }

    public static Intent nextStarted() {
        // Each call takes the next Intent off the queue, or gives null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }
}
