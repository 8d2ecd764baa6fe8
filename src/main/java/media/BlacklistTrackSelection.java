/*
 * Track selection that keeps selectedIndex until r(now, selectedIndex) returns true, timed by
 * SystemClock.elapsedRealtime. It then switches to the highest index from b - 1 downward for which
 * r returns false. m reports 0 and p reports null.
 */
package media;

import android.os.SystemClock;

import b0.w0_2;

import java.util.List;

public final class BlacklistTrackSelection extends b1.d_2 {

    public int selectedIndex;

    public BlacklistTrackSelection(w0_2 trackGroup, int[] tracks) {
        super(trackGroup, tracks);
    }

    @Override
    public final int m() {
        return 0;
    }

    @Override
    public final Object p() {
        return null;
    }

    @Override
    public final int n() {
        return selectedIndex;
    }

    @Override
    public final void s(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List queue, z0.m_2[] mediaChunkIterators) {
        long nowMs = SystemClock.elapsedRealtime();

        if (!r(nowMs, selectedIndex)) {
            return;
        }

        for (int i = b - 1; i >= 0; i--) {
            if (!r(nowMs, i)) {
                selectedIndex = i;
                return;
            }
        }

        // Reached only when r returns true for every index; selectedIndex stays as it was.
        a1.c_2.b();
    }
}
