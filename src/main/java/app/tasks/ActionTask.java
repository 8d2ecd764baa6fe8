/*
 * Packs one of several unrelated jobs into a Runnable so it can be handed to an executor, handler
 * or UI thread. The int kind picks the branch in run, and the three Object slots carry that
 * branch's inputs, cast to the types the branch expects. Kinds 0 to 6 each have a case. Any other
 * value, including the 7 set by the four-argument constructor, falls to the default branch, which
 * schedules an event on a transport backend. Kind 3 answers update method-channel calls, and for
 * an install it queues a new kind 4 task on the UI thread to run the install and reply.
 */
package app.tasks;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Parcel;

import app.analytics.AnalyticsCollector;
import app.assets.AssetData;
import app.assets.AssetEntry;
import app.assets.AssetState;
import app.assets.AssetStore;
import app.assets.AssetView;
import app.async.Completion;
import app.audio.AudioReleaser;
import app.backends.Backend;
import app.collect.ArraySeq;
import app.collect.ImmutableSeq;
import app.collect.SeqBuilder;
import app.collections.EmptyMap;
import app.delivery.DeliveryBackend;
import app.errors.ErrorReply;
import app.event.Notifier;
import app.lang.Equality;
import app.lang.ValueBox;
import app.lists.ListUtils;
import app.messaging.CacheKey;
import app.notify.NotificationCache;
import app.player.Player;
import app.push.PushMessage;
import app.routing.EventRecord;
import app.routing.RouteContext;
import app.time.TimeSource;
import app.transport.EventScheduler;
import app.update.ErrorTask;
import app.update.UpdateException;
import app.update.UpdateManager;
import app.update.UpdateManifest;
import app.util.DispatchTask;
import app.util.PeriodTracker;
import app.util.ResultTask;
import app.work.ScheduleTask;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/** Runnable whose work is selected by {@link #kind}; the three objects are its inputs. */
public final class ActionTask implements Runnable {

  /**
   * Selects the branch of run; any value outside 0 to 6 runs the default branch.
   */
  public final int kind;
  /**
   * Their meaning depends on kind; an object of the wrong type fails with ClassCastException when
   * run casts it.
   */
  public final Object first, second, third;

  /**
   * Builds a kind 7 task, which run sends to the default branch with scheduler, context and event
   * in the three slots.
   */
  public ActionTask(EventScheduler scheduler, RouteContext context, TimeSource clock, EventRecord event) {
    this.kind = 7;
    this.first = scheduler;
    this.second = context;
    this.third = event;
  }

  @Override
  public final void run() {
    switch(this.kind) {
      case 6: {
        AssetStore store = (AssetStore) this.first;
        String path = (String) this.second;
        AssetEntry entry = (AssetEntry) this.third;
        AssetState state = store.host.state;
        AssetView view = state.view;
        // The path is set on the shared host state before refresh, so the refresh sees the new
        // path.
        state.path = path;
        AssetData data = entry.data();
        // An entry without data leaves the index and the dirty flag untouched; refresh runs either
        // way.
        if (data != null) { view.registry.index.entries.put(entry.id(), data); view.dirty = true; }
        view.refresh();
        break;
      }
      case 0: {
        PlayerComponents components = (PlayerComponents) this.first;
        SeqBuilder builder = (SeqBuilder) this.second;
        CacheKey reading = (CacheKey) this.third;
        AnalyticsCollector collector = components.analytics;

        ArraySeq values = builder.build();
        PeriodTracker tracker = collector.queueTracker;
        Player player = collector.player;

        // These checks throw NullPointerException at this point if player or tracker is null.
        Objects.requireNonNull(player);
        Objects.requireNonNull(tracker);

        // The tracker's queue is replaced wholesale, and an empty build leaves playing and reading
        // as they were.
        tracker.queue = ImmutableSeq.copyOf(values);
        if (!values.isEmpty()){
          // The first element becomes the playing key; for example, building [a, b] sets playing
          // to a, and only this path requires reading to be non-null.
          tracker.playing = (CacheKey) values.get(0);
          Objects.requireNonNull(reading);
          tracker.reading = reading;
        }
        // current is resolved only while it is unset, so later runs keep it and only update
        // against the timeline.
        if (tracker.current == null) {
          tracker.current = PeriodTracker.resolveCurrent(player, tracker.queue, tracker.playing, tracker.period);
        }
        // The player must also be a Holder, whose timeline drives the update.
        tracker.update(((Holder) player).getTimeline());
        break;
      }
      case 5: {
        FirebaseMessagingService service = (FirebaseMessagingService) first;
        Intent intent = (Intent) second;
        Completion completion = (Completion) third;
        // It completes even if the call throws.
        try {service.b(intent); } finally { completion.complete(null); }
        break;
      }
      case 2: {
        AudioTrack track = (AudioTrack) first;
        Handler handler = (Handler) second;
        Notifier callback = (Notifier) third;

        try {
          track.flush();
          track.release();
        } finally {
          // The callback is posted only if the handler's looper thread is still alive, and this
          // happens even if flush or release threw.
          if (handler.getLooper().getThread().isAlive())
            handler.post(new DispatchTask(14, callback));

          // pendingCount is shared by all release tasks under this lock, and only the task that
          // brings it to zero shuts down and clears the executor; with two releases pending, the
          // first leaves 1 and the second shuts it down.
          synchronized (AudioReleaser.lock) {
            AudioReleaser.pendingCount--;
            if (AudioReleaser.pendingCount == 0) {
              AudioReleaser.executor.shutdown();
              AudioReleaser.executor = null;
            }
          }
        }
        break;
      }

      default: {
        EventScheduler scheduler = (EventScheduler) this.first;
        RouteContext context = (RouteContext) this.second;
        final String backendName = context.backendName;
        EventRecord event = (EventRecord) this.third;
        Objects.requireNonNull(scheduler);
        Logger logger = EventScheduler.LOGGER;
        try {
          Backend backend = scheduler.backends.get(backendName);
          // An unregistered name is only logged, the event is dropped, and nothing is thrown.
          if (backend == null) {
            String error =
                String.format("Transport backend '%s' is not registered", backendName);
            logger.warning(error);
          } else {
            // The decorated event, not the original, goes into a ScheduleTask on the scheduler's
            // executor.
            EventRecord decoratedEvent = ((DeliveryBackend) backend).decorate(event);
            scheduler.executor.execute(new ScheduleTask(scheduler, context, decoratedEvent, 1));
          }
        } catch (Exception e) {
          logger.warning("Error scheduling event " + e.getMessage());
        }
        break;
      }


      case 1: {
        PushMessage message = (PushMessage) this.first;
        Context context = (Context) this.second;
        BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
        try {
            // Messages that carry a notification are cached before dispatch.
            if (message.notification() != null) {
                NotificationCache.getInstance().store(message);
            }
            if (android.support.v4.media.session.a_2.O(context)) {
                if (androidx.lifecycle.p_2.l == null) {
                    androidx.lifecycle.p_2.l = new androidx.lifecycle.p_2();
                }
                androidx.lifecycle.p_2.l.d(message);
            } else {
                Intent backgroundIntent =
                        new Intent(context, FlutterFirebaseMessagingBackgroundService.class);
                Parcel parcel = Parcel.obtain();
                // The whole message travels as marshalled parcel bytes under the extra
                // notification.
                message.writeToParcel(parcel, 0);
                backgroundIntent.putExtra("notification", parcel.marshall());
                BaseBundle originalData = message.data;
                // The original priority takes precedence, and only the exact string high counts as
                // high priority, so a missing key gives false.
                String priority = originalData.getString("google.original_priority");
                if (priority == null) priority = originalData.getString("google.priority");
                boolean isHighPriority = "high".equals(priority);
                FlutterFirebaseMessagingBackgroundService.d(context, backgroundIntent, isHighPriority);
            }
        } finally {
            // finish runs even on failure, so the broadcast's pending result is always released.
            pendingResult.finish();
        }
        break;
      }


      case 3: {
        UpdateManager manager = (UpdateManager) this.first;
        SharedPreferences prefs = manager.prefs;
        Activity activity = manager.activity;
        MethodCall call = (MethodCall) this.second;
        MethodChannel.Result callback = (MethodChannel.Result) this.third;
        try {
          // Missing or non-map arguments are parsed as an empty map.
          Map args = call.arguments instanceof Map ? (Map) call.arguments : null;
          if (args == null) {
            args = EmptyMap.INSTANCE;
          }
          UpdateManifest manifest = manager.parseManifest(args);
          String methodName = call.method;
          String url = manifest.url;

          if (methodName.equals("start")) {
            manager.prepareStart(manifest);
          }

          String installedIdentity = prefs.getString("identity", null);
          // completed means the identity saved in preferences matches the manifest's identity.
          boolean completed = Equality.equal(installedIdentity, manifest.identity());
          if (methodName.equals("install") && !completed) {
            throw new UpdateException("UPDATE_NOT_READY");
          }

          // Install needs a matching identity, phase ready and a verified APK, checked in that
          // order.
          if (methodName.equals("install")) {
            Map state = manager.state(manifest);
            if (!Equality.equal(state.get("phase"), "ready")) {
              throw new UpdateException("UPDATE_NOT_READY");
            }

            try {
              File apk = manager.apkFile(manifest);
              manager.verifyApk(apk, manifest);
            } catch (UpdateException e) {
              java.util.List integrityFailedReasons =
                  ListUtils.asList(new String[] {
                        "INTEGRITY_FAILED",
                        "INVALID_APK",
                        "SIGNATURE_MISMATCH"
                      });
              // Only integrity-type codes delete the file and persist the code under error, and
              // every verification failure is rethrown to the outer handler.
              if (integrityFailedReasons.contains(e.code)) {
                manager.apkFile(manifest).delete();
                prefs.edit().putString("error", e.code).commit();
              }
              throw e;
            }
            // The kind 4 task answers the callback itself, so this path ends here without a
            // ResultTask.
            activity.runOnUiThread(new ActionTask(callback, manager, manifest, 4));
            break;
          }

          ValueBox response = new ValueBox();
          // Without a completed download, the reply is a fresh idle state; for example, totalBytes
          // 5000 gives idle, 0, 5000, and a null totalBytes gives 0.
          response.value = completed
              ? manager.state(manifest)
              : UpdateManager.stateOf("idle", 0L, manifest.totalBytes != null ? manifest.totalBytes.longValue() : 0L, null, 10);

          // A new download starts only from idle or failed, so a repeated start during a download
          // just returns the current state.
          if (methodName.equals("start")
              && ListUtils.asList(new String[] {"idle", "failed"})
                  .contains(((Map) response.value).get("phase"))) {
            manager.clearPrevious(manifest);
            // The old error is removed and the url is saved in one commit, and a failed commit
            // aborts before anything is enqueued.
            if (!prefs.edit().remove("error").putString("url", url).commit()) {
              throw new UpdateException("STORAGE_UNAVAILABLE");
            }
            manager.updateDir().mkdirs();

            DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(url))
                    .setDestinationUri(Uri.fromFile(manager.downloadFile(manifest)))
                    .setTitle("Lumo update " + manifest.version)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true);

            long downloadId = manager.downloads.enqueue(request);
            // The download id is saved, and the state is read again so the reply shows the newly
            // enqueued download.
            prefs.edit().putLong("downloadId", downloadId).commit();
            response.value = manager.state(manifest);
          }

          activity.runOnUiThread(new ResultTask(29, callback, response));
        } catch (UpdateException e) {
          activity.runOnUiThread(new ErrorTask(0, callback, e));
        } catch (SecurityException e) {
          activity.runOnUiThread(new ErrorReply(callback, 1));
        } catch (Exception e) {
          activity.runOnUiThread(new ErrorReply(callback, 2));
        }
        break;
      }

      case 4: {
        MethodChannel.Result callback = (MethodChannel.Result) this.first;
        UpdateManager manager = (UpdateManager) this.second;
        UpdateManifest manifest = (UpdateManifest) this.third;
        try {
          // UpdateException codes are passed as both code and message, and any other failure
          // becomes INSTALL_UNAVAILABLE.
          callback.success(manager.install(manifest));
        } catch (UpdateException e) {
          callback.error(e.code, e.code, null);
        } catch (Exception e) {
          callback.error("INSTALL_UNAVAILABLE", "INSTALL_UNAVAILABLE", null);
        }
        break;
      }
    }
  }

  /**
   * The caller must pass objects matching the types that the branch for this kind casts to.
   */
  public ActionTask(Object first, Object second, Object third, int kind) {
    this.kind = kind;
    this.first = first;
    this.second = second;
    this.third = third;
  }
}
