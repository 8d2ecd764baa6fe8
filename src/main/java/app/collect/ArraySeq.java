package app.collect;

/** An immutable sequence over an array that nothing else holds. */
public final class ArraySeq extends ImmutableSeq {
  private final Object[] items;

  ArraySeq(Object[] items) {
    this.items = items;
  }

  @Override
  public Object get(int index) {
    return items[index];
  }

  @Override
  public int size() {
    return items.length;
  }
}
