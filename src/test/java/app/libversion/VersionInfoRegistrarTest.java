/*
 * Builds a component runtime from the registrar's component and one registered library version,
 * then checks the reported string: registered libraries come first, and heart beats added to the
 * shared HeartBeatInfo singleton follow after a space.
 */
package app.libversion;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import java.util.Collections;
import org.junit.Test;

public class VersionInfoRegistrarTest {

  @Test
  public void componentReportsRegisteredLibrariesThenHeartBeats() {
    ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
        VersionInfoRegistrar.component(),
        Component.intoSet(new AutoValueLibraryVersion("fire-core", "20.0.0"), LibraryVersion.class));
    VersionInfo versionInfo = runtime.get(VersionInfo.class);
    assertEquals("fire-core/20.0.0", versionInfo.getVersionInfo());

    LibraryVersion heartBeat = new AutoValueLibraryVersion("fire-iid", "21.1.0");
    HeartBeatInfo.getInstance().getHeartBeats().add(heartBeat);
    try {
      assertEquals("fire-core/20.0.0 fire-iid/21.1.0", versionInfo.getVersionInfo());
    } finally {
      // The singleton outlives this test, so the heart beat is removed even when the assertion
      // above fails.
      HeartBeatInfo.getInstance().getHeartBeats().remove(heartBeat);
    }
  }
}
