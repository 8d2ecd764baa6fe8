/*
 * Hands the target Holder's queue to each Sink it is applied to.
 */
package app.tasks;

import app.event.Updater;
import app.player.Sink;

public final class FieldUpdater implements Updater {
  public final Holder target;

  public FieldUpdater(Holder target) {
    this.target = target;
  }

  @Override
  public void apply(Object o) {
    ((Sink) o).apply(target.queue);
  }
}
