// Stand-in for the media library's format builder.
package b0;

public final class q_2 {
  /** Sample MIME type. */
  public String m;
  /** Codecs. */
  public String j;
  /** Cue replacement behaviour. */
  public int K;
  /** Subsample offset in microseconds. */
  public long r;
}
