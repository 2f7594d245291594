/*
 * Stand-in for the Flutter engine's PlatformViewFactory (not served). Creation arguments travel
 * decoded here, so the codec is taken and not used.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import io.flutter.plugin.common.MessageCodec;

public abstract class PlatformViewFactory {

    public PlatformViewFactory(MessageCodec<Object> createArgsCodec) {
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
