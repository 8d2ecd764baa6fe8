package app.update;

import io.flutter.plugin.common.MethodChannel;

/** Answers a result with an update failure (kind 0): its code is the error code and message. */
public final class ErrorTask implements Runnable {
  public final int kind;
  public final MethodChannel.Result result;
  public final UpdateException exception;

  public ErrorTask(int kind, MethodChannel.Result result, UpdateException exception) {
    this.kind = kind;
    this.result = result;
    this.exception = exception;
  }

  @Override
  public void run() {
    result.error(exception.code, exception.code, null);
  }
}
