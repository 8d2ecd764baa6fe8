package app.messaging;

import java.util.Objects;

/** Names one period of the player's queue by the uid of its period. */
public final class CacheKey {
  public final Object periodUid;

  public CacheKey(Object periodUid) {
    this.periodUid = periodUid;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CacheKey && Objects.equals(periodUid, ((CacheKey) o).periodUid);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(periodUid);
  }
}
