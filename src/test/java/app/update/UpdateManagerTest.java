/*
 * Drives the app_update channel on a Robolectric MainActivity through status, start and install,
 * with the shadow DownloadManager used to complete downloads. The manifest map carries the url,
 * version, sha256 and totalBytes. Its sha256 is computed from the same bytes that downloaded
 * writes into the download destination. The tests check the phase that status reports, the
 * DownloadManager request, the installer intent, and the error codes for signature, package, hash,
 * manifest and readiness failures.
 */
package app.update;

import static com.lumo.lumo_mobile.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.lumo.lumo_mobile.MainActivity;
import com.lumo.lumo_mobile.Reply;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
  /**
   * 17 bytes, which matches totalBytes and the sizes reported to the download shadow.
   */
  private static final byte[] APK = "an update archive".getBytes();
  private MainActivity activity;
  private ShadowDownloadManager downloads;
  private Map<String, Object> manifest;

  @Before
  public void start() throws Exception {
    Reply.forgetFileProviderRoots();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    downloads = shadowOf(activity.updates.downloads);
    // Lowercase hex of the SHA-256 of APK, two digits per byte, in the form the manifest's sha256
    // expects.
    StringBuilder sha = new StringBuilder();
    for (byte b : MessageDigest.getInstance("SHA-256").digest(APK)) {
      sha.append(String.format("%02x", b));
    }
    manifest = args("url", "https://updates.invalid/lumo.apk", "version", "2.0", "sha256", sha.toString(), "totalBytes", 17);
  }

  private Reply call(String method, Map<String, Object> arguments) throws InterruptedException {
    return Reply.call(activity, "app_update", method, arguments).await();
  }

  /**
   * status and start answer a map whose phase entry names the update's state.
   */
  private Object phase(Reply reply) {
    return ((Map<?, ?>) reply.value).get("phase");
  }

  /** Starts the download, has the DownloadManager finish it into the file, and signs the archive. */
  private File downloaded(String packageName, String signer) throws Exception {
    // start stores the DownloadManager id in prefs under downloadId. The request is found through
    // that id, and its destination is where the archive bytes are written.
    assertEquals("downloading", phase(call("start", manifest)));
    DownloadManager.Request request = downloads.getRequest(activity.updates.prefs.getLong("downloadId", -1));
    File apk = new File(shadowOf(request).getDestination().getPath());
    Files.write(apk.toPath(), APK);
    // Reporting success with 17 of 17 bytes lets status answer ready.
    shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
    shadowOf(request).setBytesSoFar(17);
    shadowOf(request).setTotalSize(17);
    // The installed app gets signature 0a0b, while the archive gets the given package name and
    // signer. install checks these against each other.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
        new Signature[] {new Signature("0a0b")};
    PackageInfo archive = new PackageInfo();
    archive.packageName = packageName;
    archive.signatures = new Signature[] {new Signature(signer)};
    shadowOf(activity.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
    return apk;
  }

  @Test
  public void downloadsAndInstallsAnUpdate() throws Exception {
    // Before start the phase is idle, and totalBytes comes back from the manifest as a Long.
    Reply idle = call("status", manifest);
    assertEquals("idle", phase(idle));
    assertEquals(17L, ((Map<?, ?>) idle.value).get("totalBytes"));
    downloaded("com.lumo.lumo_mobile", "0a0b");
    // Starting again with the same manifest does not enqueue a second download.
    call("start", manifest);
    assertEquals(1, downloads.getRequestCount());
    DownloadManager.Request request = downloads.getRequest(activity.updates.prefs.getLong("downloadId", -1));
    // The title joins a fixed label with the version, and the MIME type is the package-archive
    // type.
    assertEquals("Lumo update 2.0", shadowOf(request).getTitle());
    assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

    Reply ready = call("status", manifest);
    assertEquals("ready", phase(ready));
    assertEquals(17L, ((Map<?, ?>) ready.value).get("downloadedBytes"));
    // install starts an activity with a content URI and the package-archive type. Once
    // checkActivities makes unresolvable starts fail, install answers INSTALL_UNAVAILABLE.
    assertEquals(true, call("install", manifest).value);
    Intent installer = shadowOf(activity).getNextStartedActivity();
    assertEquals("content", installer.getData().getScheme());
    assertEquals("application/vnd.android.package-archive", installer.getType());
    shadowOf(activity.getApplication()).checkActivities(true);
    assertEquals("INSTALL_UNAVAILABLE", call("install", manifest).code);
  }

  @Test
  public void verificationFailuresDeleteTheFile() throws Exception {
    // A signer that differs from the installed app's gives SIGNATURE_MISMATCH, deletes the archive
    // and leaves status failed.
    File apk = downloaded("com.lumo.lumo_mobile", "0c0d");
    assertEquals("SIGNATURE_MISMATCH", call("install", manifest).code);
    assertFalse(apk.exists());
    assertEquals("failed", phase(call("status", manifest)));

    // A different package name gives INVALID_APK.
    apk = downloaded("com.example.other", "0a0b");
    assertEquals("INVALID_APK", call("install", manifest).code);

    apk = downloaded("com.lumo.lumo_mobile", "0a0b");
    // Rewriting the file after the download breaks the SHA-256 match. This gives INTEGRITY_FAILED,
    // which is also saved in prefs under error.
    Files.write(apk.toPath(), "another archive".getBytes());
    assertEquals("INTEGRITY_FAILED", call("install", manifest).code);
    assertEquals("INTEGRITY_FAILED", activity.updates.prefs.getString("error", null));
  }

  @Test
  public void installNeedsAReadyUpdateOfTheSameIdentity() throws Exception {
    // install answers UPDATE_NOT_READY before start, during the download, and for a manifest with
    // another version.
    assertEquals("UPDATE_NOT_READY", call("install", manifest).code);
    assertEquals("downloading", phase(call("start", manifest)));
    assertEquals("UPDATE_NOT_READY", call("install", manifest).code);
    manifest.put("version", "2.1");
    assertEquals("UPDATE_NOT_READY", call("install", manifest).code);
    // With an ftp url, start answers UPDATE_FAILED. Without sha256, status answers
    // INVALID_MANIFEST.
    manifest.put("url", "ftp://updates.invalid/lumo.apk");
    assertEquals("UPDATE_FAILED", call("start", manifest).code);
    manifest.remove("sha256");
    assertEquals("INVALID_MANIFEST", call("status", manifest).code);
  }
}
