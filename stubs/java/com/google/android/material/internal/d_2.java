// Stand-in for the Material Components text helper (no served package holds it) that
// com.google.android.material.internal.c_2 hands a loaded typeface to; it draws no text.
package com.google.android.material.internal;

import android.graphics.Typeface;

class d_2 {

  /** Would apply the loaded typeface to the text it draws. */
  void a(Typeface typeface) {}
}
