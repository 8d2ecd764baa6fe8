/*
 * Segment index over a list of p0.j_2 entries, with index range 0 to size - 1. b() returns
 * periodOffsetUs plus l of entry d, and a() adds j, so offset 1000, l 200 and j 50 give 1200 and
 * 1250.
 */
package media;

import java.util.List;

public final class PeriodSegmentIndex extends z0.b_2 {
    public final long periodOffsetUs;
    public final List periods;

    public PeriodSegmentIndex(long periodOffsetUs, List periods) {
        super(0, periods.size() - 1);
        this.periodOffsetUs = periodOffsetUs;
        this.periods = periods;
    }

    @Override
    public final long a() {
        c();
        p0.j_2 p = (p0.j_2) this.periods.get((int) this.d);
        return this.periodOffsetUs + p.l + p.j;
    }

    @Override
    public final long b() {
        c();
        return this.periodOffsetUs + ((p0.j_2) this.periods.get((int) this.d)).l;
    }
}
