// Stand-in for the media library's input stream over a data source, opened on first read.
package g0;

import java.io.IOException;
import java.io.InputStream;

public final class j_2 extends InputStream {
  public final h_2 h;
  public final k_2 i;
  public boolean k;

  public j_2(h_2 source, k_2 spec) {
    this.h = source;
    this.i = spec;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    int read = read(one, 0, 1);
    return read == -1 ? -1 : one[0] & 0xff;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    if (!k) {
      h.B(i);
      k = true;
    }
    return h.read(buffer, offset, length);
  }
}
