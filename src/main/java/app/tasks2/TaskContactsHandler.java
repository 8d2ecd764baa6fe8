/*
 * Serves a Flutter method channel that lets Dart code check and request the contact read and write
 * permissions and start contact queries, single inserts, batch inserts and deletes. Each call
 * checks permission state first, then validates its arguments on the calling thread, and only then
 * hands a task to one background thread through runInBackground, which records the reply in a
 * shared set. Permission status comes from the live grants plus a private preferences file that
 * marks which permissions were ever requested, so an ordinary denial can be told apart from a
 * permanent one. Only one permission request may be open at a time; its reply is held in
 * pendingResult.
 */
package app.tasks2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import background.ChannelCallRunnable;

import com.lumo.lumo_mobile.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import k8.c0_2;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class TaskContactsHandler implements MethodChannel.MethodCallHandler {
    /**
     * Used for permission checks, the preferences file, launching settings and as the context for
     * the permission prompt.
     */
    public final r7.d_2 activity;
    public final MethodChannel channel;
    public final ExecutorService executor;
    /**
     * Replies handed to background work, kept in a synchronized identity set so two Result objects
     * are never merged by equals and the set can be touched from more than one thread.
     */
    public final Set pendingResults;
    public final String[] permissions;
    /**
     * Reply for the one permission request in flight; while it is non-null, requestPermission
     * answers REQUEST_IN_PROGRESS.
     */
    public MethodChannel.Result pendingResult;
    /**
     * When true, every call is answered with CHANNEL_CLOSED before its method name is even looked
     * at.
     */
    public boolean channelClosed;
    // E.164 phone numbers: '+' followed by 8 to 15 digits, not starting with 0.
    public static final Regex PHONE_PATTERN = new Regex("^\\+[1-9]\\d{7,14}$");

    /**
     * The reply is added to pendingResults before the task is submitted, so it is already in the
     * set when the worker can start it. With a single worker thread, tasks run strictly in the
     * order they were submitted.
     */
    public final void runInBackground(MethodChannel.Result result, String errorCode, Function0 task) {
        this.pendingResults.add(result);
        ChannelCallRunnable runnable = new ChannelCallRunnable(task, this, result, errorCode, 2);
        this.executor.execute(runnable);
    }

    /**
     * Returns granted, denied or permanentlyDenied. With READ granted and WRITE not, only WRITE is
     * missing; if the preferences file marks WRITE as requested and no rationale would be shown,
     * the result is permanentlyDenied, otherwise denied.
     */
    public final String getPermissionStatus() {
        ArrayList missingPermissions = new ArrayList();
        // Becomes true once a permanently denied permission is found.
        boolean denied = false;
        for (String permission : this.permissions) {
            if (ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.isEmpty()) {
            return "granted";
        }
        // A permission that was requested before and whose rationale is no longer shown counts as permanently denied.
        for (Object missing : missingPermissions) {
            String permission = (String) missing;
            // Permissions never requested through requestPermission are skipped, so a fresh
            // install reports denied rather than permanentlyDenied, even though the system also
            // hides the rationale before the first request.
            if (this.activity.getSharedPreferences("task_contact_permissions", Context.MODE_PRIVATE).getBoolean(permission, false)) {
                int sdk = Build.VERSION.SDK_INT;
                boolean showRationale;
                // Before API 33, notification permission has no runtime prompt, so it never counts
                // as having a rationale.
                if (sdk < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                    showRationale = false;
                } else if (sdk >= Build.VERSION_CODES.S_V2) {
                    showRationale = this.activity.shouldShowRequestPermissionRationale(permission);
                } else if (sdk == Build.VERSION_CODES.S) {
                    // On API 31 the rationale flag is read from the PackageManager by reflection.
                    try {
                        PackageManager packageManager = this.activity.getApplication().getPackageManager();
                        showRationale = (Boolean) PackageManager.class.getMethod("shouldShowRequestPermissionRationale", String.class)
                                .invoke(packageManager, permission);
                    } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        // If the reflective call fails, the activity's own rationale check is used
                        // instead.
                        showRationale = this.activity.shouldShowRequestPermissionRationale(permission);
                    }
                } else {
                    showRationale = this.activity.shouldShowRequestPermissionRationale(permission);
                }
                // The first permanently denied permission settles the answer, so the loop stops
                // there.
                if (!showRationale) {
                    denied = true;
                    break;
                }
            }
        }
        return denied ? "permanentlyDenied" : "denied";
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result response) {
        // Read once here for the map-based cases; the list-based cases use call.argument instead.
        Object arguments = call.arguments;
        if (this.channelClosed) {
            response.error("CHANNEL_CLOSED", "Task contact channel is closed.", null);
            return;
        } else {
            switch (call.method) {
                case "permissionStatus":
                    response.success(this.getPermissionStatus());
                    return;
                case "requestPermission": {
                    // The checks run in this order: a granted state is answered at once even while
                    // a request is pending, a pending request blocks a new one, and only then is
                    // permanent denial reported without prompting.
                    if (this.getPermissionStatus().equals("granted")) {
                        response.success("granted");
                        return;
                    } else if (this.pendingResult != null) {
                        response.error("REQUEST_IN_PROGRESS", "A task contact permission request is already active.", null);
                        return;
                    } else if (this.getPermissionStatus().equals("permanentlyDenied")) {
                        response.success("permanentlyDenied");
                        return;
                    } else {
                        // Keeps the reply for later; the system delivers the dialog's outcome to
                        // the activity's permission result callback under request code 6104.
                        this.pendingResult = response;
                        // Remember the request so that a later denial without rationale is seen as permanent.
                        SharedPreferences.Editor editor = this.activity.getSharedPreferences("task_contact_permissions", Context.MODE_PRIVATE).edit();
                        for (String permission : this.permissions) {
                            editor.putBoolean(permission, true);
                        }
                        // apply writes to disk asynchronously, but the in-memory flags are visible
                        // to the next getPermissionStatus at once.
                        editor.apply();
                        ActivityCompat.requestPermissions(this.activity, this.permissions, 6104);
                        return;
                    }
                }
                case "openSettings":
                    // Opens this app's system details page, where a permanently denied permission
                    // can be granted; the reply is null and does not wait for the user.
                    this.activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.activity.getPackageName())));
                    response.success(null);
                    return;
                case "existingRawContactIds":
                    if (!this.getPermissionStatus().equals("granted")) {
                        response.error("PERMISSION_DENIED", "Contact permission is required.", null);
                    } else {
                        // Each element is read as a Number and widened to long, so Dart ints
                        // arriving as Integer or Long both work; a missing key gives null and ends
                        // in INVALID_ARGUMENT.
                        List rawContactIds = (List) call.argument("rawContactIds");
                        List ids;
                        if (rawContactIds != null) {
                            ArrayList converted = new ArrayList(rawContactIds.size());
                            Iterator iterator = rawContactIds.iterator();
                            while (iterator.hasNext()) {
                                Object item = iterator.next();
                                long value = ((Number) item).longValue();
                                converted.add(Long.valueOf(value));
                            }
                            ids = converted;
                        } else {
                            ids = null;
                        }
                        if (ids != null) {
                            if (!ids.isEmpty()) {
                                for (Object element : ids) {
                                    // Every id must be positive: for [12, 0] the check fails on
                                    // the 0 and the error is sent from here.
                                    if (((Number) element).longValue() <= 0L) {
                                        response.error("INVALID_ARGUMENT", "Invalid owned contact ids.", null);
                                        return;
                                    }
                                }
                            }
                            // An empty list passes both checks and goes to the task; more than
                            // 1000 ids, like a null list, falls through to the error below.
                            if (ids.size() <= 1000) {
                                ContactTask task2 = new ContactTask(ids, this, 0);
                                this.runInBackground(response, "QUERY_FAILED", task2);
                                return;
                            }
                        }
                        response.error("INVALID_ARGUMENT", "Invalid owned contact ids.", null);
                    }
                    return;
                case "insert":
                    if (!this.getPermissionStatus().equals("granted")) {
                        response.error("PERMISSION_DENIED", "Contact write permission is required.", null);
                        return;
                    } else {
                        // Non-map arguments leave every field null, which fails the check below.
                        Map argumentMap = arguments instanceof Map ? (Map) arguments : null;
                        Object displayNameValue = argumentMap != null ? argumentMap.get("displayName") : null;
                        String displayName = displayNameValue instanceof String ? (String) displayNameValue : null;
                        Object phoneValue = argumentMap != null ? argumentMap.get("phoneE164") : null;
                        String phoneE164 = phoneValue instanceof String ? (String) phoneValue : null;
                        // The name must be non-blank and at most 80 characters. The phone must
                        // match PHONE_PATTERN: +12345678 passes, +01234567 fails on the leading
                        // zero, and +1234567 is one digit short.
                        if (displayName != null && !StringsKt.isBlank(displayName) && displayName.length() <= 80 && phoneE164 != null) {
                            if (PHONE_PATTERN.matches(phoneE164)) {
                                InsertContactTask task4 = new InsertContactTask(displayName, phoneE164, this);
                                this.runInBackground(response, "INSERT_FAILED", task4);
                                return;
                            }
                        }
                        response.error("INVALID_ARGUMENT", "Invalid task contact data.", null);
                        return;
                    }
                case "insertBatch":
                    if (!this.getPermissionStatus().equals("granted")) {
                        response.error("PERMISSION_DENIED", "Contact permission is required.", null);
                        return;
                    } else {
                        List phones = (List) call.argument("phones");
                        // At most 50 numbers are accepted; null or longer lists get
                        // INVALID_ARGUMENT, while an empty list is passed on as is. One bad number
                        // rejects the whole batch before any work starts.
                        if (phones != null && phones.size() <= 50) {
                            if (!phones.isEmpty()) {
                                for (Object element : phones) {
                                    String phone = (String) element;
                                    if (!PHONE_PATTERN.matches(phone)) {
                                        response.error("INVALID_ARGUMENT", "Invalid contact batch.", null);
                                        return;
                                    }
                                }
                            }
                            ContactTask task3 = new ContactTask(phones, this, 2);
                            this.runInBackground(response, "INSERT_FAILED", task3);
                            return;
                        } else {
                            response.error("INVALID_ARGUMENT", "Invalid contact batch.", null);
                            return;
                        }
                    }
                case "delete":
                    if (!this.getPermissionStatus().equals("granted")) {
                        response.error("PERMISSION_DENIED", "Contact write permission is required.", null);
                        return;
                    } else {
                        Map argumentMap = arguments instanceof Map ? (Map) arguments : null;
                        Object rawContactIdValue = argumentMap != null ? argumentMap.get("rawContactId") : null;
                        Number rawContactIdNumber = rawContactIdValue instanceof Number ? (Number) rawContactIdValue : null;
                        // Any Number is narrowed to long; zero, negatives and non-numbers are
                        // rejected below.
                        Long rawContactId = rawContactIdNumber != null ? rawContactIdNumber.longValue() : null;
                        if (rawContactId != null && rawContactId.longValue() > 0L) {
                            long rid = rawContactId.longValue();
                            // This constructor form is used for the delete call and carries the
                            // single id.
                            ContactTask task = new ContactTask(this, rid);
                            this.runInBackground(response, "DELETE_FAILED", task);
                            return;
                        }
                        response.error("INVALID_ARGUMENT", "Invalid raw contact id.", null);
                        return;
                    }
                default:
                    // Unknown method names get the standard not-implemented reply.
                    response.notImplemented();
            }
        }
    }

    public TaskContactsHandler(MainActivity activity, c0_2 messenger) {
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "com.lumo.lumo_mobile/task_contacts");
        // One worker thread, so background contact tasks never run in parallel.
        this.executor = Executors.newSingleThreadExecutor();
        this.pendingResults = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap()));
        this.channel.setMethodCallHandler(this);
        // Read and write access are checked and requested together, and the status is granted only
        // when both are held.
        String[] contactPermissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
        this.permissions = contactPermissions;
    }
}
