package com.google.android.datatransport.cct.a;

public class t {
  /**
   * Pairs each model class with its encoder before the builder is built.
   */
  public static c.b.b.a.a_2 a() {
    c.b.b.a.b.d_2 builder = new c.b.b.a.b.d_2();
    builder.a(f.class, new q());
    builder.a(l.class, new x());
    builder.a(h.class, new s());
    builder.a(j.class, new v());
    builder.a(e_2.class, new c_2());
    builder.a(o.class, new A());
    return builder.a();
  }
}
