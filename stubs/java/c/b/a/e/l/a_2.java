// Stand-in for the Material Components font callback (no served package holds it): only its
// callback type, which com.google.android.material.internal.c_2 implements.
package c.b.a.e.l;

import android.graphics.Typeface;

public final class a_2 {

  private a_2() {}

  /** Receives the typeface once it is loaded. */
  public interface a_3 {
    void a(Typeface typeface);
  }
}
