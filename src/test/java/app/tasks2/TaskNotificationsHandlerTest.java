/*
 * Calls the task_notifications channel on a Robolectric MainActivity through Reply without
 * awaiting. Every asserted answer here is already present when the call returns. The tests check
 * that the lumo_task_updates channel exists after setup and that a second show with the same id
 * replaces the first notification. They also check that the permission flow under request code
 * 6105 and the argument rules answer the expected codes without posting anything.
 */
package app.tasks2;

import static com.lumo.lumo_mobile.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lumo.lumo_mobile.MainActivity;
import com.lumo.lumo_mobile.R;
import com.lumo.lumo_mobile.Reply;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskNotificationsHandlerTest {
  private static final String POST = "android.permission.POST_NOTIFICATIONS";
  private MainActivity activity;
  private NotificationManager manager;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
  }

  private Reply call(String method, Object arguments) {
    return Reply.call(activity, "task_notifications", method, arguments);
  }

  @Test
  public void postsAndReplacesTaskNotifications() {
    // The channel already exists after activity setup, before any notification is shown.
    assertNotNull(manager.getNotificationChannel("lumo_task_updates"));
    shadowOf(activity.getApplication()).grantPermissions(POST);
    assertEquals(1, call("showTaskNotification", args("id", 7, "title", "New task", "body", "Water the plants")).answers);
    // A second show with id 7 updates the same notification, so only one remains, and it carries
    // the later title and text.
    call("showTaskNotification", args("id", 7, "title", "Task moved", "body", "Water the roses"));

    List<Notification> posted = shadowOf(manager).getAllNotifications();
    assertEquals(1, posted.size());
    Notification notification = posted.get(0);
    assertEquals("lumo_task_updates", notification.getChannelId());
    assertEquals("Task moved", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Water the roses", notification.extras.getString(Notification.EXTRA_TEXT));
    // The small icon is the launcher mipmap, and the content intent opens MainActivity.
    assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
    assertEquals(MainActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void permissionAndInputErrors() {
    // Without POST_NOTIFICATIONS, the status is denied and a show call answers PERMISSION_DENIED.
    assertEquals("denied", call("permissionStatus", null).value);
    assertEquals("PERMISSION_DENIED", call("showTaskNotification", args("id", 1, "title", "t", "body", "b")).code);

    // The request is answered only once onRequestPermissionsResult arrives with code 6105. A
    // second request in the meantime answers REQUEST_IN_PROGRESS.
    Reply request = call("requestPermission", null);
    assertEquals(6105, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertEquals("REQUEST_IN_PROGRESS", call("requestPermission", null).code);
    shadowOf(activity.getApplication()).grantPermissions(POST);
    activity.onRequestPermissionsResult(6105, new String[] {POST}, new int[] {0});
    assertEquals("granted", request.value);

    // Even with permission granted, an id of 0, a blank title or a missing body is rejected.
    // Nothing is posted anywhere in this test.
    assertEquals("INVALID_ARGUMENT", call("showTaskNotification", args("id", 0, "title", "t", "body", "b")).code);
    assertEquals("INVALID_ARGUMENT", call("showTaskNotification", args("id", 1, "title", " ", "body", "b")).code);
    assertEquals("INVALID_ARGUMENT", call("showTaskNotification", args("id", 1, "title", "t")).code);
    assertEquals(0, shadowOf(manager).getAllNotifications().size());
  }
}
