/*
 * Stand-in for the Flutter engine's MessageCodec (not served). Messages here travel decoded, so
 * the codec only names the format.
 */
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
