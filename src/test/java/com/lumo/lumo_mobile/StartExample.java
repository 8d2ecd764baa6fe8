/*
 * Smoke run that starts MainActivity with an in-memory contacts provider registered and prints the
 * answer to one call on each of four channels through Reply's toString.
 */
package com.lumo.lumo_mobile;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric, makes one call on each channel and prints the replies. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
  @Test
  public void start() throws Exception {
    // Registered before the activity is built, since Robolectric has no contacts provider of its
    // own.
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // These replies are printed without await, so one that had not answered yet would print as
    // success null.
    System.out.println("task_contacts permissionStatus: "
        + Reply.call(activity, "task_contacts", "permissionStatus", null));
    System.out.println("task_notifications permissionStatus: "
        + Reply.call(activity, "task_notifications", "permissionStatus", null));
    System.out.println("whatsapp_launcher taskMediaDirectory: "
        + Reply.call(activity, "whatsapp_launcher", "taskMediaDirectory", null));
    System.out.println("app_update status: " + Reply.call(activity, "app_update", "status",
        Reply.args("url", "https://updates.invalid/lumo.apk", "version", "2.0", "sha256", "ab", "totalBytes", 1024))
        .await());
  }
}
