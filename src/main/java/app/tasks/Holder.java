package app.tasks;

import app.player.Period;
import app.player.Player;

import java.util.List;

/** The player as its tasks see it: its queue, its timeline and the period it plays now. */
public final class Holder implements Player {
  public List queue;
  public Object timeline;
  public Object currentPeriodUid;

  public Object getTimeline() {
    return timeline;
  }

  @Override
  public Period getCurrentPeriod(Period period) {
    period.uid = currentPeriodUid;
    return period;
  }
}
