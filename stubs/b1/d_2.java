// Stand-in for the media library's base track selection: tracks of a group, each of which may be
// excluded until a time.
package b1;

import b0.w0_2;

import java.util.List;

public abstract class d_2 {
  public final w0_2 group;
  public final int[] tracks;
  /** The number of tracks. */
  public final int b;
  /** Per track, the elapsed-realtime millisecond until which it is excluded. */
  public final long[] excludedUntilMs;

  public d_2(w0_2 group, int[] tracks) {
    this.group = group;
    this.tracks = tracks;
    this.b = tracks.length;
    this.excludedUntilMs = new long[tracks.length];
  }

  /** Whether the track at index is excluded until later than nowMs. */
  public boolean r(long nowMs, int index) {
    return excludedUntilMs[index] > nowMs;
  }

  public abstract int m();

  public abstract Object p();

  public abstract int n();

  public abstract void s(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs,
      List queue, z0.m_2[] mediaChunkIterators);
}
