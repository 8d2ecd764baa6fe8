// Stand-in for the Flutter engine's messenger: one handler per channel name, and delivery of calls
// from the Dart side (the README's example and the tests play that side).
package k8;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public final class c0_2 implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  @Override
  public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  /**
   * Delivers a call to the channel's handler. A channel without a handler answers notImplemented,
   * and an exception from the handler is answered as an error, as the engine does.
   */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      result.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(call, result);
    } catch (Exception e) {
      result.error("error", e.getMessage(), null);
    }
  }
}
