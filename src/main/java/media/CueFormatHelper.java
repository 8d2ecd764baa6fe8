/*
 * addIfSupported appends a track to the list when the N lookup over ALLOWED_TYPES does not return
 * -1 and the list lacks it, so no value repeats. rewriteFormat returns its input unchanged unless
 * enabled is set and selector.j accepts it; in that case it builds a copy typed as cues.
 */
package media;

import b0.j0_2;

import java.util.ArrayList;

public final class CueFormatHelper {
    public static final int[] ALLOWED_TYPES = {8, 13, 11, 2, 0, 1, 7};
    public j6.e_2 selector;
    public boolean enabled;

    public static void addIfSupported(int track, ArrayList list) {
        if (android.support.v4.media.session.a_2.N(ALLOWED_TYPES, track, 0, 7) != -1 && !list.contains(track)) {
            list.add(track);
        }
    }

    public final b0.r_2 rewriteFormat(b0.r_2 previousFormat) {
        if (enabled && selector.j(previousFormat)) {
            b0.q_2 newFormatBuilder = previousFormat.a();
            String codecs = previousFormat.k;
            newFormatBuilder.m = j0_2.n("application/x-media3-cues");
            newFormatBuilder.K = selector.d(previousFormat);
            // n "A" with codecs "B" gives "A B"; null codecs leave "A".
            newFormatBuilder.j = previousFormat.n + ((codecs != null) ? " ".concat(codecs) : "");
            newFormatBuilder.r = Long.MAX_VALUE;
            previousFormat = new b0.r_2(newFormatBuilder);
        }
        return previousFormat;
    }
}
