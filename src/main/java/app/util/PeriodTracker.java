package app.util;

import app.collect.ImmutableSeq;
import app.messaging.CacheKey;
import app.player.Period;
import app.player.Player;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Tracks the player's queue of periods: the one playing, the one reading and the current one. */
public final class PeriodTracker {
  public ImmutableSeq queue = ImmutableSeq.copyOf(Collections.emptyList());
  public CacheKey playing;
  public CacheKey reading;
  public CacheKey current;
  public final Period period = new Period();
  /** The timeline each tracked period was last seen in. */
  public final Map<CacheKey, Object> timelines = new HashMap<>();

  /** The queue entry whose period the player is in now, or null. */
  public static CacheKey resolveCurrent(Player player, ImmutableSeq queue, CacheKey playing, Period period) {
    Object uid = player.getCurrentPeriod(period).uid;
    if (uid == null) {
      return null;
    }
    for (Object entry : queue) {
      if (uid.equals(((CacheKey) entry).periodUid)) {
        return (CacheKey) entry;
      }
    }
    return playing != null && uid.equals(playing.periodUid) ? playing : null;
  }

  /** Keeps the timeline for every tracked period. */
  public void update(Object timeline) {
    timelines.clear();
    for (Object entry : queue) {
      timelines.put((CacheKey) entry, timeline);
    }
    for (CacheKey key : new CacheKey[] {playing, reading, current}) {
      if (key != null) {
        timelines.put(key, timeline);
      }
    }
  }
}
