/*
 * Reads the whole of p into the growing data array, then publishes it as output, trimmed to the
 * bytes loaded, unless canceled. h only sets canceled, which is volatile so the loop in b sees a
 * set made on another thread. The loop then stops without setting output.
 */
package media;

import b0.k0_2;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class FullDataLoader extends z0.f_2 {
    public byte[] data;
    public volatile boolean canceled;
    public byte[] output;

    public FullDataLoader(g0.h_2 dataSource, g0.k_2 dataSpec, int trackType, b0.r_2 trackFormat, int trackSelectionReason, Object trackSelectionData, long startTimeUs, long endTimeUs) {
        super(dataSource, dataSpec, trackType, trackFormat, trackSelectionReason, trackSelectionData, startTimeUs, endTimeUs);
    }

    @Override
    public final void h() {
        canceled = true;
    }

    @Override
    public final void b() throws k0_2, g0.i_2, UnsupportedEncodingException {
        try {
            p.B(this.i);
            int bytesRead = 0;
            int bytesLoaded = 0;
            while (bytesRead != -1 && !canceled) {
                // Keeps 16384 bytes free past bytesLoaded for the next read: length 16384 with
                // 10000 loaded grows to 32768.
                if (data.length < bytesLoaded + 0x4000) {
                    data = Arrays.copyOf(data, data.length + 0x4000);
                }

                bytesRead = p.read(this.data, bytesLoaded, 0x4000);
                if (bytesRead != -1) {
                    bytesLoaded += bytesRead;
                }
            }
            if (!canceled) {
                this.output = Arrays.copyOf(this.data, bytesLoaded);
            }
        } finally {
            a.a_2.x(p);
        }
    }
}
