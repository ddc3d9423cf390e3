/*
 * Routes the Log4j root logger through one non-blocking AsyncAppender that forwards to the
 * appenders the root already had. install is synchronized and catches any Throwable, so a failed
 * install leaves logging synchronous. doInstall stops early when the context already uses async
 * loggers, when the root has no appenders, or when one of them is already an AsyncAppender or is
 * named WishAsync. Because a finished install leaves only WishAsync on the root, later calls
 * return at those checks. A shutdown hook stops the appender, with a 3000 ms shutdown timeout for
 * queued events.
 */
package net.selvotro.feather;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AsyncAppender;
import org.apache.logging.log4j.core.async.AsyncLoggerContext;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

public final class AsyncLoggingInstaller {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("AsyncLoggingInstaller");

    /**
     * Capacity of the async appender's event queue.
     */
    private static final int QUEUE_SIZE = 8192;
    private static final long SHUTDOWN_TIMEOUT_MS = 3000L;
    private static final String ASYNC_APPENDER_NAME = "WishAsync";

    private AsyncLoggingInstaller() {}

    public static synchronized void install() {
        try {
            doInstall();
        } catch (Throwable t) {
            logger.warn("Failed to install async logging - falling back to synchronous", t);
        }
    }

    private static void doInstall() {
        // The cast to the core LoggerContext throws if another Log4j implementation is in use, and
        // install catches that.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);

        if (ctx instanceof AsyncLoggerContext) {
            return;
        }

        final Configuration config = ctx.getConfiguration();
        final LoggerConfig rootConfig = config.getRootLogger();
        final Map<String, Appender> existing = rootConfig.getAppenders();

        // The name check is what turns a second install into a no-op after the async appender has
        // replaced the originals.
        if (existing.isEmpty() || existing.containsKey(ASYNC_APPENDER_NAME)) {
            return;
        }
        for (Appender appender : existing.values()) {
            if (appender instanceof AsyncAppender) {
                return;
            }
        }

        // Keep the root logger's existing appender refs and add a plain ref for any
        // attached appender that has none.
        final Map<String, AppenderRef> refByName = new LinkedHashMap<>();
        // Keyed by appender name, so an existing ref keeps its own level and filter and the
        // LinkedHashMap keeps its order.
        for (AppenderRef ref : rootConfig.getAppenderRefs()) {
            refByName.put(ref.getRef(), ref);
        }
        for (String name : existing.keySet()) {
            // Adds a ref with no level and no filter.
            refByName.putIfAbsent(name, AppenderRef.createAppenderRef(name, null, null));
        }

        final AsyncAppender async = AsyncAppender.newBuilder()
                .setName(ASYNC_APPENDER_NAME)
                .setAppenderRefs(refByName.values().toArray(new AppenderRef[0]))
                .setConfiguration(config)
                .setBlocking(false)
                .setBufferSize(QUEUE_SIZE)
                .setShutdownTimeout(SHUTDOWN_TIMEOUT_MS)
                .build();
        // The appender is started here, before the root logger is given it below.
        async.start();

        // Route the root logger through the async appender instead of the original appenders.
        rootConfig.addAppender(async, Level.ALL, null);
        // The originals are removed only after the async appender is added, so the root logger
        // always has an appender attached. They still receive events through the async appender's
        // refs.
        for (String name : existing.keySet()) {
            rootConfig.removeAppender(name);
        }

        // Apply the changed configuration to the existing loggers.
        ctx.updateLoggers();

        // The hook stops the async appender when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread(async::stop, "WishAsyncLogDrain"));

        logger.info("Async logging installed (queue size {}, wrapping {} appender(s): {})",
                QUEUE_SIZE, existing.size(), String.join(", ", existing.keySet()));
    }
}
