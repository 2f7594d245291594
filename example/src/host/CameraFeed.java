/*
 * Drives one QR platform view under Robolectric. The constructor registers a back-facing shadow
 * camera, has the host's registered factory build the view, attaches it to the activity and hands
 * its TextureView a surface once layout is done. show then pushes synthetic NV21 frames built from
 * an image file into the shadow camera's preview callback, idling the host between frames. It
 * stops once a new onCode line for this view's channel appears among the host's printed lines. All
 * waiting is polling with short sleeps and main-looper idling, so the whole exchange stays on the
 * test thread.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.camera.CameraInstance;

import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The display and the camera for one QR platform view: Flutter creates the view through the
 * registered factory and shows it; the display gives its TextureView a surface; the camera's
 * preview frames (NV21 at the preview size) show an image file.
 */
class CameraFeed {

    /**
     * The key this view's factory is looked up under in host.viewFactories; if no plug-in
     * registered it, get returns null and the constructor throws a NullPointerException.
     */
    private static final String VIEW_TYPE = "lib.quarara.pl/ibs_flutter_qr_reader_platform_view";

    private final Host host;
    /**
     * The view id is appended, so two feeds with different ids look for different onCode lines in
     * sentCode.
     */
    private final String channel;
    private final BarcodeView view;
    /**
     * Made up front; it is given to the TextureView only if the view has none, and is always the
     * surface announced to the listener.
     */
    private final SurfaceTexture surface = new SurfaceTexture(false);

    CameraFeed(Host host, int viewId) throws Exception {
        this.host = host;
        this.channel = "lib.quarara.pl/ibs_flutter_qr_reader_native_view_method_call" + viewId;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, so a back camera exists for the scanner to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        // The factory gets null creation arguments. Its view is cast to BarcodeView, so a factory
        // that returns another view type throws ClassCastException here.
        view = (BarcodeView) host.viewFactories.get(VIEW_TYPE).create(host.activity, viewId, null).getView();
        host.activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // This waits at most five seconds. If the view never gets a framing rect, the constructor
        // still returns, with no surface announced.
        awaitSurface();
    }

    /** Once the view is laid out and the camera configured, the display hands it a surface. */
    private void awaitSurface() throws Exception {
        // A non-null framing rect is the sign that layout and camera configuration are done. On
        // timeout nothing is announced, so show later finds no previewing camera and just spends
        // its two seconds.
        if (!await(() -> view.getFramingRect() != null)) {
            return;
        }
        // The first child is taken to be the TextureView the preview draws into.
        TextureView texture = (TextureView) view.getChildAt(0);
        if (texture.getSurfaceTexture() == null) {
            texture.setSurfaceTexture(surface);
        }
        // surfaceRect is a private field of BarcodeView's superclass, so it is read reflectively.
        // Its width and height are the size the display reports for the new surface.
        Field surfaceRect = view.getClass().getSuperclass().getDeclaredField("surfaceRect");
        surfaceRect.setAccessible(true);
        Rect rect = (Rect) surfaceRect.get(view);
        // Calling the listener directly stands in for the display announcing the texture, which is
        // what lets the view start the preview.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, rect.width(), rect.height());
    }

    /** Feeds frames that show the image until the view sends a code, or two seconds pass. */
    void show(String fileName) throws Exception {
        File file = new File(host.scriptDir, fileName);
        // A name relative to the script's folder is tried first; otherwise the name is used as
        // given, relative to the working directory.
        BufferedImage image = ImageIO.read(file.exists() ? file : new File(fileName));
        // Only lines printed after this point count, so an onCode from an earlier show cannot end
        // this one at once.
        int seen = host.lines.size();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && !sentCode(seen)) {
            // The camera is fetched again on every pass because the scanner may open it, or open a
            // new one, between frames; before that it is null.
            Camera camera = camera();
            if (camera != null && shadowOf(camera).isPreviewing()) {
                // The frame is built at the current preview size, so its length matches what the
                // preview callback expects for NV21 at that size.
                Camera.Size size = camera.getParameters().getPreviewSize();
                shadowOf(camera).invokePreviewCallback(nv21(image, size.width, size.height));
            }
            // Between frames the decoder thread gets time, and its posted result reaches the main
            // thread, where the plug-in sends onCode.
            settle();
        }
    }

    private boolean sentCode(int seen) {
        // Only the new tail of the list is scanned. Host.send prints "channel method <- args", so
        // a line starting with the channel and " onCode" is a code sent for this view.
        for (String line : host.lines.subList(seen, host.lines.size())) {
            if (line.startsWith(channel + " onCode")) {
                return true;
            }
        }
        return false;
    }

    private Camera camera() throws Exception {
        CameraInstance instance = view.getCameraInstance();
        if (instance == null) {
            return null;
        }
        // getCameraManager is not public, so it is looked up and opened reflectively on every
        // call.
        Method manager = CameraInstance.class.getDeclaredMethod("getCameraManager");
        manager.setAccessible(true);
        return ((com.journeyapps.barcodescanner.camera.CameraManager) manager.invoke(instance)).getCamera();
    }

    /** The image, scaled to half the frame's height and centred, as grey NV21. */
    private static byte[] nv21(BufferedImage image, int width, int height) {
        // NV21 is width*height luma bytes followed by width*height/2 interleaved chroma bytes; for
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 0x80 is neutral chroma, so the whole frame has no colour.
        Arrays.fill(frame, (byte) 0x80);
        // The luma plane starts all white, which forms the border around the image.
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        // For a 640x480 frame and a 100x100 image: side = 240, scaledWidth = 240, left = (640 -
        // 240) / 2 = 200, top = (480 - 240) / 2 = 120.
        int side = height / 2;
        int scaledWidth = side * image.getWidth() / image.getHeight();
        int left = (width - scaledWidth) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < scaledWidth; x++) {
                // Nearest-neighbour sampling: x = 239 maps to 239 * 100 / 240 = 99, so the source
                // index stays inside the image.
                int rgb = image.getRGB(x * image.getWidth() / scaledWidth, y * image.getHeight() / side);
                // Grey is the plain mean of red, green and blue; alpha is ignored.
                int grey = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
                frame[(top + y) * width + left + x] = (byte) grey;
            }
        }
        return frame;
    }

    private boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is five seconds of wall-clock time.
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before the deadline, so a condition that is already true
        // returns at once without settling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle();
        }
        return true;
    }

    /** Lets the camera and decoder threads work, then runs what they posted to the main thread. */
    private void settle() throws InterruptedException {
        // A short real sleep, because the camera and decoder work on their own threads, which
        // idling the looper does not run.
        Thread.sleep(20);
        host.idle();
    }
}
