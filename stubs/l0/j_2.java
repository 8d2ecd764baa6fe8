// Stand-in for the media library's trace-name helper.
package l0;

public final class j_2 {
  private j_2() {}

  /** The section name to trace under. */
  public static String L(String name) {
    return name;
  }
}
