// Stand-in for the media library's track group array (holds its length only).
package b0;

public final class u_2 {
  public final int length;

  public u_2(int length) {
    this.length = length;
  }
}
