// Stand-in for the messaging library's service: b(Intent) handles one message intent by handing
// its message to onMessageReceived, which a subclass overrides.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.push.PushMessage;

public class FirebaseMessagingService extends Service {
  public void b(Intent intent) {
    onMessageReceived(new PushMessage(intent.getExtras()));
  }

  public void onMessageReceived(PushMessage message) {}

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
