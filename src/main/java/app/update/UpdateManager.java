package app.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.tasks.ActionTask;

import com.lumo.lumo_mobile.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k8.c0_2;

/**
 * Serves the app update channel. Every call runs as an ActionTask of kind 3 on one background
 * thread; the download itself is left to the DownloadManager, and what belongs to the current
 * update (its identity, url, download id and error) is kept in the preferences.
 */
public final class UpdateManager implements MethodChannel.MethodCallHandler {
  public final Activity activity;
  public final SharedPreferences prefs;
  public final DownloadManager downloads;
  public final MethodChannel channel;
  public final ExecutorService executor;

  public UpdateManager(MainActivity activity, c0_2 messenger) {
    this.activity = activity;
    this.prefs = activity.getSharedPreferences("app_update", Context.MODE_PRIVATE);
    this.downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    this.executor = Executors.newSingleThreadExecutor();
    this.channel = new MethodChannel(messenger, "com.lumo.lumo_mobile/app_update");
    this.channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    executor.execute(new ActionTask(this, call, result, 3));
  }

  /** Reads the manifest from the call's arguments; url, version and sha256 are required. */
  public UpdateManifest parseManifest(Map args) throws UpdateException {
    Object url = args.get("url");
    Object version = args.get("version");
    Object sha256 = args.get("sha256");
    Object totalBytes = args.get("totalBytes");
    if (!(url instanceof String) || !(version instanceof String) || !(sha256 instanceof String)) {
      throw new UpdateException("INVALID_MANIFEST");
    }
    return new UpdateManifest((String) url, (String) version, (String) sha256,
        totalBytes instanceof Number ? ((Number) totalBytes).longValue() : null);
  }

  /** A new identity replaces the stored one, and what belonged to the old one is cleared. */
  public void prepareStart(UpdateManifest manifest) {
    if (manifest.identity().equals(prefs.getString("identity", null))) {
      return;
    }
    clearPrevious(manifest);
    prefs.edit().clear().putString("identity", manifest.identity()).commit();
  }

  /** Removes the stored download and the files it left. */
  public void clearPrevious(UpdateManifest manifest) {
    long downloadId = prefs.getLong("downloadId", -1L);
    if (downloadId != -1L) {
      downloads.remove(downloadId);
    }
    File[] files = updateDir().listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
    prefs.edit().remove("downloadId").commit();
  }

  /** The state of the stored download: idle, downloading, ready or failed, with byte counts. */
  public Map state(UpdateManifest manifest) {
    long total = manifest.totalBytes != null ? manifest.totalBytes.longValue() : 0L;
    String error = prefs.getString("error", null);
    if (error != null) {
      return stateOf("failed", 0L, total, error, 0);
    }
    long downloadId = prefs.getLong("downloadId", -1L);
    if (downloadId == -1L) {
      return stateOf("idle", 0L, total, null, 10);
    }
    try (Cursor cursor = downloads.query(new DownloadManager.Query().setFilterById(downloadId))) {
      if (cursor == null || !cursor.moveToFirst()) {
        return stateOf("idle", 0L, total, null, 10);
      }
      int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
      long downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
      long size = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
      if (size <= 0L) {
        size = total;
      }
      if (status == DownloadManager.STATUS_SUCCESSFUL) {
        return stateOf("ready", downloaded, size, null, 0);
      } else if (status == DownloadManager.STATUS_FAILED) {
        return stateOf("failed", downloaded, size, "DOWNLOAD_FAILED", 0);
      }
      return stateOf("downloading", downloaded, size, null, 0);
    }
  }

  /**
   * The state map. Each set bit of defaults puts a parameter back to its default: 2 the downloaded
   * count (0), 8 the error (none).
   */
  public static Map stateOf(String phase, long downloaded, long total, String error, int defaults) {
    if ((defaults & 2) != 0) {
      downloaded = 0L;
    }
    if ((defaults & 8) != 0) {
      error = null;
    }
    Map<String, Object> state = new HashMap<>();
    state.put("phase", phase);
    state.put("downloadedBytes", downloaded);
    state.put("totalBytes", total);
    state.put("error", error);
    return state;
  }

  public File updateDir() {
    return new File(activity.getExternalFilesDir(null), "updates");
  }

  /** Where the DownloadManager writes the update. */
  public File downloadFile(UpdateManifest manifest) {
    return new File(updateDir(), "lumo-" + manifest.version + ".apk");
  }

  /** The file that is verified and installed: the finished download. */
  public File apkFile(UpdateManifest manifest) {
    return downloadFile(manifest);
  }

  /** Checks the file's SHA-256, that it is a package archive of this app, and its signer. */
  public void verifyApk(File apk, UpdateManifest manifest) throws UpdateException {
    if (!sha256(apk).equalsIgnoreCase(manifest.sha256)) {
      throw new UpdateException("INTEGRITY_FAILED");
    }
    PackageManager packageManager = activity.getPackageManager();
    PackageInfo archive = packageManager.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
    if (archive == null || !activity.getPackageName().equals(archive.packageName)) {
      throw new UpdateException("INVALID_APK");
    }
    PackageInfo installed;
    try {
      installed = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      throw new UpdateException("SIGNATURE_MISMATCH");
    }
    if (archive.signatures == null || archive.signatures.length == 0
        || !Arrays.equals(archive.signatures, installed.signatures)) {
      throw new UpdateException("SIGNATURE_MISMATCH");
    }
  }

  private static String sha256(File file) throws UpdateException {
    try (InputStream in = new FileInputStream(file)) {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        digest.update(buffer, 0, n);
      }
      StringBuilder hex = new StringBuilder();
      for (byte b : digest.digest()) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (IOException | NoSuchAlgorithmException e) {
      throw new UpdateException("INTEGRITY_FAILED");
    }
  }

  /** Starts the system installer on the verified file through a content URI. */
  public Object install(UpdateManifest manifest) throws UpdateException {
    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".taskmedia", apkFile(manifest));
    Intent intent = new Intent(Intent.ACTION_VIEW)
        .setDataAndType(uri, "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    activity.startActivity(intent);
    return true;
  }
}
