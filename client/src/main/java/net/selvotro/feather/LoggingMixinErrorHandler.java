/*
 * Mixin error handler that never changes the outcome: prepare and apply errors both return the
 * action they were given, and the throwable goes to SentryReporter.captureFatal only when that
 * action is ERROR.
 */
package net.selvotro.feather;

import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class LoggingMixinErrorHandler implements IMixinErrorHandler {
    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable th, IMixinInfo mixin, ErrorAction action) {
        logIfError(action, th);
        return action;
    }

    @Override
    public ErrorAction onApplyError(String targetClassName, Throwable th, IMixinInfo mixin, ErrorAction action) {
        logIfError(action, th);
        return action;
    }

    private void logIfError(ErrorAction action, Throwable th) {
        if (action == ErrorAction.ERROR) SentryReporter.captureFatal(th);
    }
}
