/*
 * Robolectric tests for the app's media pieces: an AES decrypting source, a loader that reads a
 * whole upstream, track selection that skips excluded tracks, a segment index over periods, cue
 * format rewriting and trace name cutting. The first two share BytesSource, an in-memory upstream
 * that counts opens and closes, so each test can check that its wrapper opens and closes the
 * upstream exactly once.
 */
package media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

import trace.TraceUtil;

@RunWith(RobolectricTestRunner.class)
public class MediaPiecesTest {
  private static final byte[] KEY = "0123456789abcdef".getBytes();
  private static final byte[] IV = "fedcba9876543210".getBytes();
  private static final g0.k_2 SPEC = new g0.k_2(Uri.parse("https://media.invalid/track"));

  /** An upstream over bytes that counts its opens and closes. */
  private static final class BytesSource implements g0.h_2 {
    final byte[] bytes;
    int position;
    /**
     * These counts let the tests assert one open and one close, and that a close before any open
     * is not passed on.
     */
    int opens;
    int closes;

    BytesSource(byte[] bytes) {
      this.bytes = bytes;
    }

    @Override
    public long B(g0.k_2 dataSpec) {
      opens++;
      return bytes.length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
      if (position == bytes.length) {
        return -1;
      }
      // Capping each read at 1000 bytes forces callers to loop: 40000 bytes take 40 full reads
      // before -1, and decryption gets chunks that don't line up with 16-byte blocks.
      int read = Math.min(Math.min(length, 1000), bytes.length - position);
      System.arraycopy(bytes, position, buffer, offset, read);
      position += read;
      return read;
    }

    @Override
    public Uri v() {
      return SPEC.uri;
    }

    @Override
    public Map k() {
      return Collections.singletonMap("Range", "bytes=0-");
    }

    @Override
    public void n(c1.f_2 transferListener) {}

    @Override
    public void close() {
      closes++;
    }
  }

  private static byte[] bytes(int length) {
    byte[] bytes = new byte[length];
    for (int i = 0; i < length; i++) {
      // Multiplying by the odd 31 makes neighbouring bytes differ, so a lost or repeated chunk
      // changes the array; i = 9 gives 279, stored as 23.
      bytes[i] = (byte) (i * 31);
    }
    return bytes;
  }

  @Test
  public void encryptedSourceDecrypts() throws Exception {
    byte[] plain = bytes(5000);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
    // PKCS7 padding makes the ciphertext 5008 bytes, the next multiple of 16 above 5000, and the
    // decrypting source must strip it again.
    BytesSource upstream = new BytesSource(cipher.doFinal(plain));
    EncryptedDataSource source = new EncryptedDataSource(upstream, KEY, IV);
    source.close();
    assertEquals(0, upstream.closes);
    // The plaintext length isn't known up front, so open is expected to return -1 even though the
    // upstream reports 5008.
    assertEquals(-1L, source.B(SPEC));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A 777-byte buffer ends most reads mid-block and mid-chunk, so the loop checks that nothing
    // is lost or repeated across calls.
    byte[] buffer = new byte[777];
    for (int read; (read = source.read(buffer, 0, buffer.length)) != -1; ) {
      out.write(buffer, 0, read);
    }
    assertArrayEquals(plain, out.toByteArray());
    assertEquals(SPEC.uri, source.v());
    assertEquals("bytes=0-", source.k().get("Range"));
    source.close();
    source.close();
    assertEquals(1, upstream.opens);
    assertEquals(1, upstream.closes);
    // AES rejects a 5-byte key; the test expects that failure to surface as an unchecked exception
    // when the source is opened.
    assertThrows(RuntimeException.class, () -> new EncryptedDataSource(upstream, new byte[5], IV).B(SPEC));
  }

  @Test
  public void fullLoaderReadsEverythingUnlessCanceled() throws Exception {
    byte[] content = bytes(40000);
    BytesSource upstream = new BytesSource(content);
    FullDataLoader loader = new FullDataLoader(upstream, SPEC, 3, null, 0, null, 0, 0);
    loader.data = new byte[0];
    loader.b();
    assertArrayEquals(content, loader.output);
    assertEquals(1, upstream.closes);

    BytesSource other = new BytesSource(content);
    FullDataLoader canceled = new FullDataLoader(other, SPEC, 3, null, 0, null, 0, 0);
    canceled.data = new byte[0];
    // This loader gets h() before b(); the assertions expect no output but still exactly one
    // upstream close.
    canceled.h();
    canceled.b();
    assertNull(canceled.output);
    assertEquals(1, other.closes);
  }

  @Test
  public void selectionAvoidsExcludedTracks() {
    BlacklistTrackSelection selection = new BlacklistTrackSelection(new b0.w0_2(), new int[] {0, 1, 2});
    // Exclusion times a minute past the current elapsed realtime keep those tracks excluded for
    // the rest of the test.
    long later = SystemClock.elapsedRealtime() + 60_000;
    selection.s(0, 0, 0, Collections.emptyList(), new z0.m_2[0]);
    assertEquals(0, selection.n());
    selection.excludedUntilMs[0] = later;
    selection.excludedUntilMs[2] = later;
    selection.s(0, 0, 0, Collections.emptyList(), new z0.m_2[0]);
    // With tracks 0 and 2 excluded, 1 is the only index left; once all three are excluded, s is
    // expected to throw IllegalStateException.
    assertEquals(1, selection.n());
    selection.excludedUntilMs[1] = later;
    assertThrows(IllegalStateException.class, () -> selection.s(0, 0, 0, Collections.emptyList(), new z0.m_2[0]));
  }

  @Test
  public void segmentIndexWalksThePeriods() {
    PeriodSegmentIndex index = new PeriodSegmentIndex(1000, Arrays.asList(new p0.j_2(0, 10), new p0.j_2(10, 20)));
    assertThrows(NoSuchElementException.class, index::b);
    index.next();
    index.next();
    assertEquals(1010, index.b());
    assertEquals(1030, index.a());
    index.next();
    assertThrows(NoSuchElementException.class, index::a);
  }

  @Test
  public void cueFormatsAreAddedAndRewritten() {
    ArrayList<Integer> types = new ArrayList<>();
    CueFormatHelper.addIfSupported(7, types);
    CueFormatHelper.addIfSupported(7, types);
    CueFormatHelper.addIfSupported(3, types);
    assertEquals(Arrays.asList(7), types);

    b0.q_2 builder = new b0.q_2();
    builder.m = "text/vtt";
    builder.j = "wvtt";
    b0.r_2 format = new b0.r_2(builder);
    CueFormatHelper helper = new CueFormatHelper();
    helper.selector = new j6.e_2() {
      @Override
      public boolean j(b0.r_2 candidate) {
        return "text/vtt".equals(candidate.n);
      }

      @Override
      public int d(b0.r_2 candidate) {
        return 2;
      }
    };
    assertSame(format, helper.rewriteFormat(format));
    helper.enabled = true;
    b0.r_2 cues = helper.rewriteFormat(format);
    assertEquals("application/x-media3-cues", cues.n);
    // The codecs join the original MIME type and codecs with a space, and behaviour 2 comes from
    // the selector's d().
    assertEquals("text/vtt wvtt", cues.k);
    assertEquals(2, cues.cueReplacementBehavior);
    assertEquals(Long.MAX_VALUE, cues.subsampleOffsetUs);
    assertSame(cues, helper.rewriteFormat(cues));
  }

  @Test
  public void traceSectionNamesAreCut() {
    String longName = String.join("", Collections.nCopies(130, "s"));
    TraceUtil.beginSection("decode");
    TraceUtil.beginSection(longName);
    // 130 characters are expected to become 124 plus an ellipsis, 127 in all, with the newest
    // section listed first.
    assertEquals(Arrays.asList(longName.substring(0, 124) + "...", "decode"), new ArrayList<>(ShadowTrace.getCurrentSections()));
  }
}
