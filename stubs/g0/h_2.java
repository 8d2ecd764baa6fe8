// Stand-in for the media library's data source: open a data spec, read bytes, close.
package g0;

import android.net.Uri;

import b0.k0_2;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public interface h_2 {
  /** Opens the source for the spec; returns its length, or -1 when unknown. */
  long B(k_2 dataSpec) throws k0_2, i_2, UnsupportedEncodingException;

  /** Reads up to length bytes; -1 at the end of input. */
  int read(byte[] buffer, int offset, int length);

  Uri v();

  Map k();

  void n(c1.f_2 transferListener);

  void close() throws a_2, d_2, p_2, s_2, w_2;
}
