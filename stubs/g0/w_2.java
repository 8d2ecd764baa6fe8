// Stand-in for the media library's raw resource data source exception.
package g0;

import java.io.IOException;

public class w_2 extends IOException {
  public w_2(String message) {
    super(message);
  }
}
