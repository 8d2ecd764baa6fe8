package app.lang;

/** A mutable holder for one value. */
public final class ValueBox {
  public Object value;
}
