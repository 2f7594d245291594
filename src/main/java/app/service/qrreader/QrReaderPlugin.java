/*
 * Connects the QR reader's parts to the Flutter engine and activity lifecycle. The platform view
 * factory is registered on each engine attach. The camera channel and the scanner plugin need an
 * activity binding, so they are created on each activity attach and disposed on each detach.
 * Configuration changes run the same dispose-then-recreate path, so the new instances are bound to
 * the new activity.
 */
package app.service.qrreader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.qrreader.camera.CameraChannel;
import app.view.QrReaderViewFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

public class QrReaderPlugin implements FlutterPlugin, ActivityAware {

    @Nullable private FlutterPlugin.FlutterPluginBinding pluginBinding;
    @Nullable private CameraChannel cameraPlugin;
    @Nullable private app.plugin.QrReaderPlugin scannerPlugin;

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Both helpers are built from the stored engine binding, so if the activity attaches while
        // none is stored, no helpers are created.
        if (pluginBinding != null) {
            cameraPlugin = new CameraChannel(pluginBinding, binding);
            scannerPlugin = new app.plugin.QrReaderPlugin(pluginBinding, binding);
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = binding;
        BinaryMessenger messenger = pluginBinding.getBinaryMessenger();
        binding.getPlatformViewRegistry().registerViewFactory("lib.quarara.pl/ibs_flutter_qr_reader_platform_view", new QrReaderViewFactory(messenger));
    }

    @Override
    public void onDetachedFromActivity() {
        // The null checks keep a second detach harmless, since both the configuration-change
        // detach and the full detach end up here.
        if (cameraPlugin != null) {
            cameraPlugin.dispose();
            cameraPlugin = null;
        }
        if (scannerPlugin != null) {
            scannerPlugin.dispose();
            scannerPlugin = null;
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
