/*
 * Stand-in for the Flutter engine's PluginRegistry (not served): the parts the plug-ins use.
 */
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Intent;

public interface PluginRegistry {

    interface Registrar {
        Activity activity();

        BinaryMessenger messenger();
    }

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    interface ActivityResultListener {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
