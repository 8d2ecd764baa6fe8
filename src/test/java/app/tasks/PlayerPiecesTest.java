/*
 * Tests several player pieces in isolation. The first is an ActionTask that pushes a SeqBuilder
 * queue through PlayerComponents into the AnalyticsCollector's PeriodTracker. The others are
 * AudioReleaser releasing AudioTracks on one shared executor, FieldUpdater and VolumeUpdater
 * applying values to a Sink, and StreamWindow's argument checks, copy-on-change setters and
 * equality. JUnit builds a new instance for each test, so the Holder, tracker and components start
 * fresh each time. AudioReleaser keeps static state, so its test reads that state while holding
 * AudioReleaser.lock.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import app.analytics.AnalyticsCollector;
import app.audio.AudioReleaser;
import app.collect.SeqBuilder;
import app.messaging.CacheKey;
import app.player.Sink;
import app.util.PeriodTracker;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerPiecesTest {
  private final CacheKey first = new CacheKey("period-1");
  private final CacheKey second = new CacheKey("period-2");
  private final Holder player = new Holder();
  private final PeriodTracker tracker = new PeriodTracker();
  /**
   * The collector reads the Holder's current period and timeline, so the tests set those fields
   * before each run.
   */
  private final PlayerComponents components = new PlayerComponents(new AnalyticsCollector(tracker, player));

  @Test
  public void queueUpdateTracksThePlayersPeriods() {
    player.currentPeriodUid = "period-2";
    player.timeline = "timeline-1";
    CacheKey reading = new CacheKey("period-1");
    // The player is on period-2 and the queue holds first, second. Playing becomes the queue head,
    // current becomes the queued key whose value is period-2, and timeline-1 is recorded against
    // that key. Reading is the exact object passed in.
    new ActionTask(components, new SeqBuilder().add(first).add(second), reading, 0).run();
    assertEquals(Arrays.asList(first, second), tracker.queue);
    assertSame(first, tracker.playing);
    assertSame(reading, tracker.reading);
    assertSame(second, tracker.current);
    assertEquals("timeline-1", tracker.timelines.get(second));
  }

  @Test
  public void queueUpdateRules() {
    tracker.current = first;
    player.currentPeriodUid = "period-2";
    // The new queue holds only the key for the player's period, yet a current key that was set
    // beforehand stays as it was.
    new ActionTask(components, new SeqBuilder().add(second), first, 0).run();
    assertSame(first, tracker.current);
    // An empty queue with a null reading clears the queue but keeps the playing key from the
    // previous update.
    new ActionTask(components, new SeqBuilder(), null, 0).run();
    assertTrue(tracker.queue.isEmpty());
    assertSame(second, tracker.playing);
    // With an entry queued, a null reading throws NullPointerException.
    assertThrows(NullPointerException.class, () -> new ActionTask(components, new SeqBuilder().add(first), null, 0).run());
  }

  @Test
  public void releasesAudioTracksOnOneExecutor() throws Exception {
    AtomicInteger released = new AtomicInteger();
    Handler handler = new Handler(Looper.getMainLooper());
    AudioTrack[] tracks = new AudioTrack[2];
    ExecutorService shared;
    // Holding the lock keeps both releases pending until both are queued.
    synchronized (AudioReleaser.lock) {
      for (int i = 0; i < 2; i++) {
        tracks[i] = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
        // Each release receives the main-looper handler, and the counter callback is posted there.
        // The callbacks only run once the main looper is idled at the end.
        AudioReleaser.release(tracks[i], handler, released::incrementAndGet);
      }
      // Both releases share one executor. It is captured here because AudioReleaser clears the
      // field once the work is done.
      shared = AudioReleaser.executor;
      assertEquals(2, AudioReleaser.pendingCount);
    }
    // awaitTermination returns true, which shows the executor shuts itself down after its last
    // pending release. The static field is null afterwards.
    assertTrue(shared.awaitTermination(5, TimeUnit.SECONDS));
    assertNull(AudioReleaser.executor);
    assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks[1].getState());
    // Idling the main looper runs both posted callbacks, so the count reaches 2.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, released.get());
  }

  @Test
  public void updatersApplyToSinks() {
    Object[] seen = new Object[2];
    // Records what it is given: slot 0 holds the last queue passed to apply, and slot 1 holds the
    // last volume.
    Sink sink = new Sink() {
      @Override
      public void apply(List queue) {
        seen[0] = queue;
      }

      @Override
      public void setVolume(float volume) {
        seen[1] = volume;
      }
    };
    // The Holder's queue is reassigned after the updater is built, so FieldUpdater must read it
    // when apply runs.
    FieldUpdater fieldUpdater = new FieldUpdater(player);
    player.queue = Arrays.asList(first);
    fieldUpdater.apply(sink);
    new VolumeUpdater(0.5f).apply(sink);
    assertEquals(Arrays.asList(first), seen[0]);
    assertEquals(0.5f, seen[1]);
    // apply accepts a non-Sink argument and casts it, so the call fails with ClassCastException.
    assertThrows(ClassCastException.class, () -> new VolumeUpdater(1f).apply("not a sink"));
  }

  /**
   * Only the four trailing flags vary; the key, bounds and remaining arguments stay fixed.
   */
  private StreamWindow window(boolean paused, boolean active, boolean looping, boolean shuffling) {
    return new StreamWindow(first, 0, 100, 10, 20, false, paused, active, looping, shuffling);
  }

  @Test
  public void streamWindowRules() {
    // The constructor rejects looping without active, shuffling without active, and paused
    // together with active.
    assertThrows(IllegalArgumentException.class, () -> window(false, false, true, false));
    assertThrows(IllegalArgumentException.class, () -> window(false, false, false, true));
    assertThrows(IllegalArgumentException.class, () -> window(true, true, false, false));
    StreamWindow window = window(false, true, true, true);
    // Setting the start and end to their current values returns the same instance, not a copy.
    assertSame(window, window.withStartUs(0).withEndUs(100));
    // Changing a bound gives a new window with that field updated, and it no longer equals the
    // original.
    StreamWindow moved = window.withStartUs(5).withEndUs(90);
    assertEquals(5, moved.startUs);
    assertEquals(90, moved.endUs);
    assertNotEquals(window, moved);
    // Equality and hashCode follow the key's value rather than its identity.
    StreamWindow same = new StreamWindow(new CacheKey("period-1"), 0, 100, 10, 20, false, false, true, true, true);
    assertEquals(window, same);
    assertEquals(window.hashCode(), same.hashCode());
    StreamWindow keyless = new StreamWindow(null, 0, 100, 10, 20, false, false, true, true, true);
    // A null key is accepted by hashCode. Moving the start to 5 and back to 0 gives the same hash
    // again.
    assertEquals(keyless.hashCode(), keyless.withStartUs(5).withStartUs(0).hashCode());
  }
}
