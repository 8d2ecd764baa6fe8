// Stand-in for the media library's asset data source exception.
package g0;

import java.io.IOException;

public class a_2 extends IOException {
  public a_2(String message) {
    super(message);
  }
}
