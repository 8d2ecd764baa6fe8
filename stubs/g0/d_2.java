// Stand-in for the media library's content data source exception.
package g0;

import java.io.IOException;

public class d_2 extends IOException {
  public d_2(String message) {
    super(message);
  }
}
