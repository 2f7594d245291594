/*
 * Tests the image QR plug-in. Each reader name reads the same three images and must give the same
 * codes. Bad requests are checked for their error codes: 100 for an unknown reader, 105 for a
 * missing path, 106 for a file that cannot be decoded.
 */
package host;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrImageTest extends HostTestBase {

    private void assertReads(String reader) {
        assertEquals("success [\"first code\"]", reply(IMAGE, "readQr", "reader", reader, "filePath", "example/qr-one.png"));
        // Every code in the picture is returned, in the order left then right.
        assertEquals("success [\"left code\", \"right code\"]", reply(IMAGE, "readQr", "reader", reader, "filePath", "example/qr-pair.png"));
        // An image with no code gives an empty list, not an error.
        assertEquals("success []", reply(IMAGE, "readQr", "reader", reader, "filePath", "example/no-qr.png"));
    }

    @Test
    public void basicReaderReadsEveryCode() {
        assertReads("basic");
    }

    @Test
    public void googleReaderReadsEveryCode() {
        assertReads("google");
    }

    @Test
    public void huaweiReaderReadsEveryCode() {
        assertReads("huawei");
    }

    @Test
    public void badRequestsGetTheirErrorCodes() {
        assertEquals("error 100 No such image processor other", reply(IMAGE, "readQr", "reader", "other", "filePath", "example/qr-one.png"));
        // Without filePath the request fails with 105 before any image is read.
        assertEquals("error 105 Path to file cannot be null.", reply(IMAGE, "readQr", "reader", "basic"));
        // A file that is not an image fails with 106.
        assertEquals("error 106 Image file cannot be decoded.", reply(IMAGE, "readQr", "reader", "google", "filePath", "example/demo.txt"));
    }

    @Test
    public void storagePermissionIsAskedOnceAtATime() throws Exception {
        assertPermissionRequests(IMAGE, "android.permission.READ_EXTERNAL_STORAGE");
    }
}
