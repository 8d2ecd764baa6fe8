/*
 * Tests EventScheduler, which looks up a Backend by the RouteContext's name and lets a
 * DeliveryBackend decorate each event. Decorated events are kept in a pending list for their
 * context. When a backend is missing or throws, a warning is logged on EventScheduler.LOGGER and
 * nothing is kept.
 */
package app.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.backends.Backend;
import app.delivery.DeliveryBackend;
import app.routing.EventRecord;
import app.routing.RouteContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Test;

public class EventSchedulerTest {
  private final List<String> warnings = new ArrayList<>();
  private final Map<String, Backend> backends = new HashMap<>();
  /**
   * Runnable::run executes the scheduled work on the calling thread, so each effect is visible as
   * soon as schedule returns.
   */
  private final EventScheduler scheduler = new EventScheduler(backends, Runnable::run, System::currentTimeMillis);

  /**
   * Records the raw message of each record published to the scheduler's logger, in order.
   */
  private void logWarnings() {
    EventScheduler.LOGGER.addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        warnings.add(record.getMessage());
      }

      @Override
      public void flush() {}

      @Override
      public void close() {}
    });
  }

  @Test
  public void decoratedEventsWaitInOrderForTheirContext() {
    // The backend returns a new record with the same name plus backend metadata, and that record
    // replaces the original in the pending list.
    backends.put("http", (DeliveryBackend) event ->
        new EventRecord(event.name, Collections.singletonMap("backend", "http")));
    RouteContext context = new RouteContext("http");
    scheduler.schedule(context, new EventRecord("opened", Collections.emptyMap()));
    scheduler.schedule(context, new EventRecord("closed", Collections.emptyMap()));
    // Both events share one context, so they queue in one list in the order they were scheduled.
    List<EventRecord> waiting = scheduler.pending.get(context);
    assertEquals("opened", waiting.get(0).name);
    assertEquals("closed", waiting.get(1).name);
    assertEquals("http", waiting.get(1).metadata.get("backend"));
  }

  @Test
  public void failuresAreLoggedAndNothingIsKept() {
    logWarnings();
    // First warning: no backend is registered under grpc. Second warning: the backend throws, and
    // its exception message is appended to the log text.
    scheduler.schedule(new RouteContext("grpc"), new EventRecord("opened", Collections.emptyMap()));
    backends.put("broken", (DeliveryBackend) event -> {
      throw new IllegalStateException("no metadata");
    });
    scheduler.schedule(new RouteContext("broken"), new EventRecord("opened", Collections.emptyMap()));
    // Neither failure leaves a pending entry.
    assertTrue(scheduler.pending.isEmpty());
    assertEquals("Transport backend 'grpc' is not registered", warnings.get(0));
    assertEquals("Error scheduling event no metadata", warnings.get(1));
  }
}
