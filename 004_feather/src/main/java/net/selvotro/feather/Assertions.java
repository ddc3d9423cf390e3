/*
 * Checks conditions and values at runtime and sends each failure to one of two outlets: in
 * development mode ReportSink.report gets a component tag, a message template and its arguments,
 * otherwise FallbackLogger.print gets the message and arguments without the tag. Several
 * overloads, including every requireNot and every fail, also write a warning to assertLogger first
 * when warnEnabled is set outside development mode. Supplier messages are evaluated only once a
 * check has failed. Apart from the cast at the end of requireInstance, no check raises its own
 * exception: it reports and returns, and value checks hand the input back so they can wrap an
 * expression. The timing helpers measure with Platform2.millis() and warn through assertLogger
 * only in development mode.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;

/**
 * Assertion and validation utilities for debugging and development.
 *
 * In development mode, failures are sent to the report sink.
 * Otherwise they are passed to the fallback logger.
 */
public class Assertions {

    /**
     * Named "Feather::FeatherAssert" at level ALL through DevLog.getLogger. Outside development
     * mode it is written to only when warnEnabled is set. checkTiming also uses it.
     */
    private static final Logger assertLogger = DevLog.getLogger("FeatherAssert");
    /**
     * Global mutable switch read at each failure. Outside development mode it adds an assertLogger
     * warning before the fallback print, but only in the overloads that test it. In development
     * mode it has no effect, because those paths go to ReportSink alone.
     */
    public static boolean warnEnabled = false;

    /**
     * Default component tag for the overloads that take no component, so their reports share the
     * same tag name as assertLogger.
     */
    private static final String assertTag = "FeatherAssert";

    /**
     * Only builds a NamedPreconditions holding the message; no condition is checked here.
     */
    public static NamedPreconditions assertThat(String message) {
        return new NamedPreconditions(message);
    }

    /**
     * Reports when condition is false. The supplier is called only on that path, so an expensive
     * message costs nothing while checks pass, and a null supplier fails only when the check
     * fails.
     */
    public static void require(boolean condition, Supplier<String> message) {
        if (!condition) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(assertTag, errorMessage);
            } else {
                // The fallback path drops the tag, so only the message text reaches
                // FallbackLogger.
                FallbackLogger.print(errorMessage);
            }
        }
    }

    /**
     * The fixed-arity overloads for up to three arguments let callers avoid building a varargs
     * array for every call, including calls whose condition holds.
     */
    public static void require(boolean condition, String message) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(assertTag, message);
            } else {
                FallbackLogger.print(message);
            }
        }
    }

    /**
     * Here message is a template and arg fills its placeholder; both are handed on unformatted, so
     * formatting happens in the sink.
     */
    public static void require(boolean condition, String message, Object arg) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(assertTag, message, arg);
            } else {
                FallbackLogger.print(message, arg);
            }
        }
    }

    public static void require(boolean condition, String message, Object arg1, Object arg2) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(assertTag, message, arg1, arg2);
            } else {
                FallbackLogger.print(message, arg1, arg2);
            }
        }
    }

    public static void require(boolean condition, String message, Object arg1, Object arg2, Object arg3) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(assertTag, message, arg1, arg2, arg3);
            } else {
                FallbackLogger.print(message, arg1, arg2, arg3);
            }
        }
    }

    /**
     * Chosen when no fixed-arity overload matches, for example with four arguments; args is
     * forwarded as received.
     */
    public static void require(boolean condition, String message, Object... args) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(assertTag, message, args);
            } else {
                FallbackLogger.print(message, args);
            }
        }
    }

    /**
     * Reports under the caller's component tag in development mode. Unlike the early-return
     * overloads below, it never writes to assertLogger, even with warnEnabled set.
     */
    public static void require(boolean condition, String component, Supplier<String> message) {
        if (!condition) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(component, errorMessage);
            } else {
                FallbackLogger.print(errorMessage);
            }
        }
    }

    /**
     * A call with two String arguments before arg binds here rather than to the three-argument
     * template form, so the first string becomes the component.
     */
    public static void require(boolean condition, String component, String message, Object arg) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report(component, message, arg);
            } else {
                FallbackLogger.print(message, arg);
            }
        }
    }

    /**
     * Returns at once when condition is true and reports only when it is false, the same direction
     * as require.
     */
    public static void requireNot(boolean condition, String component, Supplier<String> message) {
        if (condition) {
            return;
        }
        String errorMessage = message.get();
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report(component, errorMessage);
        } else {
            // With warnEnabled set, the same text goes both to assertLogger and to the fallback
            // printer.
            if (warnEnabled) assertLogger.warn(errorMessage);
            FallbackLogger.print(errorMessage);
        }
    }

    /**
     * With two String arguments after the condition, overload resolution picks this method over
     * require(condition, message, arg), because String is more specific than Object; the first
     * string is then the component tag and the second the message.
     */
    public static void require(boolean condition, String component, String message) {
        if (condition) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report(component, message);
        } else {
            if (warnEnabled) assertLogger.warn(message);
            FallbackLogger.print(message);
        }
    }

    /**
     * Reports only on a false condition, like require; the component keeps the tag out of the
     * fallback output.
     */
    public static void requireNot(boolean condition, String component, String message, Object arg) {
        if (condition) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report(component, message, arg);
        } else {
            if (warnEnabled) assertLogger.warn(message, arg);
            FallbackLogger.print(message, arg);
        }
    }

    /**
     * For example require(false, "Net", "{} of {}", a, b) reports under Net in development mode;
     * outside it the template and both arguments go to the fallback printer, after assertLogger
     * when warnEnabled is set.
     */
    public static void require(boolean condition, String component, String message, Object arg1, Object arg2) {
        if (condition) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report(component, message, arg1, arg2);
        } else {
            if (warnEnabled) assertLogger.warn(message, arg1, arg2);
            FallbackLogger.print(message, arg1, arg2);
        }
    }

    public static void require(boolean condition, String component, String message, Object arg1, Object arg2, Object arg3) {
        if (condition) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report(component, message, arg1, arg2, arg3);
        } else {
            if (warnEnabled) assertLogger.warn(message, arg1, arg2, arg3);
            FallbackLogger.print(message, arg1, arg2, arg3);
        }
    }

    /**
     * Varargs form with a component; like the fixed forms above, it returns before touching either
     * outlet when the condition holds.
     */
    public static void require(boolean condition, String component, String message, Object... args) {
        if (condition) {
            return;
        }
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report(component, message, args);
        } else {
            if (warnEnabled) assertLogger.warn(message, args);
            FallbackLogger.print(message, args);
        }
    }

    /**
     * The tagless requireNot overloads forward with assertTag. This one and the single-argument
     * one reach requireNot and the rest reach require; all of them report only on a false
     * condition and honor warnEnabled.
     */
    public static void requireNot(boolean condition, Supplier<String> message) {
        requireNot(condition, assertTag, message);
    }

    public static void requireNot(boolean condition, String message) {
        require(condition, assertTag, message);
    }

    public static void requireNot(boolean condition, String message, Object arg) {
        requireNot(condition, assertTag, message, arg);
    }

    public static void requireNot(boolean condition, String message, Object arg1, Object arg2) {
        require(condition, assertTag, message, arg1, arg2);
    }

    public static void requireNot(boolean condition, String message, Object arg1, Object arg2, Object arg3) {
        require(condition, assertTag, message, arg1, arg2, arg3);
    }

    public static void requireNot(boolean condition, String message, Object... args) {
        require(condition, assertTag, message, args);
    }

    /**
     * Validates a precondition. If the condition is not satisfied, reports an error
     * in development mode or passes it to the fallback logger otherwise.
     */
    public static void checkPrecondition(boolean condition, Supplier<String> message) {
        // Failures are tagged Precondition. These overloads never consult warnEnabled.
        if (!condition) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("Precondition", errorMessage);
            } else {
                FallbackLogger.print(errorMessage);
            }
        }
    }

    public static void checkPrecondition(boolean condition, String message) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("Precondition", message);
            } else {
                FallbackLogger.print(message);
            }
        }
    }

    public static void checkPrecondition(boolean condition, String message, Object arg) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("Precondition", message, arg);
            } else {
                FallbackLogger.print(message, arg);
            }
        }
    }

    /**
     * Validates a postcondition. If the condition is not satisfied, reports an error.
     */
    public static void checkPostcondition(boolean condition, Supplier<String> message) {
        if (!condition) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                // Same routing as the precondition checks, tagged Postcondition instead.
                ReportSink.report("Postcondition", errorMessage);
            } else {
                FallbackLogger.print(errorMessage);
            }
        }
    }

    public static void checkPostcondition(boolean condition, String message) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("Postcondition", message);
            } else {
                FallbackLogger.print(message);
            }
        }
    }

    public static void checkPostcondition(boolean condition, String message, Object arg) {
        if (!condition) {
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("Postcondition", message, arg);
            } else {
                FallbackLogger.print(message, arg);
            }
        }
    }

    /**
     * Validates that a value is not null. Returns the value for chaining.
     */
    public static <T> T requireNonNull(T value, Supplier<String> message) {
        // Only null fails. The supplier gives the name that fills the template, so a supplier
        // returning "config" yields "config must not be null". The value, null included, is still
        // returned, so the caller receives null after the report.
        if (value == null) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("NullCheck", "{} must not be null", errorMessage);
            } else {
                FallbackLogger.print("{} must not be null", errorMessage);
            }
        }
        return value;
    }

    public static <T> T requireNonNull(T value, String name) {
        // Wraps the fixed name in a supplier so both forms share one check.
        return requireNonNull(value, () -> name);
    }

    /**
     * Validates that an integer is within the specified range (inclusive).
     */
    public static int requireInRange(int value, int min, int max, Supplier<String> message) {
        // Both bounds are inclusive: with min 0 and max 10, values 0 and 10 pass, while 11 with
        // the name speed reports "speed must be between 0 and 10, but was 11". If min exceeds max,
        // every value fails.
        if (value < min || value > max) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("RangeCheck", "{} must be between {} and {}, but was {}", errorMessage, min, max, value);
            } else {
                FallbackLogger.print("{} must be between {} and {}, but was {}", errorMessage, min, max, value);
            }
        }
        return value;
    }

    public static int requireInRange(int value, int min, int max, String name) {
        return requireInRange(value, min, max, () -> name);
    }

    /**
     * Validates that a double is within the specified range (inclusive).
     */
    public static double requireInRange(double value, double min, double max, Supplier<String> message) {
        // NaN compares false against both bounds, so a NaN value is not reported and is returned
        // as is.
        if (value < min || value > max) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("RangeCheck", "{} must be between {} and {}, but was {}", errorMessage, min, max, value);
            } else {
                FallbackLogger.print("{} must be between {} and {}, but was {}", errorMessage, min, max, value);
            }
        }
        return value;
    }

    public static double requireInRange(double value, double min, double max, String name) {
        return requireInRange(value, min, max, () -> name);
    }

    /**
     * Validates that an integer is positive (greater than zero).
     */
    public static int requirePositive(int value, Supplier<String> message) {
        // Zero fails: requirePositive(0, "count") reports "count must be positive, but was 0".
        if (value <= 0) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("RangeCheck", "{} must be positive, but was {}", errorMessage, value);
            } else {
                FallbackLogger.print("{} must be positive, but was {}", errorMessage, value);
            }
        }
        return value;
    }

    public static int requirePositive(int value, String name) {
        return requirePositive(value, () -> name);
    }

    /**
     * Validates that a double is positive (greater than zero).
     */
    public static double requirePositive(double value, Supplier<String> message) {
        // -0.0 satisfies value <= 0 and is reported, while NaN compares false and passes.
        if (value <= 0) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("RangeCheck", "{} must be positive, but was {}", errorMessage, value);
            } else {
                FallbackLogger.print("{} must be positive, but was {}", errorMessage, value);
            }
        }
        return value;
    }

    public static double requirePositive(double value, String name) {
        return requirePositive(value, () -> name);
    }

    /**
     * Validates that an integer is non-negative (zero or greater).
     */
    public static int requireNonNegative(int value, Supplier<String> message) {
        // Zero passes here; only values below it are reported.
        if (value < 0) {
            String errorMessage = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("RangeCheck", "{} must be non-negative, but was {}", errorMessage, value);
            } else {
                FallbackLogger.print("{} must be non-negative, but was {}", errorMessage, value);
            }
        }
        return value;
    }

    public static int requireNonNegative(int value, String name) {
        return requireNonNegative(value, () -> name);
    }

    /**
     * Marks code that should never be reached.
     */
    public static void unreachable(Supplier<String> message) {
        // Reports unconditionally and then returns normally, so code after the call still runs; a
        // caller that must stop needs its own return or throw.
        String errorMessage = message.get();
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Unreachable", errorMessage);
        } else {
            FallbackLogger.print(errorMessage);
        }
    }

    /**
     * Marks code that should never be reached.
     */
    public static void unreachable() {
        String message = "This code should never be reached";
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Unreachable", message);
        } else {
            FallbackLogger.print(message);
        }
    }

    public static void unreachable(String message) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Unreachable", message);
        } else {
            FallbackLogger.print(message);
        }
    }

    public static void unreachable(String message, Object arg) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Unreachable", message, arg);
        } else {
            FallbackLogger.print(message, arg);
        }
    }

    /**
     * Like unreachable, fail reports unconditionally and returns; unlike it, fail also writes an
     * assertLogger warning when warnEnabled is set outside development mode.
     */
    public static void fail(Supplier<String> message) {
        String errorMessage = message.get();
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Failure", errorMessage);
        } else {
            if (warnEnabled) assertLogger.warn(errorMessage);
            FallbackLogger.print(errorMessage);
        }
    }

    public static void fail(String message) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Failure", message);
        } else {
            if (warnEnabled) assertLogger.warn(message);
            FallbackLogger.print(message);
        }
    }

    public static void fail(String message, Object arg) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Failure", message, arg);
        } else {
            if (warnEnabled) assertLogger.warn(message, arg);
            FallbackLogger.print(message, arg);
        }
    }

    public static void fail(String message, Object arg1, Object arg2) {
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            ReportSink.report("Failure", message, arg1, arg2);
        } else {
            if (warnEnabled) assertLogger.warn(message, arg1, arg2);
            FallbackLogger.print(message, arg1, arg2);
        }
    }

    /**
     * In development mode, warns when the time elapsed since startTime exceeds maxDurationMs.
     */
    public static void checkTiming(long startTime, long maxDurationMs, Supplier<String> operationName) {
        // Outside development mode this neither reads the clock nor calls the supplier. startTime
        // must come from Platform2.millis() so both ends use the same clock. With start 1000, now 1250
        // and max 200, it warns that the operation took 250 ms; a duration of exactly 200 does not
        // warn.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            long duration = Platform2.millis() - startTime;
            if (duration > maxDurationMs) {
                String name = operationName.get();
                assertLogger.warn("Performance: {} took {} ms (max allowed: {} ms)", name, duration, maxDurationMs);
            }
        }
    }

    public static void checkTiming(long startTime, long maxDurationMs, String operationName) {
        checkTiming(startTime, maxDurationMs, () -> operationName);
    }

    /**
     * Runs the operation, checking its execution time in development mode.
     */
    public static void timeRun(Runnable operation, long maxDurationMs, Supplier<String> operationName) {
        // Outside development mode the operation runs with no clock reads. In development mode the
        // start is taken just before run, so the span covers only the operation; if it throws,
        // checkTiming is skipped and the exception propagates.
        if (FeatherFlags.isDevelopmentModeEnabled()) {
            long start = Platform2.millis();
            operation.run();
            checkTiming(start, maxDurationMs, operationName);
        } else {
            operation.run();
        }
    }

    public static void timeRun(Runnable operation, long maxDurationMs, String name) {
        timeRun(operation, maxDurationMs, () -> name);
    }

    /**
     * Validates that an object is an instance of a specific type.
     */
    public static <T> T requireInstance(Object value, Class<T> type, Supplier<String> message) {
        // isInstance is false for null, so a null value is reported with its type shown as "null".
        if (!type.isInstance(value)) {
            String name = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("TypeCheck", "{} must be instance of {}, but was {}", name, type.getSimpleName(), value == null ? "null" : value.getClass().getSimpleName());
            } else {
                FallbackLogger.print("{} must be instance of {}, but was {}", name, type.getSimpleName(), value == null ? "null" : value.getClass().getSimpleName());
            }
        }
        // After a mismatch is reported, cast still runs: it returns null for a null value and
        // throws ClassCastException for a non-null value of the wrong type.
        return type.cast(value);
    }

    public static <T> T requireInstance(Object value, Class<T> type, String name) {
        return requireInstance(value, type, () -> name);
    }

    /**
     * Validates that an array has the expected size.
     */
    public static void requireSize(Object[] array, int expectedSize, Supplier<String> message) {
        // A null array is reported by plain concatenation rather than a template, and its length
        // is never read. The supplier is called at most once, in whichever branch fails.
        if (array == null) {
            String name = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("SizeCheck", name + " is null");
            } else {
                FallbackLogger.print(name + " is null");
            }
        } else if (array.length != expectedSize) {
            // An exact match is required: expecting 3 with a length of 4 reports "size must be 3,
            // but was 4" after the supplied name.
            String name = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("SizeCheck", "{} size must be {}, but was {}", name, expectedSize, array.length);
            } else {
                FallbackLogger.print("{} size must be {}, but was {}", name, expectedSize, array.length);
            }
        }
    }

    public static void requireSize(Object[] array, int expectedSize, String name) {
        requireSize(array, expectedSize, () -> name);
    }

    /**
     * Validates that an array has at least the specified minimum size.
     */
    public static void requireMinSize(Object[] array, int minSize, Supplier<String> message) {
        if (array == null) {
            String name = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("SizeCheck", name + " is null");
            } else {
                FallbackLogger.print(name + " is null");
            }
        } else if (array.length < minSize) {
            // The minimum is inclusive: with minSize 2, an array of length 2 passes and length 1
            // is reported.
            String name = message.get();
            if (FeatherFlags.isDevelopmentModeEnabled()) {
                ReportSink.report("SizeCheck", "{} size must be at least {}, but was {}", name, minSize, array.length);
            } else {
                FallbackLogger.print("{} size must be at least {}, but was {}", name, minSize, array.length);
            }
        }
    }

    public static void requireMinSize(Object[] array, int minSize, String name) {
        requireMinSize(array, minSize, () -> name);
    }
}
