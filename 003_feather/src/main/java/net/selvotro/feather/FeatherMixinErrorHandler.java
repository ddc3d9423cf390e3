/*
 * Mixin error handler that hands back, unchanged, whatever action Mixin chose for each prepare or
 * apply error, and reports the throwable to SentryReporter as fatal only when that action is
 * ERROR.
 */
package net.selvotro.feather;

import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class FeatherMixinErrorHandler implements IMixinErrorHandler {

  public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
    logError(action, th);
    return action;
  }

  public ErrorAction onApplyError(String className, Throwable th, IMixinInfo mixin, ErrorAction action) {
    logError(action, th);
    return action;
  }

  /**
   * Warnings and other non-ERROR actions return early and are not reported.
   */
  private void logError(ErrorAction action, Throwable th) {
    if (action != ErrorAction.ERROR) {
      return;
    }

    SentryReporter.captureFatal(th);
  }
}
