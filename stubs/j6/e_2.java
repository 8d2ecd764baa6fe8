// Stand-in for the media library's subtitle parser factory: which formats it parses, and how
// their cues replace each other.
package j6;

import b0.r_2;

public interface e_2 {
  boolean j(r_2 format);

  int d(r_2 format);
}
