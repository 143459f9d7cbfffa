package com.google.android.datatransport.cct.a;

import java.io.IOException;

public final class q implements c.b.b.a.d_2<f> {
  @Override
  public void a(Object value, Object context) throws c.b.b.a.c_2, IOException {
    f target = (f) value;
    c.b.b.a.e_2 encoderContext = (c.b.b.a.e_2) context;
    // There is no null check, so logRequest is written whatever a() returns.
    encoderContext.a("logRequest", target.a());
  }
}
