/*
 * Runs on the scheduler's executor and files one decorated event under its route context in the
 * scheduler's pending map.
 */
package app.work;

import app.routing.EventRecord;
import app.routing.RouteContext;
import app.transport.EventScheduler;

import java.util.ArrayList;

/** Kind 1: keeps a decorated event for its context among the scheduler's waiting events. */
public final class ScheduleTask implements Runnable {
  public final EventScheduler scheduler;
  public final RouteContext context;
  public final EventRecord event;
  public final int kind;

  public ScheduleTask(EventScheduler scheduler, RouteContext context, EventRecord event, int kind) {
    this.scheduler = scheduler;
    this.context = context;
    this.event = event;
    this.kind = kind;
  }

  @Override
  public void run() {
    // The map is a plain HashMap, so it is changed under its own lock. The first event for a
    // context creates its list, and later events append in order.
    synchronized (scheduler.pending) {
      scheduler.pending.computeIfAbsent(context, key -> new ArrayList<>()).add(event);
    }
  }
}
