package com.google.android.gms.measurement.a;

import android.os.Bundle;

import c.b.a.d.e.f.g;

/**
 * Forwards every call unchanged to the delegate and holds no state of its own.
 */
public class a_2 {
  private final g a;

  public a_2(g delegate) {
    this.a = delegate;
  }

  public void a(String origin, String name, Bundle params) {
    a.a(origin, name, params);
  }

  public void a(String origin, String name, Object value) {
    a.a(origin, name, value);
  }

  public final void a(boolean enabled) {
    a.a(enabled);
  }
}
