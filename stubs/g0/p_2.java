// Stand-in for the media library's file data source exception.
package g0;

import java.io.IOException;

public class p_2 extends IOException {
  public p_2(String message) {
    super(message);
  }
}
