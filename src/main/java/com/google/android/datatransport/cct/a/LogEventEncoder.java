/*
 * Writes a LogEvent's times, event code, source extensions, time zone offset and network info
 * under fixed JSON keys.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class LogEventEncoder implements ObjectEncoder<LogEvent> {
  /**
   * The times and the time zone offset are always written; null fields are omitted.
   */
  @Override
  public void encode(LogEvent target, ObjectEncoderContext encoderContext)
      throws EncodingException, IOException {
    encoderContext.add("eventTimeMs", target.getEventTimeMs());
    if (target.getEventCode() != null) {
      encoderContext.add("eventCode", target.getEventCode());
    }

    encoderContext.add("eventUptimeMs", target.getEventUptimeMs());
    if (target.getSourceExtension() != null) {
      // The two source extension fields are checked separately, so both are written when both are
      // set.
      encoderContext.add("sourceExtension", target.getSourceExtension());
    }

    if (target.getSourceExtensionJsonProto3() != null) {
      encoderContext.add("sourceExtensionJsonProto3", target.getSourceExtensionJsonProto3());
    }

    encoderContext.add("timezoneOffsetSeconds", target.getTimezoneOffsetSeconds());
    if (target.getNetworkConnectionInfo() != null) {
      // Nested object, written by the NetworkConnectionInfo encoder that LogRequestDataEncoder
      // registers.
      encoderContext.add("networkConnectionInfo", target.getNetworkConnectionInfo());
    }

  }
}
