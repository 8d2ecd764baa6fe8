package background;

import app.tasks2.TaskContactsHandler;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

/**
 * Runs a channel call's task on the background thread (kind 2), then answers its result on the UI
 * thread, unless the result was already answered, such as when the channel closed.
 */
public final class ChannelCallRunnable implements Runnable {
  public final Function0 task;
  public final TaskContactsHandler handler;
  public final MethodChannel.Result result;
  public final String errorCode;
  public final int kind;

  public ChannelCallRunnable(
      Function0 task, TaskContactsHandler handler, MethodChannel.Result result, String errorCode, int kind) {
    this.task = task;
    this.handler = handler;
    this.result = result;
    this.errorCode = errorCode;
    this.kind = kind;
  }

  @Override
  public void run() {
    Runnable reply;
    try {
      Object value = task.invoke();
      reply = () -> result.success(value);
    } catch (Exception e) {
      reply = () -> result.error(errorCode, e.getMessage(), null);
    }
    Runnable answer = reply;
    handler.activity.runOnUiThread(() -> {
      // Only a result that is still pending is answered, so each is answered once.
      if (handler.pendingResults.remove(result)) {
        answer.run();
      }
    });
  }
}
