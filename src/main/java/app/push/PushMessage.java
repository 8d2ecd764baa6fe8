package app.push;

import android.os.Bundle;
import android.os.Parcel;

/** A push message as it arrives: the extras of the message intent. */
public final class PushMessage {
  public final Bundle data;

  public PushMessage(Bundle data) {
    this.data = data != null ? data : new Bundle();
  }

  /** The message id that the sender gave, or null. */
  public String messageId() {
    String id = data.getString("google.message_id");
    return id != null ? id : data.getString("message_id");
  }

  /** The notification payload's keys, or null when the message carries none. */
  public Bundle notification() {
    Bundle notification = new Bundle();
    for (String key : data.keySet()) {
      if (key.startsWith("gcm.n.") || key.startsWith("gcm.notification.")) {
        notification.putString(key, data.getString(key));
      }
    }
    return notification.isEmpty() ? null : notification;
  }

  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeBundle(data);
  }
}
