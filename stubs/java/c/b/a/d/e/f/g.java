// Stand-in for the measurement SDK's internal client (Google Analytics for Firebase), which no served
// package holds: it takes what com.google.android.gms.measurement.a.a_2 forwards and sends nothing.
package c.b.a.d.e.f;

import android.os.Bundle;

public class g {

  /** Would log the event {@code name} with its parameters. */
  public void a(String origin, String name, Bundle params) {}

  /** Would set the user property {@code name} to {@code value}. */
  public void a(String origin, String name, Object value) {}

  /** Would turn measurement collection on or off. */
  public void a(boolean enabled) {}
}
