package app.util;

import app.lang.ValueBox;

import io.flutter.plugin.common.MethodChannel;

/** Answers a result with the value that the box holds when it runs (kind 29). */
public final class ResultTask implements Runnable {
  public final int kind;
  public final MethodChannel.Result result;
  public final ValueBox box;

  public ResultTask(int kind, MethodChannel.Result result, ValueBox box) {
    this.kind = kind;
    this.result = result;
    this.box = box;
  }

  @Override
  public void run() {
    result.success(box.value);
  }
}
