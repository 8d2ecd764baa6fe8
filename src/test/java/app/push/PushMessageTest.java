/*
 * Checks, under Robolectric, how an incoming push message is handled. A broadcast of the receive
 * action should end in a started FlutterFirebaseMessagingBackgroundService that carries the
 * marshalled message bundle and a priority flag. Direct ActionTask runs check that the broadcast's
 * pending result is finished even when handling fails, and that no service is started while the
 * app is in the foreground. They also check that a failing FirebaseMessagingService still
 * completes its Completion. Each test begins with the app reported as a cached background process;
 * inForeground changes that by replacing the ActivityManager's process list.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import app.async.Completion;
import app.notify.NotificationCache;
import app.tasks.ActionTask;

import com.google.firebase.messaging.FirebaseMessagingService;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
  private Application app;

  @Before
  public void start() {
    app = RuntimeEnvironment.getApplication();
    inForeground(false);
  }

  private void inForeground(boolean foreground) {
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
    // The entry is named after the app's own package, which ties the reported importance to this
    // app's process.
    process.processName = app.getPackageName();
    process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
  }

  /**
   * Stores the id under google.message_id, then adds the varargs as key/value pairs taken two at a
   * time. An odd count throws ArrayIndexOutOfBoundsException on the last key.
   */
  private static Bundle message(String id, String... keysAndValues) {
    Bundle bundle = new Bundle();
    bundle.putString("google.message_id", id);
    for (int i = 0; i < keysAndValues.length; i += 2) {
      bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    return bundle;
  }

  /** Runs kind 1 as the receiver does and answers whether the pending result was finished. */
  private boolean handle(Context context, Bundle message) {
    // The PendingResult has no receiver state behind it. Its Robolectric shadow records whether
    // finish() was called, and that record is what handle reports.
    BroadcastReceiver.PendingResult pending = new BroadcastReceiver.PendingResult(0, null, null, 0, false, false, null, 0, 0);
    try {
      new ActionTask(new PushMessage(message), context, pending, 1).run();
    } catch (RuntimeException expected) {
      // Handling may fail; the broadcast must be finished all the same.
    }
    return ((ShadowBroadcastPendingResult) Shadow.extract(pending)).getFuture().isDone();
  }

  @Test
  public void receivedNotificationGoesToTheBackgroundService() throws Exception {
    // The title and the high priority go through the whole receiver path, up to the service start.
    app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(
        message("m-1", "gcm.n.title", "New task", "google.priority", "high")));
    Intent started = null;
    // The service start may come after sendBroadcast returns. The loop therefore idles the main
    // looper and polls for a started service up to 500 times, 10 ms apart, which is about five
    // seconds at most.
    for (int i = 0; i < 500 && started == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      started = shadowOf(app).getNextStartedService();
      Thread.sleep(10);
    }
    assertEquals(FlutterFirebaseMessagingBackgroundService.class.getName(), started.getComponent().getClassName());
    assertTrue(started.getBooleanExtra("highPriority", false));
    // The extra holds a Bundle marshalled to bytes. The Parcel must be rewound to position 0 after
    // unmarshall before readBundle can read it back.
    byte[] marshalled = started.getByteArrayExtra("notification");
    Parcel parcel = Parcel.obtain();
    parcel.unmarshall(marshalled, 0, marshalled.length);
    parcel.setDataPosition(0);
    assertEquals("New task", parcel.readBundle().getString("gcm.n.title"));
    // The handled message is also kept in NotificationCache under its id.
    assertEquals("m-1", NotificationCache.getInstance().messages.get("m-1").messageId());
  }

  @Test
  public void foregroundPriorityAndFinishing() {
    // With original priority normal and priority high, the highPriority extra is present and
    // false; the default of true would show up otherwise. This background message is not cached by
    // id.
    assertTrue(handle(app, message("m-2", "google.original_priority", "normal", "google.priority", "high")));
    assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("highPriority", true));
    assertNull(NotificationCache.getInstance().messages.get("m-2"));

    // In the foreground the pending result is still finished, but no service is started.
    inForeground(true);
    Bundle data = message("m-3", "gcm.notification.body", "Soon");
    assertTrue(handle(app, data));
    assertSame(data, ((PushMessage) androidx.lifecycle.p_2.l.value).data);
    assertNull(shadowOf(app).getNextStartedService());

    // A null context must not keep the pending result from being finished.
    assertTrue(handle(null, message("m-4", "gcm.n.title", "Lost")));
  }

  @Test
  public void serviceTaskCompletesEvenWhenHandlingFails() {
    Completion completion = new Completion();
    // onMessageReceived always throws, which shows that the completion is reached before the
    // exception propagates.
    FirebaseMessagingService failing = new FirebaseMessagingService() {
      @Override
      public void onMessageReceived(PushMessage message) {
        throw new IllegalStateException("handler failed");
      }
    };
    try {
      new ActionTask(failing, new Intent().putExtras(message("m-5")), completion, 5).run();
    } catch (IllegalStateException expected) {
      // The failure reaches the caller after the completion.
    }
    assertTrue(completion.isDone());
  }
}
