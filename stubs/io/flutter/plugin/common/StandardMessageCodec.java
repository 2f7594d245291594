/*
 * Stand-in for the Flutter engine's StandardMessageCodec (not served).
 */
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
