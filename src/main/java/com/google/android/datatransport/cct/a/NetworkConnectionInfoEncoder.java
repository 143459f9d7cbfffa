/*
 * Writes a NetworkConnectionInfo's mobile subtype and network type as the names of their enum
 * constants.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class NetworkConnectionInfoEncoder implements ObjectEncoder<NetworkConnectionInfo> {
  /**
   * Enum fields are written by name(), and null fields are left out of the output.
   */
  @Override
  public void encode(NetworkConnectionInfo target, ObjectEncoderContext encoderContext)
      throws EncodingException, IOException {
    if (target.getMobileSubtype() != null) {
      encoderContext.add("mobileSubtype", target.getMobileSubtype().name());
    }

    if (target.getNetworkType() != null) {
      // The two enums are checked separately, so one may appear without the other.
      encoderContext.add("networkType", target.getNetworkType().name());
    }

  }
}
