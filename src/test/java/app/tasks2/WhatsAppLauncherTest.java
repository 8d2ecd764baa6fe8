/*
 * Calls the whatsapp_launcher channel on a Robolectric MainActivity and checks the intents it
 * starts. These cover the task-media directory it reports, the variant packages it finds
 * installed, image shares sent as a content URI from the app's taskmedia provider authority, and
 * view intents that open a chat. The other two tests check which inputs are rejected before any
 * activity starts, and that an unresolvable launch answers false.
 */
package app.tasks2;

import static com.lumo.lumo_mobile.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.lumo.lumo_mobile.MainActivity;
import com.lumo.lumo_mobile.Reply;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppLauncherTest {
  /**
   * The tests write media files under this name: 64 'a' characters followed by .jpg.
   */
  private static final String NAME = String.join("", Collections.nCopies(64, "a")) + ".jpg";
  private MainActivity activity;
  private File media;

  @Before
  public void start() throws Exception {
    // Reset through Reply before the activity is built, so each test begins from the same provider
    // state.
    Reply.forgetFileProviderRoots();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The directory path comes from the channel itself, so files written there are in the place
    // the handler reports.
    media = new File((String) call("taskMediaDirectory", null).value);
  }

  private Reply call(String method, Object arguments) {
    return Reply.call(activity, "whatsapp_launcher", method, arguments);
  }

  /**
   * Keeps only the low byte of each int, so values such as 0xff fit a Java byte.
   */
  private File write(File dir, String name, int... values) throws Exception {
    File file = new File(dir, name);
    byte[] bytes = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      bytes[i] = (byte) values[i];
    }
    Files.write(file.toPath(), bytes);
    return file;
  }

  /**
   * Fixes the phone and caption. pkg may be null, as it is for shareImageStandard, which picks the
   * package itself.
   */
  private Map<String, Object> share(Object pkg, File file, Object mime) {
    return args("package", pkg, "phone", "4930123456", "caption", "Task 4", "localPath", file.getPath(), "mime", mime);
  }

  @Test
  public void listsSharesAndOpens() throws Exception {
    assertTrue(media.isDirectory());
    // The reported path is canonical and points to the task-media folder under the files
    // directory.
    assertEquals(new File(activity.getFilesDir(), "task-media").getCanonicalPath(), media.getPath());
    PackageInfo whatsApp = new PackageInfo();
    whatsApp.packageName = "com.whatsapp";
    whatsApp.applicationInfo = new ApplicationInfo();
    whatsApp.applicationInfo.packageName = "com.whatsapp";
    whatsApp.applicationInfo.enabled = true;
    // Only the installed, enabled com.whatsapp package is listed by installedVariants.
    shadowOf(activity.getPackageManager()).installPackage(whatsApp);
    assertEquals(Arrays.asList("com.whatsapp"), call("installedVariants", null).value);

    // Six bytes, which are checked later as the size behind the shared URI.
    File image = write(media, NAME, 0xff, 0xd8, 0xff, 0xe0, 1, 2);
    // shareImage may target com.whatsapp.w4b even though only com.whatsapp is installed, and the
    // send intent names that package.
    assertEquals(true, call("shareImage", share("com.whatsapp.w4b", image, "image/jpeg")).value);
    Intent send = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("com.whatsapp.w4b", send.getPackage());
    assertEquals("Task 4", send.getStringExtra(Intent.EXTRA_TEXT));
    // The read-grant flag gives the receiver access. Through the provider, the stream URI resolves
    // to the same type and to the six-byte size.
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.lumo.lumo_mobile.taskmedia", uri.getAuthority());
    assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
    try (ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri, "r")) {
      assertEquals(6, descriptor.getStatSize());
    }
    // shareImageStandard with no package sends to com.whatsapp.
    assertEquals(true, call("shareImageStandard", share(null, image, "image/jpeg")).value);
    assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());

    // openStandard builds a view intent for com.whatsapp. Its data link carries the phone in the
    // path and the message as the text query parameter.
    assertEquals(true, call("openStandard", args("phone", "4930123456", "message", "Hi")).value);
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("com.whatsapp", view.getPackage());
    assertEquals("https://wa.me/4930123456?text=Hi", view.getDataString());
  }

  @Test
  public void sharingRulesRejectBadData() throws Exception {
    // The same-named file outside task-media answers INVALID_MEDIA. So do a file named photo.jpg
    // and a three-byte file whose name differs only in its first letter.
    File image = write(media, NAME, 0xff, 0xd8, 0, 0);
    File outside = write(activity.getFilesDir(), NAME, 0xff, 0xd8, 0, 0);
    assertEquals("INVALID_MEDIA", call("shareImage", share("com.whatsapp", outside, "image/jpeg")).code);
    assertEquals("INVALID_MEDIA", call("shareImage",
        share("com.whatsapp", write(media, "photo.jpg", 0xff, 0xd8, 0, 0), "image/jpeg")).code);
    assertEquals("INVALID_MEDIA", call("shareImage",
        share("com.whatsapp", write(media, "b" + NAME.substring(1), 0xff, 0xd8, 0), "image/jpeg")).code);
    // An unknown package, an image/png type and a phone with a leading plus each answer
    // INVALID_ARGUMENT.
    assertEquals("INVALID_ARGUMENT", call("shareImage", share("com.example", image, "image/jpeg")).code);
    assertEquals("INVALID_ARGUMENT", call("shareImage", share("com.whatsapp", image, "image/png")).code);
    Map<String, Object> plusPhone = share("com.whatsapp", image, "image/jpeg");
    plusPhone.put("phone", "+4930123456");
    assertEquals("INVALID_ARGUMENT", call("shareImage", plusPhone).code);
    // A file with an accepted name but different leading bytes answers MEDIA_UNREADABLE rather
    // than INVALID_MEDIA.
    assertEquals("MEDIA_UNREADABLE", call("shareImage",
        share("com.whatsapp", write(media, "c" + NAME.substring(1), 'G', 'I', 'F', 0), "image/jpeg")).code);
  }

  @Test
  public void openRulesAndNoTakingActivity() {
    // open rejects an unknown package and a phone that begins with 0, and openStandard rejects a
    // missing message.
    assertEquals("INVALID_ARGUMENT", call("open", args("package", "com.example", "phone", "4930123456", "message", "")).code);
    assertEquals("INVALID_ARGUMENT", call("open", args("package", "com.whatsapp", "phone", "0123456789", "message", "")).code);
    assertEquals("INVALID_ARGUMENT", call("openStandard", args("phone", "4930123456")).code);
    // With checkActivities(true), starting an intent that no activity resolves fails, and open
    // answers false rather than an error code.
    shadowOf(activity.getApplication()).checkActivities(true);
    assertEquals(false, call("open", args("package", "com.whatsapp.w4b", "phone", "4930123456", "message", "")).value);
  }
}
