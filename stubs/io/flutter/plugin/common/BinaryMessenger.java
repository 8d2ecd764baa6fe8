// Stand-in for the Flutter engine's BinaryMessenger: only what MethodChannel needs to register a handler.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Registers the handler for calls on the named channel, or removes it when null. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
