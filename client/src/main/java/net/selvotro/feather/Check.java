/*
 * Assertion and failure helpers that all end in debugBreak, which does nothing unless dev mode is
 * on. In dev mode it logs the given debug info, then throws the supplied throwable, or only logs
 * it when assert-throws are disabled. fail, failWithMessage and failFormatted pass no throwable,
 * so they can only log. failWithCause, failNamed, throwWithArgs and throwWithCause pass one, so
 * they can throw. Wish exceptions prefix their message with "[Wish::name] ".
 */
package net.selvotro.feather;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.logging.log4j.message.ParameterizedMessage;
import org.jetbrains.annotations.Nullable;

public class Check {
    
    public static class WishException extends RuntimeException {

        private final String formattedMessage;

        @Nullable
        private final Throwable cause;

        /**
         * ParameterizedMessage fills each {} with the next parameter, and reports a trailing
         * Throwable that fills no placeholder as its throwable, which becomes the cause. For
         * example ("x", "bad {}", 5) gives "[Wish::x] bad 5" and no cause.
         */
        public WishException(String name, String message, Object... params) {
            var parameterizedMessage = new ParameterizedMessage(message, params);
            this.formattedMessage = "[Wish::" + name + "] " + parameterizedMessage.getFormattedMessage();
            this.cause = parameterizedMessage.getThrowable();
        }

        public WishException(String name, String message, @Nullable Throwable cause) {
            this.formattedMessage = "[Wish::" + name + "] " + message;
            this.cause = cause;
        }

        public WishException(String name, String message) {
            this(name, message, (Throwable) null);
        }

        @Override
        public String getMessage() {
            return this.formattedMessage;
        }

        /**
         * The superclass is built without a message or cause, so both live in these fields, and
         * getMessage and getCause are overridden to return them.
         */
        @Override
        @Nullable
        public synchronized Throwable getCause() {
            return cause;
        }
    }
    
    public static class WishAssertionException extends WishException {

        public WishAssertionException(String name, String message) {
            super(name, message);
        }

        public WishAssertionException(String name, String message, Object... params) {
            super(name, message, params);
        }

        public WishAssertionException(String name, String message, Throwable cause) {
            super(name, message, cause);
        }
    }

    public static void debugBreak(@Nullable Throwable throwable, Object... debugInfo) {
        if (!WishFlags.isDevMode()) {
            return;
        }

        var debugMessage = new StringBuilder();
        // Each item is appended with a trailing space, and null items print as "null". For example
        // ("a", 3) builds "Debug Info: a 3 ".
        if (debugInfo != null && debugInfo.length > 0) {
            debugMessage.append("Debug Info: ");
            for (var info : debugInfo) {
                debugMessage.append(info).append(" ");
            }
        }

        LoggerFactory2.DevConsole.error("Debug Break Triggered! ", debugMessage);

        if (throwable == null) {
            return;
        }

        if (WishFlags.isDisableAssertThrows()) {
            LoggerFactory2.DevConsole.error("Assertion suppressed: ", throwable);
            return;
        }

        // A RuntimeException is rethrown as-is; any other throwable is wrapped, so no throws
        // clause is needed.
        throw (throwable instanceof RuntimeException exception) ? exception : new RuntimeException(throwable.getMessage(), throwable);
    }

    public static void debugAssert(@Nullable Throwable throwable, Object... debugInfo) {
        debugBreak(throwable, debugInfo);
    }

    public static void throwNotImplemented() {
        throw new NotImplementedException();
    }

    public static void fail() {
        failWithMessage(null);
    }

    /**
     * fail passes null here, which shows up as "null" in the logged debug info.
     */
    public static void failWithMessage(String message) {
        debugBreak((Throwable) null, message);
    }

    public static void failFormatted(String message, Object... params) {
        debugBreak((Throwable) null, new ParameterizedMessage(message, params).getFormattedMessage());
    }

    public static void failWithCause(String message, Throwable cause) {
        debugBreak(cause, message);
    }

    public static void failNamed(String name, String message) {
        debugAssert(new WishAssertionException(name, message), name, message);
    }

    public static void throwWithArgs(String name, String message, Object arg1) {
        // arg1 is typed Object, so a Throwable would otherwise reach the varargs constructor as a
        // format parameter. Routing it to throwWithCause makes it the cause instead.
        if (arg1 instanceof Throwable t) {
            throwWithCause(name, message, t);
            return;
        }

        debugAssert(new WishAssertionException(name, message, arg1), name, message, arg1);
    }

    public static void throwWithArgs(String name, String message, Object arg1, Object arg2) {
        debugAssert(new WishAssertionException(name, message, arg1, arg2), name, message, arg1, arg2);
    }

    public static void throwWithArgs(String name, String message, Object arg1, Object arg2, Object arg3) {
        debugAssert(new WishAssertionException(name, message, arg1, arg2, arg3), name, message, arg1, arg2, arg3);
    }

    public static void throwWithArgs(String name, String message, Object... params) {
        debugAssert(new WishAssertionException(name, message, params), name, message, params);
    }

    public static void throwWithCause(String name, String message, Throwable cause) {
        debugAssert(new WishAssertionException(name, message, cause), name, message, cause);
    }
}
