package app.time;

/** The clock that a scheduler reads. */
public interface TimeSource {
  long currentTimeMillis();
}
