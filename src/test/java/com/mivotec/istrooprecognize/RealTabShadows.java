package com.mivotec.istrooprecognize;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric ships legacy fakes ShadowTabActivity / ShadowActivityGroup / ShadowTabHost(+TabSpec):
 * getTabHost() returns a new detached TabHost, addTab() only records specs, setCurrentTab() never
 * launches the tab's Intent and getCurrentActivity() returns a settable field. Registering these
 * empty shadows (robolectric.properties "shadows=", or @Config(shadows = ...)) replaces them, so
 * the real framework code runs (LocalActivityManager really starts the tab activities).
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
    private RealTabShadows() {}

    /**
     * Each shadow extends the shadow of its class's parent (TabActivity extends ActivityGroup
     * extends Activity). The empty bodies leave every method to the framework.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * TabSpec's only superclass is Object, so this shadow extends nothing.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * SDK 35 ActivityThread.performLaunchActivity (reached via LocalActivityManager for Intent tab
     * content) asks SdkSandboxActivityAuthority about the intent with ActivityThread.mSystemContext,
     * which Robolectric leaves null (NPE), and then IPackageManager.getSdkSandboxPackageName(),
     * which Robolectric's PackageManager proxy does not support.
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Returning false sends every tab Intent down the ordinary launch path.
            return false;
        }
    }
}
