/*
 * Singleton that turns two menu requests into frontend messages: openColorPicker sends a new
 * OpenScreenshotsMessage and openModMenu sends a new RefreshScreenshotsAction, each through
 * WindowLauncher.openInFrontend.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class MenuDispatcher {

  private final WindowLauncher bus;

  @Inject
  MenuDispatcher(WindowLauncher bus) {
    this.bus = bus;
  }

  public void openColorPicker() {
    var packet = new OpenScreenshotsMessage();
    this.bus.openInFrontend(packet);
  }

  public void openModMenu() {
    var packet = new RefreshScreenshotsAction();
    this.bus.openInFrontend(packet);
  }
}
