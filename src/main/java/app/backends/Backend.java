package app.backends;

/** A transport backend, registered with an EventScheduler under its name. */
public interface Backend {}
