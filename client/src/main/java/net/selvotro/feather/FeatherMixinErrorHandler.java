/*
 * Hooks Mixin's prepare and apply error callbacks. It reports the throwable to SentryReporter as
 * fatal only when Mixin's chosen action is ERROR, and it always returns that action unchanged.
 */
package net.selvotro.feather;

import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class FeatherMixinErrorHandler implements IMixinErrorHandler {

    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable e, IMixinInfo mixin, ErrorAction action) {
        this.handleError(action, e);

        return action;
    }

    @Override
    public ErrorAction onApplyError(String targetClassName, Throwable e, IMixinInfo mixin, ErrorAction action) {

        this.handleError(action, e);

        return action;
    }

    /**
     * Other actions, such as WARN, pass through without a report.
     */
    private void handleError(ErrorAction action, Throwable e) {
        if (action == ErrorAction.ERROR) {
            SentryReporter.captureFatal(e);
        }
    }

}
