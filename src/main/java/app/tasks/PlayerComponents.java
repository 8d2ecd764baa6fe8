package app.tasks;

import app.analytics.AnalyticsCollector;

/** The parts of a player that its tasks reach. */
public final class PlayerComponents {
  public final AnalyticsCollector analytics;

  public PlayerComponents(AnalyticsCollector analytics) {
    this.analytics = analytics;
  }
}
