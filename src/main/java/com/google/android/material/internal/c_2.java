package com.google.android.material.internal;

import android.graphics.Typeface;

class c_2 implements c.b.a.e.l.a_2.a_3 {
  final d_2 a;

  c_2(d_2 helper) {
    a = helper;
  }

  /**
   * Passes the received typeface straight to the helper given at construction.
   */
  @Override
  public void a(Typeface typeface) {
    a.a(typeface);
  }
}
