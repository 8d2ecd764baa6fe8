package trace;

import android.os.Trace;

import l0.j_2;

/** Util for interacting with the {@link Trace} APIs. */
public abstract class TraceUtil implements AutoCloseable {

  /**
   * Returns the name of the section, truncating if it exceeds the maximum permitted length required
   * by {@link Trace}.
   */
  public static String truncateSectionName(String sectionName) {
    // Trace rejects section names longer than 127 characters. The longest result is 124 characters
    // plus "...", which is exactly 127.
    return sectionName.length() < 124
        ? sectionName
        : sectionName.substring(/* beginIndex= */ 0, /* endIndex= */ 124) + "...";
  }

  /**
   * Traces the beginning of a section of code.
   *
   * @see Trace#beginSection(String)
   */
  public static void beginSection(String sectionName) {
    Trace.beginSection(j_2.L(truncateSectionName(sectionName)));
  }
}
