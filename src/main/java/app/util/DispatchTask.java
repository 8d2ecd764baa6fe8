package app.util;

import app.event.Notifier;

/** Kind 14: tells the notifier, on the thread that runs this task, that its track is released. */
public final class DispatchTask implements Runnable {
  public final int kind;
  public final Notifier notifier;

  public DispatchTask(int kind, Notifier notifier) {
    this.kind = kind;
    this.notifier = notifier;
  }

  @Override
  public void run() {
    notifier.onReleased();
  }
}
