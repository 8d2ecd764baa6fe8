package app.event;

/** Told when an audio track has been released. */
public interface Notifier {
  void onReleased();
}
