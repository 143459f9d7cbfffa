package com.google.android.datatransport.cct.a;

import java.io.IOException;

public final class c_2 implements c.b.b.a.d_2<e_2> {
  /**
   * The strings are the output keys, so renaming one changes the encoded form; each null field is
   * omitted.
   */
  @Override
  public void a(Object value, Object context) throws c.b.b.a.c_2, IOException {
    e_2 target = (e_2) value;
    c.b.b.a.e_2 encoderContext = (c.b.b.a.e_2) context;
    // Integer.MIN_VALUE marks an unset SDK version, so it is skipped the same way as null strings.
    if (target.i() != Integer.MIN_VALUE) {
      encoderContext.a("sdkVersion", target.i());
    }

    if (target.f() != null) {
      encoderContext.a("model", target.f());
    }

    if (target.d() != null) {
      encoderContext.a("hardware", target.d());
    }

    if (target.b() != null) {
      encoderContext.a("device", target.b());
    }

    if (target.h() != null) {
      encoderContext.a("product", target.h());
    }

    if (target.g() != null) {
      encoderContext.a("osBuild", target.g());
    }

    if (target.e() != null) {
      encoderContext.a("manufacturer", target.e());
    }

    if (target.c() != null) {
      encoderContext.a("fingerprint", target.c());
    }

  }
}
