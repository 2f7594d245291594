/*
 * Stand-in for the Flutter engine's MethodChannel (not served). It routes through its
 * BinaryMessenger; a handler's exception is answered as Flutter answers it, error "error" with the
 * exception's message.
 */
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, Result result) {
                try {
                    handler.onMethodCall(call, result);
                } catch (RuntimeException e) {
                    result.error("error", e.getMessage(), Log.getStackTraceString(e));
                }
            }
        });
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments), null);
    }
}
