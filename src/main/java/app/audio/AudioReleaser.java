package app.audio;

import android.media.AudioTrack;
import android.os.Handler;

import app.event.Notifier;
import app.tasks.ActionTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Releases audio tracks on a shared background thread. The thread exists while releases are
 * pending; the release that brings the count to zero shuts it down.
 */
public final class AudioReleaser {
  public static final Object lock = new Object();
  public static int pendingCount;
  public static ExecutorService executor;

  private AudioReleaser() {}

  /** Flushes and releases the track, then posts the callback to the handler's thread. */
  public static void release(AudioTrack track, Handler handler, Notifier callback) {
    synchronized (lock) {
      if (executor == null) {
        executor = Executors.newSingleThreadExecutor();
      }
      pendingCount++;
      executor.execute(new ActionTask(track, handler, callback, 2));
    }
  }
}
