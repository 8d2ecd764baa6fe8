package app.analytics;

import app.player.Player;
import app.util.PeriodTracker;

/** Collects what the player does; its tracker follows the player's queue of periods. */
public final class AnalyticsCollector {
  public final PeriodTracker queueTracker;
  public final Player player;

  public AnalyticsCollector(PeriodTracker queueTracker, Player player) {
    this.queueTracker = queueTracker;
    this.player = player;
  }
}
