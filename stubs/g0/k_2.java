// Stand-in for the media library's data spec: what a data source opens.
package g0;

import android.net.Uri;

public final class k_2 {
  public final Uri uri;

  public k_2(Uri uri) {
    this.uri = uri;
  }
}
