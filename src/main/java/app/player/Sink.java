package app.player;

import java.util.List;

/** Where the player's output goes; sinks are handed in by the caller. */
public interface Sink {
  void apply(List queue);

  void setVolume(float volume);
}
