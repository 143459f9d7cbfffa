package com.google.android.datatransport.cct.a;

import java.io.IOException;

public final class A implements c.b.b.a.d_2<o> {
  /**
   * Enum fields are written by name(), and null fields are left out of the output.
   */
  @Override
  public void a(Object value, Object context) throws c.b.b.a.c_2, IOException {
    o target = (o) value;
    c.b.b.a.e_2 encoderContext = (c.b.b.a.e_2) context;
    if (target.b() != null) {
      encoderContext.a("mobileSubtype", target.b().name());
    }

    if (target.c() != null) {
      encoderContext.a("networkType", target.c().name());
    }

  }
}
