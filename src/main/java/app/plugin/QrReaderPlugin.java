/*
 * Routes Flutter method-channel calls to storage-permission checks and to QR decoding from image
 * files. The constructor registers the permission requester as a permission-result listener on the
 * activity binding and makes this object the channel's handler. dispose undoes both and drops the
 * references. "readQr" picks a processor from the "reader" and "filePath" arguments and returns
 * the decoded strings. A ReaderException's code is passed through to result.error, and any other
 * exception becomes code "-100".
 */
package app.plugin;

import androidx.annotation.NonNull;

import app.exception.ReaderException;
import app.plugin.image.ImageProcessor;
import app.plugin.image.ImageProcessorFactory;

import permission.StoragePermissionRequester;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class QrReaderPlugin implements MethodChannel.MethodCallHandler {

    private final ActivityPluginBinding binding;
    private StoragePermissionRequester permissionHandler;
    private MethodChannel channel;

    public QrReaderPlugin(@NonNull FlutterPlugin.FlutterPluginBinding pluginBinding,
                          @NonNull ActivityPluginBinding binding) {
        this.binding = binding;
        this.permissionHandler = new StoragePermissionRequester(binding.getActivity());
        // Registered so the requester can be handed the activity's permission results; dispose
        // removes it again with the same instance.
        this.binding.addRequestPermissionsResultListener(permissionHandler);
        this.channel = new MethodChannel(pluginBinding.getBinaryMessenger(), "lib.quarara.pl/ibs_flutter_qr_reader_image");
        this.channel.setMethodCallHandler(this);
    }

    public void dispose() {
        // The handler is detached before permissionHandler is nulled, so the engine stops routing
        // calls that would dereference it.
        this.channel.setMethodCallHandler(null);
        this.binding.removeRequestPermissionsResultListener(permissionHandler);
        this.channel = null;
        this.permissionHandler = null;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "hasPermission":
                result.success(this.permissionHandler.hasPermission());
                break;
            case "requestPermission":
                try {
                    // The result is handed over and not answered in this branch, so on success
                    // replying is left to requestPermission.
                    this.permissionHandler.requestPermission(result);
                } catch (ReaderException ex) {
                    result.error(ex.errorCode, ex.getMessage(), ex);
                } catch (Exception ex) {
                    result.error("-100","Undefined error code", ex);
                }
                break;
            case "readQr":
                try {
                    String reader = call.argument("reader");
                    String filePath = call.argument("filePath");
                    // Either argument may be null: a null or unknown reader fails in the factory
                    // with "100", and a null path fails later in loadBitmap with "105".
                    ImageProcessor processor = ImageProcessorFactory.createProcessor(this.binding.getActivity(), reader, filePath);
                    result.success(processor.readCodes());
                } catch (ReaderException ex) {
                    result.error(ex.errorCode, ex.getMessage(), ex);
                } catch (Exception ex) {
                    result.error("-100","Undefined error code", ex);
                }
            break;
            default:
                result.notImplemented();
                break;
        }
    }
}
