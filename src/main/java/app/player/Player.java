package app.player;

public interface Player {
  /** Fills the given period with the one that plays now, and returns it. */
  Period getCurrentPeriod(Period period);
}
