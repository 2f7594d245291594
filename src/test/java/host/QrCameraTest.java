/*
 * Tests the camera QR plug-in. The view made by the "view 3" step talks on the channel that ends
 * in 3. codeAfter feeds one image to the camera and looks through the lines printed during that
 * step for the view's onCode message. If there is no such line it returns null, which is how the
 * paused and disposed cases show that nothing was sent.
 */
package host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCameraTest extends HostTestBase {

    private static final String VIEW = "lib.quarara.pl/ibs_flutter_qr_reader_native_view_method_call3";

    private String codeAfter(String image) throws Exception {
        // Only lines printed from now on are searched, so a code sent by an earlier step is not
        // counted.
        int before = host.lines.size();
        step("camera " + image);
        for (String line : host.lines.subList(before, host.lines.size())) {
            if (line.startsWith(VIEW + " onCode <- ")) {
                return line.substring((VIEW + " onCode <- ").length());
            }
        }
        return null;
    }

    @Test
    public void viewSendsEveryCodeTheCameraSees() throws Exception {
        step("view 3");
        assertEquals("\"first code\"", codeAfter("example/qr-one.png"));
        assertEquals("\"second code\"", codeAfter("example/qr-another.png"));
    }

    @Test
    public void viewStopsWhilePausedAndAfterDispose() throws Exception {
        step("view 3");
        assertEquals("success null", reply(VIEW, "pause"));
        // While paused, the camera still gets the image, but no code reaches Dart.
        assertEquals(null, codeAfter("example/qr-one.png"));
        assertEquals("success null", reply(VIEW, "resume"));
        assertEquals("\"first code\"", codeAfter("example/qr-one.png"));
        assertEquals("notImplemented", reply(VIEW, "zoom"));
        assertEquals("success null", reply(VIEW, "dispose"));
        // After dispose, the view sends no more codes.
        assertEquals(null, codeAfter("example/qr-one.png"));
    }

    @Test
    public void systemVersionIsAndroidsRelease() {
        // The version is the Android release as a string, not the SDK number.
        assertEquals("success \"15\"", reply(CAMERA, "systemVersion"));
    }

    @Test
    public void cameraPermissionIsAskedOnceAtATime() throws Exception {
        assertPermissionRequests(CAMERA, "android.permission.CAMERA");
    }
}
