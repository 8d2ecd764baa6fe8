// Stand-in for the messaging plug-in's receiver: takes a message broadcast and hands it to the
// app's ActionTask (kind 1) on a background thread.
package io.flutter.plugins.firebase.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.push.PushMessage;
import app.tasks.ActionTask;

public class FlutterFirebaseMessagingReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    PendingResult pendingResult = goAsync();
    new Thread(new ActionTask(new PushMessage(intent.getExtras()), context, pendingResult, 1)).start();
  }
}
