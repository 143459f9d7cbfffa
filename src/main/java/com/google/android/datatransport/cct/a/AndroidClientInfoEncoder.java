/*
 * Encodes an AndroidClientInfo by adding its eight device fields to the encoder context under
 * fixed names. Only non-null fields are written, so unset values are left out rather than encoded
 * as null.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class AndroidClientInfoEncoder implements ObjectEncoder<AndroidClientInfo> {
  @Override
  public void encode(AndroidClientInfo target, ObjectEncoderContext encoderContext)
      throws EncodingException, IOException {
    // A null SDK version is unset, so it is skipped the same way as null strings.
    if (target.getSdkVersion() != null) {
      // These string keys become the field names in the encoded output, so changing one changes
      // what the output contains.
      encoderContext.add("sdkVersion", target.getSdkVersion());
    }

    if (target.getModel() != null) {
      encoderContext.add("model", target.getModel());
    }

    if (target.getHardware() != null) {
      encoderContext.add("hardware", target.getHardware());
    }

    if (target.getDevice() != null) {
      encoderContext.add("device", target.getDevice());
    }

    if (target.getProduct() != null) {
      encoderContext.add("product", target.getProduct());
    }

    if (target.getOsBuild() != null) {
      encoderContext.add("osBuild", target.getOsBuild());
    }

    if (target.getManufacturer() != null) {
      encoderContext.add("manufacturer", target.getManufacturer());
    }

    // If every field is null, each add is skipped and the object is encoded with no fields at all.
    if (target.getFingerprint() != null) {
      encoderContext.add("fingerprint", target.getFingerprint());
    }

  }
}
