// Stand-in for two library helpers: whether the app is in the foreground, and an index search.
package android.support.v4.media.session;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;

import java.util.List;

public final class a_2 {
  private a_2() {}

  /** Whether this app's process is in the foreground and the screen is unlocked. */
  public static boolean O(Context context) {
    KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    if (keyguard != null && keyguard.isKeyguardLocked()) {
      return false;
    }
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
    if (processes == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
          && context.getPackageName().equals(process.processName)) {
        return true;
      }
    }
    return false;
  }

  /** The index of value in array[from, to), or -1. */
  public static int N(int[] array, int value, int from, int to) {
    for (int i = from; i < to; i++) {
      if (array[i] == value) {
        return i;
      }
    }
    return -1;
  }
}
