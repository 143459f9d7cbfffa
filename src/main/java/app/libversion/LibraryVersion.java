package app.libversion;

/**
 * A library name and its version, as registered in the component container for the version string.
 */
public abstract class LibraryVersion {

  LibraryVersion() {}

  public abstract String getLibraryName();

  public abstract String getVersion();
}
