// Stand-in for the media library's MIME type helper.
package b0;

import java.util.Locale;

public final class j0_2 {
  private j0_2() {}

  /** The MIME type in its normal form: trimmed and lower case. */
  public static String n(String mimeType) {
    return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
  }
}
