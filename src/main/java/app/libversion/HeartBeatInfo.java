package app.libversion;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide set of heart-beat entries (name and version) that the version string reports after
 * the libraries; entries are added to the set that getHeartBeats() returns.
 */
public final class HeartBeatInfo {

  private static final HeartBeatInfo INSTANCE = new HeartBeatInfo();

  private final Set<LibraryVersion> heartBeats = new CopyOnWriteArraySet<>();

  private HeartBeatInfo() {}

  public static HeartBeatInfo getInstance() {
    return INSTANCE;
  }

  public Set<LibraryVersion> getHeartBeats() {
    return heartBeats;
  }
}
