package app.transport;

import app.backends.Backend;
import app.routing.EventRecord;
import app.routing.RouteContext;
import app.tasks.ActionTask;
import app.time.TimeSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Schedules events for the backend that their context names. Scheduling runs on the executor, and
 * each decorated event waits in {@link #pending} for its context until it is sent.
 */
public final class EventScheduler {
  public static final Logger LOGGER = Logger.getLogger(EventScheduler.class.getName());

  public final Map<String, Backend> backends;
  public final Executor executor;
  public final TimeSource clock;
  /** The events waiting to be sent, by context, in the order they were scheduled. */
  public final Map<RouteContext, List<EventRecord>> pending = new HashMap<>();

  public EventScheduler(Map<String, Backend> backends, Executor executor, TimeSource clock) {
    this.backends = backends;
    this.executor = executor;
    this.clock = clock;
  }

  public void schedule(RouteContext context, EventRecord event) {
    executor.execute(new ActionTask(this, context, clock, event));
  }
}
