// Stand-in for the messaging plug-in's live message: keeps the last message posted for the
// foreground app.
package androidx.lifecycle;

public class p_2 {
  public static p_2 l;

  public volatile Object value;

  public void d(Object message) {
    value = message;
  }
}
