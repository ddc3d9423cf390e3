/*
 * Sends each assertion message to Sentry at most once per run, as a ReportedAssertionException at
 * ERROR level tagged with an assertion context. Deduplication and the Sentry fingerprint both use
 * the unformatted message template. Calls with the same template but different arguments therefore
 * produce one event, carrying the first call's arguments. The FEATHER_REPORT_TO_SENTRY debug
 * setting, read once when the class loads, can turn reporting off.
 */
package net.selvotro.feather;

import feather.lib.sentry.SentryLevel;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.Collections;
import java.util.Set;

import org.apache.logging.log4j.message.MessageFactory2;
import org.apache.logging.log4j.message.ReusableMessageFactory;

public class SentryAssertionReporter {
    /**
     * Entries are never removed, so the set grows by one for each distinct template, and contains
     * scans it linearly.
     */
    private static final Set<String> reportedMessages = new ObjectArraySet<>();
    private static final boolean enabled = DebugConfig.getBoolean("FEATHER_REPORT_TO_SENTRY", true);
    private static final MessageFactory2 messageFactory = ReusableMessageFactory.INSTANCE;

    public static void reportOnce(String message) {
        if (!enabled) return;

        String cacheKey = message;

        if (reportedMessages.contains(cacheKey)) {
            return;
        }
        // The key is recorded before sending, so a send that fails is not retried by a later call
        // with the same template.
        reportedMessages.add(cacheKey);

        String formatted = messageFactory.newMessage(message).getFormattedMessage();
        sendToSentry(formatted, cacheKey);
    }

    public static void reportOnceWithArg(String message, Object arg) {
        if (!enabled) return;

        String cacheKey = message;

        if (reportedMessages.contains(cacheKey)) {
            return;
        }
        reportedMessages.add(cacheKey);

        // Placeholders are filled log4j style, e.g. "slot {} empty" with 3 becomes "slot 3 empty",
        // while the cache key stays the template.
        String formatted = messageFactory.newMessage(message, arg).getFormattedMessage();
        sendToSentry(formatted, cacheKey);
    }

    public static void reportOnceWithTwoArgs(String message, Object arg1, Object arg2) {
        if (!enabled) return;

        String cacheKey = message;

        if (reportedMessages.contains(cacheKey)) {
            return;
        }
        reportedMessages.add(cacheKey);

        String formatted = messageFactory.newMessage(message, arg1, arg2).getFormattedMessage();
        sendToSentry(formatted, cacheKey);
    }

    public static void reportOnceWithThreeArgs(String message, Object arg1, Object arg2, Object arg3) {
        if (!enabled) return;

        String cacheKey = message;

        if (reportedMessages.contains(cacheKey)) {
            return;
        }
        reportedMessages.add(cacheKey);

        String formatted = messageFactory.newMessage(message, arg1, arg2, arg3).getFormattedMessage();
        sendToSentry(formatted, cacheKey);
    }

    public static void reportOnceVarargs(String message, Object... args) {
        if (!enabled) return;

        String cacheKey = message;

        if (reportedMessages.contains(cacheKey)) {
            return;
        }
        reportedMessages.add(cacheKey);

        String formatted = messageFactory.newMessage(message, args).getFormattedMessage();
        sendToSentry(formatted, cacheKey);
    }

    private static void sendToSentry(String message, String cacheKey) {
        try {
            SentryReporter.captureThrowable(new ReportedAssertionException(message), scope -> {
                scope.setLevel(SentryLevel.ERROR);
                // A fingerprint of only the template makes Sentry group every event from that
                // template into one issue.
                scope.setFingerprint(Collections.singletonList(cacheKey));
                scope.setTag("context", "assertion");
            });
        } catch (Exception e) {
            // Any exception from reporting is logged at debug level and swallowed, so an assertion
            // report never throws into the caller.
            FeatherLog.FeatherLogger.debug("AssertionReporter", "Failed to report assertion: " + e.getMessage());
        }
    }

    public static class ReportedAssertionException extends RuntimeException {
        public ReportedAssertionException(String message) {
            super(message);
        }
    }
}
