package app.errors;

import io.flutter.plugin.common.MethodChannel;

/** Answers a result with an error: kind 1 for a SecurityException, kind 2 for any other failure. */
public final class ErrorReply implements Runnable {
  public final MethodChannel.Result result;
  public final int kind;

  public ErrorReply(MethodChannel.Result result, int kind) {
    this.result = result;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (kind == 1) {
      result.error("UPDATE_FORBIDDEN", "The update is not permitted.", null);
    } else {
      result.error("UPDATE_FAILED", "The update failed.", null);
    }
  }
}
