package app.tasks2;

import kotlin.jvm.functions.Function0;

/** Inserts one raw contact with a display name and a phone, and returns its raw contact id. */
public final class InsertContactTask implements Function0 {
  public final String displayName;
  public final String phoneE164;
  public final TaskContactsHandler handler;

  public InsertContactTask(String displayName, String phoneE164, TaskContactsHandler handler) {
    this.displayName = displayName;
    this.phoneE164 = phoneE164;
    this.handler = handler;
  }

  @Override
  public Object invoke() {
    return ContactTask.insertRawContact(handler, displayName, phoneE164);
  }
}
