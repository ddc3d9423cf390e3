/*
 * Maps each RhiDevConsole method onto one LoggerFactory2.DevConsole call. The class keeps no state
 * and does no filtering, buffering or level checks of its own, so each call goes through on the
 * caller's thread, in the order it was made.
 */
package net.selvotro.feather.renderer.rhi.bridge;

import net.selvotro.feather.LoggerFactory2;
import net.selvotro.feather.rhi.environment.RhiDevConsole;

/**
 * Forwards RHI dev-console logging to LoggerFactory2.DevConsole. The Args variants hand the name,
 * message and arguments over unchanged, so the console formats them.
 */
public class FeatherRhiDevConsole implements RhiDevConsole {

    @Override
    public void logTrace(final String name, final Object info) {
        // Trace level uses logWithTrace rather than log, which is the call logDebug uses.
        LoggerFactory2.DevConsole.logWithTrace(name, info);
    }

    @Override
    public void logDebug(final String name, final Object info) {
        LoggerFactory2.DevConsole.log(name, info);
    }

    @Override
    public void logDebugArgs(final String name, final Object info, final Object... args) {
        LoggerFactory2.DevConsole.logFormatted(name, info, args);
    }

    @Override
    public void logInfo(final String name, final Object info) {
        LoggerFactory2.DevConsole.debug(name, info);
    }

    @Override
    public void logInfoArgs(final String name, final Object info, final Object... args) {
        LoggerFactory2.DevConsole.debugFormatted(name, info, args);
    }

    @Override
    public void logWarn(final String name, final Object info) {
        LoggerFactory2.DevConsole.warn(name, info);
    }

    @Override
    public void logWarnArgs(final String name, final Object info, final Object... args) {
        LoggerFactory2.DevConsole.warnFormatted(name, info, args);
    }

    @Override
    public void logError(final String name, final Object info) {
        // Error without arguments maps to the plain error call; the Formatted variant is kept for
        // the Args overload.
        LoggerFactory2.DevConsole.error(name, info);
    }

    @Override
    public void logErrorArgs(final String name, final Object info, final Object... args) {
        LoggerFactory2.DevConsole.errorFormatted(name, info, args);
    }

    @Override
    public void logException(final Throwable throwable) {
        // Only the throwable is passed on; unlike the other methods there is no name argument to
        // attach.
        LoggerFactory2.DevConsole.logThrowable(throwable);
    }
}
