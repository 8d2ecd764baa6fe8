// Stand-in for the media library's state check that has failed.
package a1;

public final class c_2 {
  private c_2() {}

  public static void b() {
    throw new IllegalStateException();
  }
}
