/*
 * Shows a live camera barcode scanner as a Flutter platform view and talks to Dart over a method
 * channel of its own. The constructor builds the scanner view, opens a channel whose name ends in
 * the view id, and registers a continuous-decode callback that sends each code as "onCode". The
 * camera then starts. Dart can call "resume", "pause" and "dispose". dispose pauses the camera,
 * detaches the handler and clears both fields, after which the null checks turn later camera calls
 * and callbacks into no-ops.
 */
package app.view;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

public class QrReaderView implements PlatformView, MethodChannel.MethodCallHandler {

    private BarcodeView barcodeView;
    private MethodChannel channel;

    /**
     * The scanner view must exist before decodeContinuous is set on it, and the channel before any
     * decoded code can be sent.
     */
    QrReaderView(Context context, BinaryMessenger messenger, int viewId) {

        createBarcodeView(context);
        createChannel(messenger, viewId);

        // Forward each decoded code to the Dart side.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Guards against a decode arriving after dispose has cleared the channel.
                if (channel != null) {
                    channel.invokeMethod("onCode", result.getText());
                }
            }
        });

        resumeCamera();
    }

    @Override
    @NonNull
    public View getView() {
        return barcodeView;
    }

    @Override
    public void dispose() {
        pauseCamera();
        if (null != channel) {
            channel.setMethodCallHandler(null);
        }
        barcodeView = null;
        channel = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "resume":
                resumeCamera();
                result.success(null);
                break;
            case "pause":
                pauseCamera();
                result.success(null);
                break;
            case "dispose":
                // dispose can run both from this call and from the platform when the view is
                // removed; the null checks keep the second run harmless.
                dispose();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    private void createChannel(BinaryMessenger messenger, int viewId) {
        String viewGlobalName = "lib.quarara.pl/ibs_flutter_qr_reader_native_view_method_call";
        // Appending the view id gives each view instance its own channel; view 3 listens on the
        // base name followed by "3".
        channel = new MethodChannel(messenger, viewGlobalName + viewId);
        channel.setMethodCallHandler(this);
    }

    private void createBarcodeView(Context context) {
        barcodeView = new BarcodeView(context);
    }

    private void resumeCamera() {
        if (null != barcodeView) {
            barcodeView.resume();
        }
    }

    private void pauseCamera() {
        if (null != barcodeView) {
            barcodeView.pause();
        }
    }
}
