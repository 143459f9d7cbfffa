/*
 * Assembles the JSON DataEncoder for the log request model. Each of the six model classes is
 * registered with its own ObjectEncoder, and a fallback catches subclasses. Nested objects found
 * during encoding are looked up in this same registry. A batch is therefore written down through
 * its requests, client info, events and network info.
 */
package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public class LogRequestDataEncoder {
  /**
   * Pairs each model class with its encoder before the builder is built.
   */
  public static DataEncoder build() {
    JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
    builder.registerEncoder(BatchedLogRequest.class, new BatchedLogRequestEncoder());
    builder.registerEncoder(LogRequest.class, new LogRequestEncoder());
    builder.registerEncoder(ClientInfo.class, new ClientInfoEncoder());
    builder.registerEncoder(LogEvent.class, new LogEventEncoder());
    builder.registerEncoder(AndroidClientInfo.class, new AndroidClientInfoEncoder());
    builder.registerEncoder(NetworkConnectionInfo.class, new NetworkConnectionInfoEncoder());
    // The model classes' builders hand out subclasses, and the JSON builder finds encoders by exact class.
    builder.registerFallbackEncoder(new SubclassEncoder(new BatchedLogRequestEncoder(), new LogRequestEncoder(), new ClientInfoEncoder(), new LogEventEncoder(), new AndroidClientInfoEncoder(), new NetworkConnectionInfoEncoder()));
    // The built encoder holds every registration made above, including the fallback.
    return builder.build();
  }
}
