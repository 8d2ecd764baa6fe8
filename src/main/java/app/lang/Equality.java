package app.lang;

public final class Equality {
  private Equality() {}

  /** Null-safe equality: two nulls are equal. */
  public static boolean equal(Object a, Object b) {
    return a == null ? b == null : a.equals(b);
  }
}
