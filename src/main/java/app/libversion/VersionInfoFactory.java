/*
 * Stateless factory that the component container calls to build the VersionInfo component; create
 * hands the container to VersionInfoRegistrar.fromContainer, which builds the result.
 */
package app.libversion;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/** The factory that VersionInfoRegistrar.component() registers: builds it from the container. */
final class VersionInfoFactory implements ComponentFactory<VersionInfo> {

  /**
   * getInstance always hands out this one instance; the factory has no fields, so sharing it
   * cannot change what create returns.
   */
  private static final VersionInfoFactory INSTANCE = new VersionInfoFactory();

  static ComponentFactory<VersionInfo> getInstance() {
    return INSTANCE;
  }

  @Override
  public VersionInfo create(ComponentContainer container) {
    return VersionInfoRegistrar.fromContainer(container);
  }
}
