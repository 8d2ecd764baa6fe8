/*
 * Starts MainActivity under Robolectric and sends one call on each of four channels, expecting
 * both permission queries to answer denied, no installed launcher variants, and an update status
 * that succeeds with phase idle.
 */
package com.lumo.lumo_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void startedActivityAnswersOnEachChannel() throws Exception {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    assertEquals("denied", Reply.call(activity, "task_contacts", "permissionStatus", null).value);
    assertEquals("denied", Reply.call(activity, "task_notifications", "permissionStatus", null).value);
    assertEquals(Collections.emptyList(), Reply.call(activity, "whatsapp_launcher", "installedVariants", null).value);
    // This reply may arrive later, so await idles the main looper in 10 ms steps, up to 500 times,
    // before the checks read it.
    Reply update = Reply.call(activity, "app_update", "status",
        Reply.args("url", "https://updates.invalid/lumo.apk", "version", "2.0", "sha256", "ab")).await();
    assertNull(update.code);
    assertEquals("idle", ((java.util.Map) update.value).get("phase"));
  }
}
