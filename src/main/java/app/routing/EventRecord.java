package app.routing;

import java.util.Map;

/** One event to send: its name and the metadata it carries. */
public final class EventRecord {
  public final String name;
  public final Map<String, String> metadata;

  public EventRecord(String name, Map<String, String> metadata) {
    this.name = name;
    this.metadata = metadata;
  }
}
