// Stand-in for the media library's HTTP data source exception.
package g0;

import java.io.IOException;

public class s_2 extends IOException {
  public s_2(String message) {
    super(message);
  }
}
