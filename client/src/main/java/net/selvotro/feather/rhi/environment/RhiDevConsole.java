/*
 * Declares the RHI's logging sink, with a single instance resolved through
 * ServiceProvider.requireService when the interface is first initialized. Each level takes a
 * message and a configLabel; the Args variants take a finished message plus extra arguments, and
 * logException takes only a throwable.
 */
package net.selvotro.feather.rhi.environment;

import net.selvotro.feather.ServiceProvider;

public interface RhiDevConsole {
    RhiDevConsole instance = ServiceProvider.requireService(RhiDevConsole.class);

    void logTrace(String message, Object configLabel);

    void logDebug(String message, Object configLabel);

    void logDebugArgs(String completeMessage, Object configLabel, Object... args);

    void logInfo(String message, Object configLabel);

    void logInfoArgs(String completeMessage, Object configLabel, Object... args);

    void logWarn(String message, Object configLabel);

    void logWarnArgs(String completeMessage, Object configLabel, Object... args);

    void logError(String message, Object configLabel);

    void logErrorArgs(String completeMessage, Object configLabel, Object... args);

    void logException(Throwable throwable);
}
