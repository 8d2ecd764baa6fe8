package app.collect;

import java.util.ArrayList;
import java.util.List;

/** Collects items in order, then builds an immutable sequence of them. */
public final class SeqBuilder {
  private final List<Object> items = new ArrayList<>();

  public SeqBuilder add(Object item) {
    items.add(item);
    return this;
  }

  public ArraySeq build() {
    return new ArraySeq(items.toArray());
  }
}
