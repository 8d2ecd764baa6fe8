/*
 * Immutable value holding a cache key, four longs and five flags, with copy-on-change setters for
 * start and end and value-based equality and hashing. The constructor enforces that shuffling and
 * looping each require active, and that paused excludes active, looping and shuffling.
 */
package app.tasks;

import app.common.Checks;

import java.util.Objects;

/**
 * Immutable snapshot of a {@linkplain app.messaging.CacheKey cache key} together with four
 * positions and five flags.
 */
public final class StreamWindow {
  public final app.messaging.CacheKey key;

  public final long startUs;
  public final long endUs;
  public final long positionUs;
  public final long bufferedUs;
  public final boolean muted;
  public final boolean paused;
  public final boolean active;
  public final boolean looping;
  public final boolean shuffling;

  public StreamWindow(
      app.messaging.CacheKey key,
      long startUs,
      long endUs,
      long positionUs,
      long bufferedUs,
      boolean muted,
      boolean paused,
      boolean active,
      boolean looping,
      boolean shuffling) {
    // For example, active false with looping true fails, and paused true passes only when the
    // other three flags are false.
    Checks.check(!shuffling || active);
    Checks.check(!looping || active);
    Checks.check(!paused || !(active || looping || shuffling));

    this.key = key;

    this.startUs = startUs;
    this.endUs = endUs;

    this.positionUs = positionUs;
    this.bufferedUs = bufferedUs;

    this.muted = muted;
    this.paused = paused;
    this.active = active;
    this.looping = looping;
    this.shuffling = shuffling;
  }

  /**
   * Returns this when the value is unchanged, so callers can detect a change by identity;
   * otherwise it rebuilds with the same flags, which already passed the checks.
   */
  public final StreamWindow withEndUs(long endUs) {
    return (endUs == this.endUs)
        ? this
        : new StreamWindow(
            key, startUs, endUs, positionUs, bufferedUs, muted, paused, active, looping, shuffling);
  }

  public final StreamWindow withStartUs(long startUs) {
    return (startUs == this.startUs)
        ? this
        : new StreamWindow(
            key, startUs, endUs, positionUs, bufferedUs, muted, paused, active, looping, shuffling);
  }

  /**
   * Every field takes part, and an object of any other class is never equal.
   */
  @SuppressWarnings("EqualsGetClass")
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o == null || getClass() != o.getClass()) {
      return false;
    }

    StreamWindow that = (StreamWindow) o;
    return startUs == that.startUs
        && endUs == that.endUs
        && positionUs == that.positionUs
        && bufferedUs == that.bufferedUs
        && muted == that.muted
        && paused == that.paused
        && active == that.active
        && looping == that.looping
        && shuffling == that.shuffling
        && Objects.equals(key, that.key);
  }

  @Override
  public final int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(key);
    // Each long is cut to its low 32 bits, so values differing only above bit 31 collide, while
    // equal objects still hash equal.
    result = 31 * result + (int) startUs;
    result = 31 * result + (int) endUs;
    result = 31 * result + (int) positionUs;
    result = 31 * result + (int) bufferedUs;
    result = 31 * result + (muted ? 1 : 0);
    result = 31 * result + (paused ? 1 : 0);
    result = 31 * result + (active ? 1 : 0);
    result = 31 * result + (looping ? 1 : 0);
    result = 31 * result + (shuffling ? 1 : 0);
    return result;
  }
}
