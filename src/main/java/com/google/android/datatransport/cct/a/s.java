package com.google.android.datatransport.cct.a;

import java.io.IOException;

public final class s implements c.b.b.a.d_2<h> {
  @Override
  public void a(Object value, Object context) throws c.b.b.a.c_2, IOException {
    h target = (h) value;
    c.b.b.a.e_2 encoderContext = (c.b.b.a.e_2) context;
    // Null fields are omitted, and clientType is written as its enum constant name.
    if (target.c() != null) {
      encoderContext.a("clientType", target.c().name());
    }

    if (target.b() != null) {
      encoderContext.a("androidClientInfo", target.b());
    }

  }
}
