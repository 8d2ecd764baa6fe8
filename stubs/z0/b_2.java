// Stand-in for the media library's base chunk iterator: an index that moves over [from, to].
package z0;

import java.util.NoSuchElementException;

public abstract class b_2 {
  public final long from;
  public final long to;
  /** The current index; it starts before from. */
  public long d;

  public b_2(long from, long to) {
    this.from = from;
    this.to = to;
    this.d = from - 1;
  }

  /** Moves to the next index; false once past to. */
  public boolean next() {
    d++;
    return d <= to;
  }

  /** Throws when the current index is outside [from, to]. */
  public void c() {
    if (d < from || d > to) {
      throw new NoSuchElementException();
    }
  }

  public abstract long a();

  public abstract long b();
}
