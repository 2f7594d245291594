/*
 * Tests the smaller plug-ins and the Preconditions helper. "install" steps add packages to the
 * simulated device, which changes what the detector and app-rate plug-ins see. Intents they start
 * are read back with host.last("started"). The Preconditions checks assert the exception messages
 * and that the top stack frame is the caller, not the helper.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.nullcheck.Preconditions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runtime.NullPointerError;

/** Detector, app settings, app rate and Preconditions. */
@RunWith(RobolectricTestRunner.class)
public class OtherPluginsTest extends HostTestBase {

    /**
     * Unlike the other channels, the detector's name has no path prefix.
     */
    private static final String DETECTOR = "ibs_flutter_gms_hms_detector";
    private static final String SETTINGS = "lib.quarara.pl/ibs_flutter_app_settings";
    private static final String RATE = "lib.quarara.pl/ibs_flutter_app_rate";

    @Test
    public void detectorReportsPlatformAndServices() throws Exception {
        assertEquals("success \"Android 15\"", reply(DETECTOR, "getPlatformVersion"));
        // A new device has neither service. Each flag turns true only once its own package is
        // installed.
        assertEquals("success false", reply(DETECTOR, "isGMS"));
        assertEquals("success false", reply(DETECTOR, "isHMS"));
        step("install com.google.android.gms");
        assertEquals("success true", reply(DETECTOR, "isGMS"));
        assertEquals("success false", reply(DETECTOR, "isHMS"));
        step("install com.huawei.hwid");
        assertEquals("success true", reply(DETECTOR, "isHMS"));
    }

    @Test
    public void settingsOpenThisAppsDetails() {
        assertEquals("success true", reply(SETTINGS, "openAppSystemSettings"));
        // The data is the host app's own package, app.plugins; no argument chooses it.
        assertEquals("started android.settings.APPLICATION_DETAILS_SETTINGS package:app.plugins", host.last("started"));
        // An unknown method gives a bare notImplemented reply.
        assertEquals("notImplemented", reply(SETTINGS, "openSomethingElse"));
    }

    @Test
    public void storeWebPagesOpenWithoutTheStoreApps() {
        // With no store app installed, the reply is the store's web page built from
        // storeApplicationId, and a VIEW intent is started for that page.
        assertEquals("success \"http://play.google.com/store/apps/details?id=com.example.app\"",
                reply(RATE, "openStore", "storeName", "google_play", "storeApplicationId", "com.example.app"));
        assertEquals("started android.intent.action.VIEW http://play.google.com/store/apps/details?id=com.example.app", host.last("started"));
        assertEquals("success \"https://appgallery7.huawei.com/#/app/Ccom.example.app\"",
                reply(RATE, "openStore", "storeName", "app_gallery", "storeApplicationId", "com.example.app"));
        // Any storeName other than google_play or app_gallery gives a NO_STORE error.
        assertEquals("error NO_STORE No such store to open.", reply(RATE, "openStore", "storeName", "other", "storeApplicationId", "x"));
    }

    @Test
    public void storeAppsOpenThisAppsPage() throws Exception {
        step("install com.android.vending");
        step("install com.huawei.appmarket");
        // Once the store apps are installed, the link uses the host's own package instead of
        // storeApplicationId, and the intent is aimed at the store app's activity.
        assertEquals("success \"market://details?id=app.plugins\"",
                reply(RATE, "openStore", "storeName", "google_play", "storeApplicationId", "com.example.app"));
        assertEquals("started android.intent.action.VIEW market://details?id=app.plugins com.android.vending/.StoreActivity", host.last("started"));
        assertEquals("success \"appmarket://details?id=app.plugins\"",
                reply(RATE, "openStore", "storeName", "app_gallery", "storeApplicationId", "com.example.app"));
        assertEquals("started android.intent.action.VIEW appmarket://details?id=app.plugins com.huawei.appmarket/.StoreActivity", host.last("started"));
    }

    /**
     * A separate method, so that the message and the top stack frame can be checked against a
     * known caller.
     */
    private void callerPassesNull() {
        Preconditions.checkNotNullParam(null, "p");
    }

    @Test
    public void preconditionsThrowWithTracesThatStartAtTheCaller() {
        try {
            callerPassesNull();
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the calling class, method and parameter.
            assertEquals("Parameter specified as non-null is null: method host.OtherPluginsTest.callerPassesNull, parameter p", e.getMessage());
            // Frames of Preconditions itself must be stripped so the trace starts at the caller.
            assertEquals("callerPassesNull", e.getStackTrace()[0].getMethodName());
        }
        try {
            // checkNotNull throws IllegalStateException with "<name> must not be null".
            Preconditions.checkNotNull(null, "x");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("x must not be null", e.getMessage());
            assertEquals(OtherPluginsTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        try {
            // throwNpe must throw runtime.NullPointerError, again with the caller on top.
            Preconditions.throwNpe();
            fail();
        } catch (NullPointerError e) {
            assertEquals(OtherPluginsTest.class.getName(), e.getStackTrace()[0].getClassName());
        }
        // A non-null value passes without throwing.
        Preconditions.checkNotNull("set", "x");
        // areEqual treats two nulls as equal and a null against a value as unequal, without
        // throwing.
        assertTrue(Preconditions.areEqual(null, null));
        assertFalse(Preconditions.areEqual("a", null));
        assertTrue(Preconditions.areEqual("a", "a"));
    }
}
