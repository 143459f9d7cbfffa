/*
 * Writes a ClientInfo's client type and nested Android client info, skipping whichever is null.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class ClientInfoEncoder implements ObjectEncoder<ClientInfo> {
  @Override
  public void encode(ClientInfo target, ObjectEncoderContext encoderContext)
      throws EncodingException, IOException {
    // Null fields are omitted, and clientType is written as its enum constant name.
    if (target.getClientType() != null) {
      encoderContext.add("clientType", target.getClientType().name());
    }

    if (target.getAndroidClientInfo() != null) {
      // Passed as an object, so the JSON encoder writes it with the AndroidClientInfo encoder
      // registered in LogRequestDataEncoder.
      encoderContext.add("androidClientInfo", target.getAndroidClientInfo());
    }

  }
}
