/*
 * Checks that LogRequestDataEncoder turns a batch of one request, holding one client and one
 * event, into one exact JSON string, so key names, key order, enum names and nesting are all
 * pinned down.
 */
package com.google.android.datatransport.cct.a;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import com.google.android.datatransport.cct.internal.AndroidClientInfo;
import com.google.android.datatransport.cct.internal.BatchedLogRequest;
import com.google.android.datatransport.cct.internal.ClientInfo;
import com.google.android.datatransport.cct.internal.LogEvent;
import com.google.android.datatransport.cct.internal.LogRequest;
import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.android.datatransport.cct.internal.QosTier;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// android.util.JsonWriter needs the Android runtime; the app's own Application is not involved.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogRequestEncoderTest {

  @Test
  public void encodesBatchedRequestWithClientAndEvent() {
    // The event payload is JSON text, yet it is written as a string field, so its quotes appear
    // escaped in the expected output.
    LogEvent event = LogEvent.jsonBuilder("{\"k\":1}")
        .setEventTimeMs(1000L).setEventUptimeMs(20L).setTimezoneOffsetSeconds(32400L)
        .setNetworkConnectionInfo(NetworkConnectionInfo.builder()
            .setNetworkType(NetworkConnectionInfo.NetworkType.WIFI).build())
        .build();
    // The source set here is written as logSourceName, and the QoS tier comes out last although it
    // is set early.
    LogRequest request = LogRequest.builder()
        .setRequestTimeMs(1001L).setRequestUptimeMs(21L).setSource("app")
        .setQosTier(QosTier.DEFAULT)
        .setClientInfo(ClientInfo.builder()
            .setClientType(ClientInfo.ClientType.ANDROID_FIREBASE)
            .setAndroidClientInfo(AndroidClientInfo.builder()
                .setSdkVersion(29).setModel("Pixel").setManufacturer("Google").build())
            .build())
        .setLogEvents(Collections.singletonList(event))
        .build();

    // BatchedLogRequest puts the list of requests under the logRequest key.
    String json = LogRequestDataEncoder.build().encode(BatchedLogRequest.create(Collections.singletonList(request)));

    // Numbers are written bare and enums by name, and keys follow the encoder's order rather than
    // the order of the builder calls.
    assertEquals("{\"logRequest\":[{\"requestTimeMs\":1001,\"requestUptimeMs\":21,"
        + "\"clientInfo\":{\"clientType\":\"ANDROID_FIREBASE\",\"androidClientInfo\":"
        + "{\"sdkVersion\":29,\"model\":\"Pixel\",\"manufacturer\":\"Google\"}},"
        + "\"logSourceName\":\"app\",\"logEvent\":[{\"eventTimeMs\":1000,\"eventUptimeMs\":20,"
        + "\"sourceExtensionJsonProto3\":\"{\\\"k\\\":1}\",\"timezoneOffsetSeconds\":32400,"
        + "\"networkConnectionInfo\":{\"networkType\":\"WIFI\"}}],\"qosTier\":\"DEFAULT\"}]}",
        json);
  }
}
