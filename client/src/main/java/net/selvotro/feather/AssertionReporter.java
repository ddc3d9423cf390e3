/*
 * Sends assertion failures to Sentry, at most once per message template for the life of the
 * process. Each public entry point first checks the enabled flag. It then adds its key to a shared
 * synchronized set and returns early if the key was already there, so only the first caller
 * formats the message and calls sendToSentry. Formatting uses Log4j's reusable message factory,
 * and a trailing Throwable argument becomes the cause of the captured AssertionException. The key
 * also serves as the Sentry fingerprint.
 */
package net.selvotro.feather;

import feather.lib.sentry.SentryLevel;

import it.unimi.dsi.fastutil.objects.ObjectArraySet;

import java.util.Collections;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.message.MessageFactory2;
import org.apache.logging.log4j.message.ReusableMessageFactory;
import org.jetbrains.annotations.Nullable;

/** Reports each distinct assertion message template to Sentry at most once. */
public class AssertionReporter {

    private static final Logger log = LoggerFactory2.createAllLevelLogger("AssertionReporter");
    /**
     * The synchronized wrapper makes add a single atomic check-and-record, so two threads racing
     * on one template still send it once. The set only grows, and as an array-backed set each add
     * scans the existing entries linearly.
     */
    private static final Set<String> reported = Collections.synchronizedSet(new ObjectArraySet<>());
    /**
     * Read once at class initialization, with true passed as the default to DebugConfig.
     */
    private static final boolean enabled =
            DebugConfig.getBoolean("WISH_REPORT_TO_SENTRY", true);
    /**
     * Messages from this factory are reusable objects, so every caller formats immediately after
     * creating one and keeps only the resulting string.
     */
    private static final MessageFactory2 messageFactory = ReusableMessageFactory.INSTANCE;

    public static void reportOnce(final String messageTemplate) {
        if (!enabled) return;
        final String fingerprint = messageTemplate;
        // Keyed on the template, not the formatted text. The same template with different
        // arguments is reported only the first time.
        // Recorded before sending, so a send that fails is never retried.
        if (!reported.add(fingerprint)) return;

        final Message msg = messageFactory.newMessage(messageTemplate);
        sendToSentry(msg.getFormattedMessage(), fingerprint, null);
    }

    public static void reportOnceWithArg(final String messageTemplate, final Object arg1) {
        if (!enabled) return;
        final String fingerprint = messageTemplate;
        if (!reported.add(fingerprint)) return;

        final Message msg = messageFactory.newMessage(messageTemplate, arg1);
        // The single argument is also checked as the cause: reportOnceWithArg("bad state {}", ex)
        // attaches ex as the cause.
        sendToSentry(msg.getFormattedMessage(), fingerprint, extractCause(arg1));
    }

    public static void reportOnceWithTwoArgs(
            final String messageTemplate, final Object arg1, final Object arg2) {
        if (!enabled) return;
        final String fingerprint = messageTemplate;
        if (!reported.add(fingerprint)) return;

        final Message msg = messageFactory.newMessage(messageTemplate, arg1, arg2);
        // Only the last argument can become the cause, so a Throwable passed as arg1 here is not
        // attached.
        sendToSentry(msg.getFormattedMessage(), fingerprint, extractCause(arg2));
    }

    public static void reportOnceWithThreeArgs(
            final String messageTemplate,
            final Object arg1,
            final Object arg2,
            final Object arg3) {
        if (!enabled) return;
        final String fingerprint = messageTemplate;
        if (!reported.add(fingerprint)) return;

        final Message msg = messageFactory.newMessage(messageTemplate, arg1, arg2, arg3);
        sendToSentry(msg.getFormattedMessage(), fingerprint, extractCause(arg3));
    }

    public static void reportOnceWithArgs(final String messageTemplate, final Object... args) {
        if (!enabled) return;
        final String fingerprint = messageTemplate;
        if (!reported.add(fingerprint)) return;

        final Message msg = messageFactory.newMessage(messageTemplate, args);
        // An empty varargs array yields no cause instead of reading args[-1]; with args {id, ex}
        // the cause is ex.
        final Throwable cause = extractCause(args.length == 0 ? null : args[args.length - 1]);
        sendToSentry(msg.getFormattedMessage(), fingerprint, cause);
    }

    public static void reportOnceWithCause(final String message, final Throwable cause) {
        if (!enabled) return;
        // Unlike the other entry points, the message is used verbatim, without formatting, as the
        // text, the deduplication key and the fingerprint.
        if (!reported.add(message)) return;
        sendToSentry(message, message, cause);
    }

    private static @Nullable Throwable extractCause(@Nullable final Object lastArg) {
        return (lastArg instanceof Throwable) ? (Throwable) lastArg : null;
    }

    private static void sendToSentry(
            final String message, final String fingerprint, @Nullable final Throwable cause) {
        // Exceptions from capture are swallowed and logged at debug level, so reporting never
        // throws into the asserting code.
        try {
            SentryReporter.captureThrowable(
                    new AssertionException(message, cause),
                    scope -> {
                        scope.setLevel(SentryLevel.ERROR);
                        // A fixed fingerprint overrides Sentry's default grouping, so all events
                        // for one template collect under one issue.
                        scope.setFingerprint(Collections.singletonList(fingerprint));
                        scope.setTag("context", "assertion");
                    });
        } catch (Exception e) {
            log.debug("Failed to report assertion: " + e.getMessage());
        }
    }

    /**
     * Constructed inside sendToSentry, so its stack trace includes the reporting call chain.
     */
    public static class AssertionException extends RuntimeException {
        public AssertionException(final String message, @Nullable final Throwable cause) {
            super(message, cause);
        }
    }
}
