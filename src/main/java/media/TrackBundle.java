/*
 * Holder whose five fields are final and set once by the constructor, plus a shared static EMPTY
 * built as b0.u_2 with 0.
 */
package media;

import e0.h0_2;

public final class TrackBundle {

    public static final b0.u_2 EMPTY = new b0.u_2(0);

    public final g1.o_2 timeline;
    public final b0.r_2 format;
    public final h0_2 extractors;
    public final d2.j_2 allocator;
    public final boolean enabled;

    public TrackBundle(
            g1.o_2 timeline, b0.r_2 format, h0_2 extractors, d2.j_2 allocator, boolean enabled) {
        this.timeline = timeline;
        this.format = format;
        this.extractors = extractors;
        this.allocator = allocator;
        this.enabled = enabled;
    }
}
