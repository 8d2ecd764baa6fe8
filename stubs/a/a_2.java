// Stand-in for the media library's helper that closes a data source quietly.
package a;

import g0.h_2;

import java.io.IOException;

public final class a_2 {
  private a_2() {}

  public static void x(h_2 source) {
    try {
      source.close();
    } catch (IOException ignored) {
      // Closing is best effort.
    }
  }
}
