// Stand-in for the Flutter activity: an Activity that owns the engine's messenger.
package r7;

import android.app.Activity;

import k8.c0_2;

public class d_2 extends Activity {
  public final c0_2 messenger = new c0_2();
}
