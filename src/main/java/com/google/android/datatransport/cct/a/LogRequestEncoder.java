/*
 * Writes a LogRequest's times, client info, log source, events and QoS tier under fixed JSON keys.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class LogRequestEncoder implements ObjectEncoder<LogRequest> {
  /**
   * The times are always written; null fields are omitted, and qosTier is written by name().
   */
  @Override
  public void encode(LogRequest target, ObjectEncoderContext encoderContext)
      throws EncodingException, IOException {
    encoderContext.add("requestTimeMs", target.getRequestTimeMs());
    encoderContext.add("requestUptimeMs", target.getRequestUptimeMs());
    if (target.getClientInfo() != null) {
      // Nested object, written by the ClientInfo encoder registered in LogRequestDataEncoder.
      encoderContext.add("clientInfo", target.getClientInfo());
    }

    if (target.getLogSource() != null) {
      // logSource and logSourceName are checked separately, so both can be written and neither
      // replaces the other.
      encoderContext.add("logSource", target.getLogSource());
    }

    if (target.getLogSourceName() != null) {
      encoderContext.add("logSourceName", target.getLogSourceName());
    }

    if (target.getLogEvents() != null) {
      // The key is singular although it holds the whole event list. The key sets the JSON name,
      // not the getter, and each entry is written by the LogEvent encoder.
      encoderContext.add("logEvent", target.getLogEvents());
    }

    if (target.getQosTier() != null) {
      encoderContext.add("qosTier", target.getQosTier().name());
    }

  }
}
