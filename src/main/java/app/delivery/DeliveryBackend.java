package app.delivery;

import app.backends.Backend;
import app.routing.EventRecord;

/** A backend that delivers events; it decorates each event before it is queued. */
public interface DeliveryBackend extends Backend {
  EventRecord decorate(EventRecord event);
}
