/*
 * Sets a fixed volume on each Sink it is applied to; any other argument fails the cast.
 */
package app.tasks;

import app.event.Updater;
import app.player.Sink;

public final class VolumeUpdater implements Updater {
  public final float volume;

  public VolumeUpdater(float volume) {
    this.volume = volume;
  }

  @Override
  public final void apply(Object sink) {
    ((Sink) sink).setVolume(volume);
  }
}
