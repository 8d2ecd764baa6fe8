// Stand-in for the media library's segment: its start and its duration, in microseconds.
package p0;

public final class j_2 {
  public final long l;
  public final long j;

  public j_2(long startUs, long durationUs) {
    this.l = startUs;
    this.j = durationUs;
  }
}
