/*
 * Stand-in for the Flutter engine's BinaryMessenger (the engine is not served). Messages travel
 * already decoded: the host that implements this routes each call to the handler set for its
 * channel name, and receives what the plug-ins send to Dart.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Sets (or, with null, removes) the handler of calls that Dart sends to this channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the plug-in to Dart; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
