/*
 * Keeps one process-wide map of push messages by message id, so a message can be looked up again
 * later by its id.
 */
package app.notify;

import app.push.PushMessage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the notification messages that arrived, by their message id. */
public final class NotificationCache {
  private static final NotificationCache INSTANCE = new NotificationCache();

  public final Map<String, PushMessage> messages = new ConcurrentHashMap<>();

  public static NotificationCache getInstance() {
    return INSTANCE;
  }

  public void store(PushMessage message) {
    String id = message.messageId();
    // Messages without an id are not kept, and a later message with the same id replaces the
    // earlier one.
    if (id != null) {
      messages.put(id, message);
    }
  }
}
