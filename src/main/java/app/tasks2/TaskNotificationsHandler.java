/*
 * Serves a Flutter method channel that reports and requests notification permission and posts task
 * notifications. The constructor registers the handler and, from API 26 on, creates the
 * high-importance channel that the builder posts to. Permission is treated as granted below API
 * 33; from API 33 on, the live POST_NOTIFICATIONS grant decides. A permission request stores its
 * reply in pendingResult, so only one prompt can be open at a time.
 */
package app.tasks2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lumo.lumo_mobile.MainActivity;
import com.lumo.lumo_mobile.R;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import k8.c0_2;

import kotlin.text.StringsKt;

public final class TaskNotificationsHandler implements MethodChannel.MethodCallHandler {
    public final r7.d_2 activity;
    public final MethodChannel channel;
    /**
     * Held while a prompt is open; a second requestPermission then gets REQUEST_IN_PROGRESS.
     */
    public MethodChannel.Result pendingResult;

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result response) {
        switch (call.method) {
            case "permissionStatus":
                response.success(this.getPermissionStatus());
                return;
            case "requestPermission":
                // There is no permanentlyDenied state here, so after a refusal requestPermissions
                // is called again on every request.
                if (this.getPermissionStatus().equals("granted")) {
                    response.success("granted");
                    return;
                } else if (this.pendingResult != null) {
                    response.error("REQUEST_IN_PROGRESS", "A notification permission request is active.", null);
                    return;
                } else {
                    this.pendingResult = response;
                    // Request code 6105 identifies this prompt's outcome in the activity's
                    // permission result callback.
                    ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 6105);
                    return;
                }

            case "showTaskNotification":
                if (!this.getPermissionStatus().equals("granted")) {
                    response.error("PERMISSION_DENIED", "Notification permission is required.", null);
                    return;
                } else {
                    Map arguments = call.arguments instanceof Map ? (Map) call.arguments : null;
                    Object idValue = arguments != null ? arguments.get("id") : null;
                    Number idNumber = idValue instanceof Number ? (Number) idValue : null;
                    // The number is narrowed to int: 5 stays 5, while a value above the int range
                    // keeps only its low 32 bits, so 4294967297 becomes 1.
                    Integer id = idNumber != null ? idNumber.intValue() : null;
                    Object titleValue = arguments != null ? arguments.get("title") : null;
                    String title = titleValue instanceof String ? (String) titleValue : null;
                    Object bodyValue = arguments != null ? arguments.get("body") : null;
                    String body = bodyValue instanceof String ? (String) bodyValue : null;
                    // All three fields are required: the id must be positive, and the title and
                    // body must not be blank.
                    if (id != null && id.intValue() > 0 && title != null && !StringsKt.isBlank(title) && body != null && !StringsKt.isBlank(body)) {
                        Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(this.activity.getPackageName());
                        if (launchIntent != null) {
                            // A tap brings an existing task back to the front instead of stacking
                            // a new copy on top.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }

                        // The id doubles as the request code, so each notification id gets its own
                        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it when an id is
                        // reused; FLAG_IMMUTABLE is required from API 31 on. Without a launch
                        // intent the notification has no tap action.
                        PendingIntent contentIntent = launchIntent != null ? PendingIntent.getActivity(this.activity, id.intValue(), launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
                        // Uses the same channel id the constructor creates. BigTextStyle shows the
                        // full body when the notification is expanded, and auto-cancel dismisses
                        // it on tap.
                        NotificationCompat.Builder builder = (new NotificationCompat.Builder(this.activity, "lumo_task_updates")).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setContentText(body).setStyle((new NotificationCompat.BigTextStyle()).bigText(body)).setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).setContentIntent(contentIntent);
                        Notification notification = builder.build();
                        NotificationManagerCompat manager = NotificationManagerCompat.from(this.activity);
                        // Posting again with the same id and a null tag replaces the earlier
                        // notification instead of adding a new one.
                        manager.notify(null, id.intValue(), notification);
                        response.success(null);
                    } else {
                        response.error("INVALID_ARGUMENT", "Invalid task notification data.", null);
                    }

                    return;
                }
            default:
                response.notImplemented();
        }
    }

    public final String getPermissionStatus() {
        String status;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            status = "granted";
        } else if (ContextCompat.checkSelfPermission(this.activity, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
            status = "granted";
        } else {
            status = "denied";
        }

        return status;
    }

    public TaskNotificationsHandler(MainActivity activity, c0_2 messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "com.lumo.lumo_mobile/task_notifications");
        this.channel.setMethodCallHandler(this);
        // Notification channels do not exist before API 26; on older versions the priority set on
        // the builder applies instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Object systemService = activity.getSystemService("notification");
        NotificationManager manager = (NotificationManager) systemService;
        String channelId = "lumo_task_updates";
        String channelName = "Task updates";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setDescription("Notifications when Lumo tasks become available");
        // Creating a channel whose id already exists is allowed and keeps the user's settings for
        // that channel.
        manager.createNotificationChannel(notificationChannel);
    }
}
