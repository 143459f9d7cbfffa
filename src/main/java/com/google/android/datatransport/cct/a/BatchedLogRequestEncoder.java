/*
 * Writes a BatchedLogRequest as a single "logRequest" field holding its list of requests. The JSON
 * encoder writes each request with the encoder registered for its class.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

public final class BatchedLogRequestEncoder implements ObjectEncoder<BatchedLogRequest> {
  @Override
  public void encode(BatchedLogRequest target, ObjectEncoderContext encoderContext)
      throws EncodingException, IOException {
    // There is no null check, so logRequest is written whatever getLogRequests() returns.
    encoderContext.add("logRequest", target.getLogRequests());
  }
}
