// Stand-in for the media library's format: what a track holds.
package b0;

public final class r_2 {
  /** Sample MIME type. */
  public final String n;
  /** Codecs. */
  public final String k;
  public final int cueReplacementBehavior;
  public final long subsampleOffsetUs;

  public r_2(q_2 builder) {
    this.n = builder.m;
    this.k = builder.j;
    this.cueReplacementBehavior = builder.K;
    this.subsampleOffsetUs = builder.r;
  }

  /** A builder that starts from this format. */
  public q_2 a() {
    q_2 builder = new q_2();
    builder.m = n;
    builder.j = k;
    builder.K = cueReplacementBehavior;
    builder.r = subsampleOffsetUs;
    return builder;
  }
}
