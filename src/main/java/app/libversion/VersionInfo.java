package app.libversion;

/** Gives the space-separated "name/version" string of the registered libraries. */
public interface VersionInfo {

  String getVersionInfo();
}
