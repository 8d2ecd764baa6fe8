package app.collect;

import java.util.AbstractList;
import java.util.Collection;

/** A list that cannot change. */
public abstract class ImmutableSeq extends AbstractList<Object> {
  /** The items as an immutable sequence: the same instance when they already are one. */
  public static ImmutableSeq copyOf(Collection<?> items) {
    return items instanceof ImmutableSeq ? (ImmutableSeq) items : new ArraySeq(items.toArray());
  }
}
