// Stand-in for the media library's chunk: a load of one data spec from one data source.
package z0;

import b0.k0_2;
import b0.r_2;

import g0.h_2;
import g0.i_2;
import g0.k_2;

import java.io.UnsupportedEncodingException;

public abstract class f_2 {
  public final h_2 p;
  public final k_2 i;

  public f_2(h_2 dataSource, k_2 dataSpec, int trackType, r_2 trackFormat, int trackSelectionReason,
      Object trackSelectionData, long startTimeUs, long endTimeUs) {
    this.p = dataSource;
    this.i = dataSpec;
  }

  /** Cancels the load. */
  public abstract void h();

  /** Loads the chunk. */
  public abstract void b() throws k0_2, i_2, UnsupportedEncodingException;
}
