// Stand-in for the media library's parser exception.
package b0;

import java.io.IOException;

public class k0_2 extends IOException {
  public k0_2(String message) {
    super(message);
  }
}
