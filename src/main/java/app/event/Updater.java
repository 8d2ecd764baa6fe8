package app.event;

/** Applies one change to a target. */
public interface Updater {
  void apply(Object target);
}
