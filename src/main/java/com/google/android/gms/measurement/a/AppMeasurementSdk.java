/*
 * Passes each analytics call (events, user properties and the collection on/off switch) unchanged
 * to the MeasurementClient it was built with; it keeps no state of its own.
 */
package com.google.android.gms.measurement.a;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.MeasurementClient;

public class AppMeasurementSdk {
  private final MeasurementClient delegate;

  public AppMeasurementSdk(MeasurementClient delegate) {
    this.delegate = delegate;
  }

  public void logEvent(String origin, String name, Bundle params) {
    delegate.logEvent(origin, name, params);
  }

  public void setUserProperty(String origin, String name, Object value) {
    delegate.setUserProperty(origin, name, value);
  }

  public final void setMeasurementEnabled(boolean enabled) {
    delegate.setMeasurementEnabled(enabled);
  }
}
