/*
 * Serves a Flutter method channel: Dart can list which of two known messaging packages are
 * installed and enabled, get the private folder for task images, share one such JPEG with a
 * caption, or open a chat with a prefilled message. The constructor registers the instance as the
 * channel handler, so calls arrive in onMethodCall, which dispatches on the method name.
 * shareImage accepts only files under the same canonical folder that taskMediaDirectory creates
 * and returns.
 */
package app.tasks2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;

import com.lumo.lumo_mobile.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import k8.c0_2;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class WhatsAppLauncher implements MethodChannel.MethodCallHandler {
  private static final String CHANNEL = "com.lumo.lumo_mobile/whatsapp_launcher";
  private static final String STANDARD = "com.whatsapp";
  private static final String BUSINESS = "com.whatsapp.w4b";
  /**
   * Full-string match of a plus, a digit 1 to 9, then 7 to 14 digits. Callers send numbers without
   * the plus: "12345678" becomes "+12345678" and matches, while "01234567" fails on the leading
   * zero.
   */
  public static final Regex PHONE_PATTERN = new Regex("^\\+[1-9]\\d{7,14}$");

  public final MethodChannel channel;
  public final Activity activity;

  public WhatsAppLauncher(MainActivity activity, c0_2 messenger) {
    this.activity = activity;
    channel = new MethodChannel(messenger, CHANNEL);
    channel.setMethodCallHandler(this);
  }

  @Override
  public final void onMethodCall(MethodCall call, MethodChannel.Result result) throws IOException {
    switch (call.method) {
      case "installedVariants":
        // Keeps, in order, each package that getApplicationInfo finds and reports enabled. A
        // missing or invisible package, or a SecurityException, leaves it out, so the list may be
        // empty.
        List<String> variants = Arrays.asList(STANDARD, BUSINESS).stream()
            .filter(
                packageName -> {
                  try {
                    ApplicationInfo info =
                        activity
                            .getPackageManager()
                            .getApplicationInfo(packageName, 0);
                    return info.enabled;
                  } catch (
                      PackageManager.NameNotFoundException | SecurityException ignored) {
                    return false;
                  }
                })
            .collect(Collectors.toList());
        result.success(variants);
        break;
      case "taskMediaDirectory":
        File directory = new File(activity.getFilesDir(), "task-media");
        // An error is reported only when the folder is absent and mkdirs fails. The canonical path
        // is returned so that it equals the root that shareImage computes.
        if (!directory.exists() && !directory.mkdirs()) {
          result.error(
              "MEDIA_STORAGE_UNAVAILABLE",
              "Cannot prepare image storage.",
              null);
          break;
        }
        result.success(directory.getCanonicalPath());
        break;
      case "shareImage":
      case "shareImageStandard": {
        String variant =
            call.method.equals("shareImageStandard")
                ? STANDARD
                : (String) call.argument("package");
        // Any value other than the two known packages is rejected before the other arguments are
        // read.
        if (!STANDARD.equals(variant) && !BUSINESS.equals(variant)) {
          result.error(
              "INVALID_ARGUMENT", "Invalid WhatsApp variant.", null);
          return;
        }
        String phone = (String) call.argument("phone");
        String message = (String) call.argument("caption");
        String localPath = (String) call.argument("localPath");
        Object mime = call.argument("mime");
        // Requires a phone that matches after a plus is prepended, a caption with a non-whitespace
        // character, a path, and mime exactly "image/jpeg".
        if (phone == null || !PHONE_PATTERN.matches("+" + phone)
            || message == null || StringsKt.isBlank(message)
            || localPath == null || !"image/jpeg".equals(mime)) {
          result.error(
              "INVALID_ARGUMENT", "Invalid image task.", null);
          return;
        }
        try {
          File root =
              new File(activity.getFilesDir(), "task-media").getCanonicalFile();
          // Canonical paths resolve "..", "." and symbolic links before the prefix test. Adding
          // the separator keeps the root itself and a sibling such as task-media2 out.
          File imageFile = new File(localPath).getCanonicalFile();
          // Only hash-named JPEG files inside the task media directory may be shared.
          if (!imageFile.getPath().startsWith(root.getPath() + File.separator)
              || !imageFile.isFile()
              || !Pattern.compile("^[a-f0-9]{64}\\.jpg$")
                  .matcher(imageFile.getName())
                  .matches()
              || imageFile.length() < 4L
              || imageFile.length() >= 1048577L) {
            // Also covers names that are not 64 lowercase hex digits plus ".jpg", and sizes
            // outside 4 to 1048576 bytes.
            result.error(
                "INVALID_MEDIA", "Task image is unavailable.", null);
            return;
          }
          // If the file lies outside the provider's configured paths, getUriForFile throws and the
          // outer catch reports false.
          Uri uri = FileProvider.getUriForFile(
              activity,
              activity.getPackageName() + ".taskmedia",
              imageFile);
          // The shared content must resolve as a JPEG of the same size starting with the JPEG marker.
          boolean isJpeg;
          try {
            String resolvedMime =
                activity.getContentResolver().getType(uri);
            ParcelFileDescriptor descriptor =
                "image/jpeg".equals(resolvedMime)
                    ? activity.getContentResolver().openFileDescriptor(uri, "r")
                    : null;
            // The descriptor is opened only for a resolved image/jpeg type. It is closed here on a
            // size mismatch, or by the AutoCloseInputStream otherwise, and any failure counts as
            // not a JPEG.
            if (descriptor == null) {
              isJpeg = false;
            } else if (descriptor.getStatSize() != imageFile.length()) {
              descriptor.close();
              isJpeg = false;
            } else {
              try (InputStream stream =
                  new ParcelFileDescriptor.AutoCloseInputStream(
                      descriptor)) {
                isJpeg =
                    stream.read() == 0xff && stream.read() == 0xd8;
              }
            }
          } catch (Exception ignored) {
            isJpeg = false;
          }
          if (!isJpeg) {
            result.error(
                "MEDIA_UNREADABLE",
                "Task image cannot be read for sharing.",
                null);
            return;
          }
          // The URI goes in both EXTRA_STREAM and ClipData because FLAG_GRANT_READ_URI_PERMISSION
          // grants the chosen package read access to URIs carried in the ClipData.
          Intent intent = new Intent(Intent.ACTION_SEND);
          intent.setPackage(variant);
          intent.setType("image/jpeg");
          intent.putExtra(Intent.EXTRA_STREAM, uri);
          intent.putExtra(Intent.EXTRA_TEXT, message);
          intent.setClipData(android.content.ClipData.newRawUri("Task image", uri));
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          activity.startActivity(intent);
          result.success(true);
        } catch (Exception ignored) {
          result.success(false);
        }
        break;
      }
      case "open":
      case "openStandard": {
        Object arguments = call.arguments;
        // Non-map arguments leave data null. open then fails the variant check, and openStandard
        // fails with invalid launch data because phone is null.
        Map<?, ?> data = arguments instanceof Map ? (Map<?, ?>) arguments : null;
        Object packageName =
            call.method.equals("openStandard")
                ? STANDARD
                : data == null ? null : data.get("package");
        if (!STANDARD.equals(packageName) && !BUSINESS.equals(packageName)) {
          result.error(
              "INVALID_ARGUMENT", "Invalid WhatsApp variant.", null);
          return;
        }
        Object rawPhone = data == null ? null : data.get("phone");
        String phone = rawPhone instanceof String ? (String) rawPhone : null;
        Object rawMessage = data == null ? null : data.get("message");
        String message =
            rawMessage instanceof String ? (String) rawMessage : null;
        if (phone == null
            || phone.isEmpty()
            || !PHONE_PATTERN.matches("+" + phone)
            || message == null) {
          result.error(
              "INVALID_ARGUMENT",
              "Invalid WhatsApp launch data.",
              null);
          return;
        }
        // Try the web link first, then the app's own scheme.
        for (Uri uri :
            Arrays.asList(new Uri[] {
                new Uri.Builder()
                    .scheme("https")
                    .authority("wa.me")
                    .appendPath(phone)
                    .appendQueryParameter("text", message)
                    .build(),
                new Uri.Builder()
                    .scheme("whatsapp")
                    .authority("send")
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("text", message)
                    .build()})) {
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setPackage((String) packageName);
          try {
            activity.startActivity(intent);
            result.success(true);
            return;
          } catch (ActivityNotFoundException | SecurityException ignored) {}
        }
        result.success(false);
        break;
      }
      default:
        result.notImplemented();
    }
  }
}
