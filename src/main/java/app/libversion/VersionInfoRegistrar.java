/*
 * Builds a space-separated name/version string from every LibraryVersion registered in a component
 * container and serves it as VersionInfo. The string is formatted once, at construction. Heartbeat
 * entries are formatted again on each getVersionInfo call and appended after it.
 */
package app.libversion;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionInfoRegistrar implements VersionInfo {

  private final HeartBeatInfo heartBeatInfo;
  private final String versionString;

  VersionInfoRegistrar(Set<LibraryVersion> libraryVersions, HeartBeatInfo heartBeatInfo) {
    this.versionString = formatVersions(libraryVersions);
    this.heartBeatInfo = heartBeatInfo;
  }

  // Builds the instance from the registered library versions of the container.
  static VersionInfo fromContainer(ComponentContainer container) {
    return new VersionInfoRegistrar(container.setOf(LibraryVersion.class), HeartBeatInfo.getInstance());
  }

  /**
   * Joins entries as name/version with single spaces, in the set's iteration order; for example
   * {core/1.0, auth/2.1} gives core/1.0 auth/2.1, and an empty set gives an empty string.
   */
  private static String formatVersions(Set<LibraryVersion> libraryVersions) {
    StringBuilder versionString = new StringBuilder();
    Iterator<LibraryVersion> libraryVersion = libraryVersions.iterator();

    while (libraryVersion.hasNext()) {
      LibraryVersion version = libraryVersion.next();
      versionString.append(version.getLibraryName()).append('/').append(version.getVersion());

      // The separator is added only when another entry follows, so the result has no trailing
      // space.
      if (libraryVersion.hasNext()) {
        versionString.append(' ');
      }
    }

    return versionString.toString();
  }

  public static Component<VersionInfo> component() {
    Component.Builder<VersionInfo> builder =
        Component.builder(VersionInfo.class);
    // Declares the set of LibraryVersion components as a dependency of VersionInfo, so the
    // container can supply that set when the instance is built.
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(VersionInfoFactory.getInstance());
    return builder.build();
  }

  @Override
  public String getVersionInfo() {

    // With no heartbeats the precomputed string is returned unchanged; otherwise the heartbeat
    // entries follow it after one space.
    if (heartBeatInfo.getHeartBeats().isEmpty()) {
      return versionString;
    }

    return versionString + ' ' + formatVersions(heartBeatInfo.getHeartBeats());
  }
}
