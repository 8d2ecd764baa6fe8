package com.lumo.lumo_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Plays the Dart side: sends one call through MainActivity's messenger and records the answer. */
public final class Reply implements MethodChannel.Result {
  public Object value;
  public String code;
  public int answers;
  public boolean notImplemented;

  public static Reply call(MainActivity activity, String channel, String method, Object arguments) {
    Reply reply = new Reply();
    activity.messenger.send("com.lumo.lumo_mobile/" + channel, new MethodCall(method, arguments), reply);
    return reply;
  }

  /** Idles the main looper until the reply arrives from a background thread. */
  public Reply await() throws InterruptedException {
    for (int i = 0; i < 500 && answers == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return this;
  }

  @Override
  public void success(Object result) {
    value = result;
    answers++;
  }

  @Override
  public void error(String errorCode, String errorMessage, Object errorDetails) {
    code = errorCode;
    answers++;
  }

  @Override
  public void notImplemented() {
    notImplemented = true;
    answers++;
  }

  @Override
  public String toString() {
    return code != null ? "error " + code : notImplemented ? "not implemented" : "success " + value;
  }

  /**
   * FileProvider caches its roots per authority in a static map, and Robolectric gives each test
   * new directories in the same class loader: tests that share files forget the old roots first.
   */
  public static void forgetFileProviderRoots() throws ReflectiveOperationException {
    java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  public static Map<String, Object> args(Object... keysAndValues) {
    Map<String, Object> map = new java.util.HashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }
}
