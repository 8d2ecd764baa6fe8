/*
 * Creates the contacts, notifications, WhatsApp and update handlers once the activity exists. It
 * answers a waiting permission request with the matching handler's status, and on destroy it fails
 * every contact call still pending.
 */
package com.lumo.lumo_mobile;

import android.os.Bundle;

import app.tasks2.TaskContactsHandler;
import app.tasks2.TaskNotificationsHandler;
import app.tasks2.WhatsAppLauncher;
import app.update.UpdateManager;

import io.flutter.plugin.common.MethodChannel;

/** Sets up the app's four platform channels on the engine's messenger. */
public class MainActivity extends r7.d_2 {
  public TaskContactsHandler contacts;
  public TaskNotificationsHandler notifications;
  public WhatsAppLauncher whatsApp;
  public UpdateManager updates;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    contacts = new TaskContactsHandler(this, messenger);
    notifications = new TaskNotificationsHandler(this, messenger);
    whatsApp = new WhatsAppLauncher(this, messenger);
    updates = new UpdateManager(this, messenger);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 6104 answers the contacts handler and 6105 the notifications handler. The field is
    // cleared before success so that a repeated callback finds null and answers nothing.
    if (requestCode == 6104 && contacts.pendingResult != null) {
      MethodChannel.Result pending = contacts.pendingResult;
      contacts.pendingResult = null;
      pending.success(contacts.getPermissionStatus());
    } else if (requestCode == 6105 && notifications.pendingResult != null) {
      MethodChannel.Result pending = notifications.pendingResult;
      notifications.pendingResult = null;
      pending.success(notifications.getPermissionStatus());
    }
  }

  @Override
  protected void onDestroy() {
    // The set is cleared after each pending result gets an error. A ChannelCallRunnable that
    // finishes later then fails its remove and does not answer the same result a second time.
    contacts.channelClosed = true;
    // The synchronized set covers single calls only, so iterating takes its own lock.
    synchronized (contacts.pendingResults) {
      for (Object pending : contacts.pendingResults) {
        ((MethodChannel.Result) pending).error("CHANNEL_CLOSED", "Task contact channel is closed.", null);
      }
      contacts.pendingResults.clear();
    }
    super.onDestroy();
  }
}
