/*
 * Injected singleton whose closeAllWindows asks the WindowLauncher to run a CloseAllWindowsAction
 * in the frontend.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ReplaySetup {

  private final WindowLauncher launcher;

  @Inject
  ReplaySetup(WindowLauncher launcher) {
    this.launcher = launcher;
  }

  public void closeAllWindows() {
    launcher.openInFrontend(new CloseAllWindowsAction());
  }
}
