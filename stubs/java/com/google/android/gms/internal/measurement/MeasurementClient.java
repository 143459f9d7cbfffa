// Stand-in for the measurement SDK's internal client (Google Analytics for Firebase), which no served
// package holds: it takes what com.google.android.gms.measurement.a.AppMeasurementSdk forwards and sends nothing.
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public class MeasurementClient {

  /** Would log the event {@code name} with its parameters. */
  public void logEvent(String origin, String name, Bundle params) {}

  /** Would set the user property {@code name} to {@code value}. */
  public void setUserProperty(String origin, String name, Object value) {}

  /** Would turn measurement collection on or off. */
  public void setMeasurementEnabled(boolean enabled) {}
}
