/*
 * Tests the geolocator plug-in by calling its channel as Dart would and moving the simulated
 * device along with step commands such as "deny", "grant", "rotate", "location-service off",
 * "activity-result" and "location". A call that waits on the user, an activity result or a fix
 * returns a Host.Reply at once. Its text reads "no reply yet" until a later step completes it, so
 * each test follows the order call, step, answer. Every test starts on a new host, where
 * permission is denied and the location service is on.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.geolocator.GeolocatorPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeolocatorTest extends HostTestBase {

    @Test
    public void platformIsAndroid() {
        assertEquals("success \"android\"", reply(GEO, "getPlatform"));
    }

    @Test
    public void permissionIsAskedOnceAtATime() throws Exception {
        assertEquals("success \"denied\"", reply(GEO, "getPermissionStatus"));
        // The request stays open until a step answers it, and while it is open a second request
        // gets the error straight away.
        Host.Reply denied = host.call(GEO, "requestPermission", null);
        assertEquals("error ERROR requesting permissions already in progress, you cannot request permission when previous has not finished",
                reply(GEO, "requestPermission"));
        step("deny");
        assertEquals("success false", text(denied));
        Host.Reply granted = host.call(GEO, "requestPermission", null);
        // The pending request must still be answered by "grant" after the "rotate" step in
        // between.
        step("rotate");
        step("grant");
        assertEquals("success true", text(granted));
        assertEquals("success \"granted\"", reply(GEO, "getPermissionStatus"));
    }

    @Test
    public void serviceStateFollowsTheDeviceSetting() throws Exception {
        assertEquals("success true", reply(GEO, "isLocationServiceEnabled"));
        step("location-service off");
        assertEquals("success false", reply(GEO, "isLocationServiceEnabled"));
    }

    @Test
    public void requestServiceAsksTheUserOnlyWhileLocationIsOff() throws Exception {
        // With location on, requestService replies true at once and does not wait for an activity
        // result.
        assertEquals("success true", reply(GEO, "requestService"));
        step("location-service off");
        Host.Reply accepted = host.call(GEO, "requestService", null);
        // host.last("started") gives the latest started-intent line: the location settings action
        // with no data.
        assertEquals("started android.settings.LOCATION_SOURCE_SETTINGS null", host.last("started"));
        assertEquals("no reply yet", text(accepted));
        step("activity-result OK");
        assertEquals("success true", text(accepted));
        Host.Reply refused = host.call(GEO, "requestService", null);
        step("activity-result CANCELED");
        assertEquals("success false", text(refused));
    }

    @Test
    public void serviceChecksWithoutAnActivityAnswerWithAnError() {
        // A new plug-in attached only to the engine, never to an activity, must make both service
        // calls reply with an ERROR-coded error.
        new GeolocatorPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(host, host));
        assertTrue(reply(GEO, "isLocationServiceEnabled").startsWith("error ERROR "));
        assertTrue(reply(GEO, "requestService").startsWith("error ERROR "));
    }

    @Test
    public void lastKnownLocationIsTheLastFix() throws Exception {
        // A new host has no fix yet, so the last known location is null rather than an error.
        assertEquals("success null", reply(GEO, "getLastKnownLocation"));
        step("location 52.23 21.01 5");
        assertEquals("success {accuracy: 5.0, latitude: 52.23, longitude: 21.01}", reply(GEO, "getLastKnownLocation"));
    }

    @Test
    public void currentLocationIsTheNextFixOrNullAfterTheTimeout() throws Exception {
        Host.Reply fix = host.call(GEO, "getCurrentLocation", args("timeoutMillis", 5000));
        assertEquals("no reply yet", text(fix));
        step("location 50.06 19.94 3");
        assertEquals("success {accuracy: 3.0, latitude: 50.06, longitude: 19.94}", text(fix));
        Host.Reply first = host.call(GEO, "getCurrentLocation", args("timeoutMillis", 5000));
        // Two fixes arrive before "wait 0" lets queued work run. The reply must carry the first
        // one (latitude 1.0) and be answered only once.
        host.simulateLocation(1, 0, 0);
        host.simulateLocation(2, 0, 0);
        step("wait 0");
        assertEquals("success {accuracy: 0.0, latitude: 1.0, longitude: 0.0}", text(first));
        Host.Reply timeout = host.call(GEO, "getCurrentLocation", args("timeoutMillis", 1000));
        // Timeout is 1000 ms. After 900 ms there is still no answer, and after 200 more (1100 in
        // all) the timeout answers null.
        step("wait 900");
        assertEquals("no reply yet", text(timeout));
        step("wait 200");
        assertEquals("success null", text(timeout));
    }
}
