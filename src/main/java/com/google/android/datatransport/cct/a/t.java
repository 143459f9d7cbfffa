package com.google.android.datatransport.cct.a;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public class t {
  /**
   * Pairs each model class with its encoder before the builder is built.
   */
  public static DataEncoder a() {
    JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
    builder.registerEncoder(BatchedLogRequest.class, new q());
    builder.registerEncoder(LogRequest.class, new x());
    builder.registerEncoder(ClientInfo.class, new s());
    builder.registerEncoder(LogEvent.class, new v());
    builder.registerEncoder(AndroidClientInfo.class, new c_2());
    builder.registerEncoder(NetworkConnectionInfo.class, new A());
    // The model classes' builders hand out subclasses, and the JSON builder finds encoders by exact class.
    builder.registerFallbackEncoder(new SubclassEncoder(new q(), new x(), new s(), new v(), new c_2(), new A()));
    return builder.build();
  }
}
