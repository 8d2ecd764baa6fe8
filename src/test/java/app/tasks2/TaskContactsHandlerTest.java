/*
 * Calls the task_contacts method channel through Reply, which routes a method name and its
 * arguments to a Robolectric-built MainActivity. Reply records the answer's value, its error code
 * and how many times it was answered. The tests cover inserting, batch inserting, listing and
 * deleting raw contacts against a registered ContactsProvider, and the permission flow under
 * request code 6104. They also cover argument validation, provider failures, opening the app's
 * settings page, and closing the channel when the activity is destroyed. Tests that reach argument
 * or provider checks grant both contacts permissions first.
 */
package app.tasks2;

import static com.lumo.lumo_mobile.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.lumo.lumo_mobile.MainActivity;
import com.lumo.lumo_mobile.Reply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TaskContactsHandlerTest {
  private static final String[] PERMISSIONS = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  private Reply call(String method, Object arguments) throws InterruptedException {
    // Waits for the answer before returning, so the asserts see the final value or error code.
    return Reply.call(activity, "task_contacts", method, arguments).await();
  }

  private void grant() {
    shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
  }

  @Test
  public void insertsListsAndDeletesTaskContacts() throws Exception {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    grant();
    // insert answers the new raw contact id as a Long.
    long id = (Long) call("insert", args("displayName", "Ada Task", "phoneE164", "+4930123456")).value;
    // The raw contact's data rows are read ordered by mimetype. The first data1 holds the display
    // name and the second holds the phone number.
    try (Cursor data = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
        new String[] {"data1"}, "raw_contact_id = ?", new String[] {String.valueOf(id)}, "mimetype")) {
      data.moveToFirst();
      assertEquals("Ada Task", data.getString(0));
      data.moveToNext();
      assertEquals("+4930123456", data.getString(0));
    }
    // insertBatch answers with a list holding one raw contact id per phone.
    List<?> batch = (List<?>) call("insertBatch", args("phones", Arrays.asList("+4930111111", "+4930222222"))).value;
    assertEquals(2, batch.size());
    // The query mixes the batch ids, the single id and 999L, which no insert returned. The answer
    // drops 999L and lists the single id first, so it does not follow request order.
    List<Object> ids = new ArrayList<>(batch);
    ids.add(id);
    ids.add(999L);
    assertEquals(Arrays.asList(id, batch.get(0), batch.get(1)), call("existingRawContactIds", args("rawContactIds", ids)).value);
    // After delete answers true, the same query lists only the batch ids.
    assertEquals(true, call("delete", args("rawContactId", id)).value);
    assertEquals(batch, call("existingRawContactIds", args("rawContactIds", ids)).value);
  }

  @Test
  public void permissionIsRequestedOnceAndAnswered() throws Exception {
    // Without granted permissions, each of the four contacts methods answers PERMISSION_DENIED.
    assertEquals("PERMISSION_DENIED", call("insert", args("displayName", "A", "phoneE164", "+4930123456")).code);
    assertEquals("PERMISSION_DENIED", call("insertBatch", args("phones", Collections.emptyList())).code);
    assertEquals("PERMISSION_DENIED", call("existingRawContactIds", args("rawContactIds", Collections.emptyList())).code);
    assertEquals("PERMISSION_DENIED", call("delete", args("rawContactId", 1)).code);

    // This call is not awaited. The request stays unanswered (answers is 0) while the permission
    // request under code 6104 is open, and a second request in that time answers
    // REQUEST_IN_PROGRESS.
    Reply first = Reply.call(activity, "task_contacts", "requestPermission", null);
    assertEquals(0, first.answers);
    assertEquals(6104, shadowOf(activity).getLastRequestedPermission().requestCode);
    assertEquals("REQUEST_IN_PROGRESS", call("requestPermission", null).code);
    grant();
    // Delivering both grants answers the waiting request, and a later request answers granted
    // directly.
    activity.onRequestPermissionsResult(6104, PERMISSIONS, new int[] {0, 0});
    assertEquals("granted", first.value);
    assertEquals("granted", call("requestPermission", null).value);
  }

  @Test
  public void denialWithoutRationaleIsPermanent() throws Exception {
    Reply request = Reply.call(activity, "task_contacts", "requestPermission", null);
    // Both permissions are denied, and the answer is permanentlyDenied. A later request answers
    // the same.
    activity.onRequestPermissionsResult(6104, PERMISSIONS, new int[] {-1, -1});
    assertEquals("permanentlyDenied", request.value);
    assertEquals("permanentlyDenied", call("requestPermission", null).value);
  }

  @Test
  public void invalidInputIsRejected() throws Exception {
    grant();
    // A name of 81 characters, which the insert case below expects to be rejected.
    String name81 = String.join("", Collections.nCopies(81, "a"));
    // Each row breaks one input rule. The rows are: a blank name, an 81-character name, a phone
    // whose digits start with 0 after the plus, 51 phones, a phone without a leading plus, a
    // missing phones list, an id of 0 in the list, 1001 ids, a missing id list, and a delete id of
    // 0.
    for (Object[] bad : new Object[][] {
        {"insert", args("displayName", " ", "phoneE164", "+4930123456")},
        {"insert", args("displayName", name81, "phoneE164", "+4930123456")},
        {"insert", args("displayName", "Ada", "phoneE164", "+030123456")},
        {"insertBatch", args("phones", Collections.nCopies(51, "+4930123456"))},
        {"insertBatch", args("phones", Arrays.asList("+4930123456", "12345678"))},
        {"insertBatch", args()},
        {"existingRawContactIds", args("rawContactIds", Arrays.asList(1, 0))},
        {"existingRawContactIds", args("rawContactIds", Collections.nCopies(1001, 1))},
        {"existingRawContactIds", args()},
        {"delete", args("rawContactId", 0)}}) {
      // The method and its arguments go into the assertion message, so a failing row names itself.
      assertEquals(bad[0] + " " + bad[1], "INVALID_ARGUMENT", call((String) bad[0], bad[1]).code);
    }
  }

  @Test
  public void failingTasksAnswerTheirErrorCodes() throws Exception {
    grant();
    // No contacts provider is registered here, so every task fails.
    assertEquals("QUERY_FAILED", call("existingRawContactIds", args("rawContactIds", Arrays.asList(1))).code);
    assertEquals("INSERT_FAILED", call("insert", args("displayName", "Ada", "phoneE164", "+4930123456")).code);
  }

  @Test
  public void openSettingsShowsTheAppDetails() throws Exception {
    // openSettings answers exactly once and starts the application-details settings screen for the
    // app's own package.
    assertEquals(1, call("openSettings", null).answers);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
    assertEquals("package:com.lumo.lumo_mobile", started.getDataString());
  }

  @Test
  public void closedChannelAnswersPendingResultsOnce() throws Exception {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    grant();
    Reply pending = Reply.call(activity, "task_contacts", "insertBatch", args("phones", Arrays.asList("+4930123456")));
    // Destroying the activity answers the not-awaited batch insert with CHANNEL_CLOSED at once.
    controller.pause().stop().destroy();
    assertEquals("CHANNEL_CLOSED", pending.code);
    // The pause gives the batch task time to finish. Its late result must not add a second answer.
    Thread.sleep(300);
    pending.await();
    assertEquals(1, pending.answers);
    // After destruction, new calls also answer CHANNEL_CLOSED.
    assertEquals("CHANNEL_CLOSED", call("permissionStatus", null).code);
  }
}
