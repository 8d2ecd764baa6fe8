// Stand-in for the messaging plug-in's background service: starting it hands the message intent
// to the app in the background, with the message's priority under "highPriority".
package io.flutter.plugins.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FlutterFirebaseMessagingBackgroundService extends Service {
  public static void d(Context context, Intent intent, boolean highPriority) {
    context.startService(intent.putExtra("highPriority", highPriority));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
