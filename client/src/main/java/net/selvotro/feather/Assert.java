package net.selvotro.feather;

import net.selvotro.feather.FeatherLog.FeatherException;

/**
 * Assertion utilities for Feather modules.
 * <p>
 * In development mode, failing assertions throw {@link FeatherLog.FeatherException}.
 * Otherwise, failures are logged (if {@link #logFailures} is enabled) and
 * reported.
 * <p>
 * Also provides precondition/postcondition checks and runtime performance validation.
 */
public class Assert {
    /**
     * Log failures when not in development mode.
     */
    public static boolean logFailures = false;
    /**
     * Tag for the overloads that take no tag. Only the thrown exception and the warning carry a
     * tag; the reporter receives just the message and values.
     */
    private static final String TAG = "FeatherAssert";

    // Core assertions

    /**
     * Assert a condition.
     *
     * @param condition condition to check
     * @param message   failure message
     */
    public static void assertThat(boolean condition, String message) {
        // Outside development mode a failed assertion only reports and then returns. Execution
        // continues past it, so it cannot be relied on to stop bad state.
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(TAG, message);
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Assert a condition.
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value     value to substitute in message
     */
    public static void assertThat(boolean condition, String message, Object value) {
        if (condition) return;
        // The value has static type Object, so the varargs FeatherException constructor is chosen
        // even when the value is a Throwable. The value is formatted into the text and is not
        // attached as the cause.
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(TAG, message, value);
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    /**
     * Assert a condition.
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value1    first value
     * @param value2    second value
     */
    public static void assertThat(boolean condition, String message, Object value1, Object value2) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(TAG, message, value1, value2);
        SentryAssertionReporter.reportOnceWithTwoArgs(message, value1, value2);
    }

    /**
     * Assert a condition.
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value1    first value
     * @param value2    second value
     * @param value3    third value
     */
    public static void assertThat(boolean condition, String message, Object value1, Object value2, Object value3) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(TAG, message, value1, value2, value3);
        SentryAssertionReporter.reportOnceWithThreeArgs(message, value1, value2, value3);
    }

    /**
     * Assert a condition.
     *
     * @param condition condition to check
     * @param message   failure message
     * @param values    values to substitute in message
     */
    public static void assertThat(boolean condition, String message, Object... values) {
        if (condition) return;
        // With no values given, the two-argument overload is chosen instead, and its message is
        // used verbatim.
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(TAG, message, values);
        SentryAssertionReporter.reportOnceVarargs(message, values);
    }

    /**
     * Assert a condition with tag.
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     */
    public static void assertThat(boolean condition, String tag, String message) {
        // A call such as assertThat(cond, "text", someString) lands here rather than in the
        // single-value overload, because (String, String) is more specific than (String, Object).
        // The second string then becomes the message.
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message);
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Assert a condition with tag.
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     * @param value     value to substitute in message
     */
    public static void assertThat(boolean condition, String tag, String message, Object value) {
        // In the same way, a four-argument call whose first value is a String resolves here, and
        // the first string is taken as the tag.
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message, value);
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     */
    public static void assertAndLog(boolean condition, String tag, String message) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message);
        // Development mode has already thrown by this point, so the warning is written only in
        // non-development runs with logFailures on.
        if (logFailures) FeatherLog.FeatherLogger.warn(tag, message);
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     * @param value     value to substitute in message
     */
    public static void assertAndLog(boolean condition, String tag, String message, Object value) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message, value);
        // The value is substituted into the message placeholders, so the warning matches the
        // exception text.
        if (logFailures) FeatherLog.FeatherLogger.warnFormatted(tag, message, value);
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     * @param value1    first value
     * @param value2    second value
     */
    public static void assertAndLog(boolean condition, String tag, String message, Object value1, Object value2) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message, value1, value2);
        if (logFailures) FeatherLog.FeatherLogger.warnFormatted(tag, message, value1, value2);
        SentryAssertionReporter.reportOnceWithTwoArgs(message, value1, value2);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     * @param value1    first value
     * @param value2    second value
     * @param value3    third value
     */
    public static void assertAndLog(boolean condition, String tag, String message, Object value1, Object value2, Object value3) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message, value1, value2, value3);
        if (logFailures) FeatherLog.FeatherLogger.warnFormatted(tag, message, value1, value2, value3);
        SentryAssertionReporter.reportOnceWithThreeArgs(message, value1, value2, value3);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param tag       log tag
     * @param message   failure message
     * @param values    values to substitute in message
     */
    public static void assertAndLog(boolean condition, String tag, String message, Object... values) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException(tag, message, values);
        if (logFailures) FeatherLog.FeatherLogger.warnFormatted(tag, message, values);
        SentryAssertionReporter.reportOnceVarargs(message, values);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param message   failure message
     */
    public static void assertAndLog(boolean condition, String message) {
        // Delegates to the tagged overload with the default tag, so development mode still throws
        // from there.
        assertAndLog(condition, TAG, message);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value     value to substitute in message
     */
    public static void assertAndLog(boolean condition, String message, Object value) {
        assertAndLog(condition, TAG, message, value);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value1    first value
     * @param value2    second value
     */
    public static void assertAndLog(boolean condition, String message, Object value1, Object value2) {
        assertAndLog(condition, TAG, message, value1, value2);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value1    first value
     * @param value2    second value
     * @param value3    third value
     */
    public static void assertAndLog(boolean condition, String message, Object value1, Object value2, Object value3) {
        assertAndLog(condition, TAG, message, value1, value2, value3);
    }

    /**
     * Assert a condition (logs if enabled).
     *
     * @param condition condition to check
     * @param message   failure message
     * @param values    values to substitute in message
     */
    public static void assertAndLog(boolean condition, String message, Object... values) {
        // The array is passed as is, so it reaches the tagged varargs overload without being
        // wrapped again.
        assertAndLog(condition, TAG, message, values);
    }

    // Precondition checks

    /**
     * Require a precondition to hold.
     *
     * @param condition condition to check
     * @param message   failure message
     */
    public static void requirePrecondition(boolean condition, String message) {
        if (condition) return;
        // The tag is fixed, so failures read "[Feather::Precondition]: message".
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Precondition", message);
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Require a precondition with value.
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value     value to substitute in message
     */
    public static void requirePrecondition(boolean condition, String message, Object value) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Precondition", message, value);
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    // Postcondition checks

    /**
     * Ensure a postcondition holds.
     *
     * @param condition condition to check
     * @param message   failure message
     */
    public static void ensurePostcondition(boolean condition, String message) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Postcondition", message);
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Ensure a postcondition with value.
     *
     * @param condition condition to check
     * @param message   failure message
     * @param value     value to substitute in message
     */
    public static void ensurePostcondition(boolean condition, String message, Object value) {
        if (condition) return;
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Postcondition", message, value);
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    // Null checks

    /**
     * Require a non-null value.
     *
     * @param value object to check
     * @param name parameter name
     * @return value if not null
     */
    public static <T> T requireNonNull(T value, String name) {
        if (value == null) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("NullCheck", "{} must not be null", name);
            }
            // Outside development mode the null is reported and then still returned, so the caller
            // receives null.
            SentryAssertionReporter.reportOnceWithArg("{} must not be null", name);
        }
        return value;
    }

    // Range checks

    /**
     * Require an int value in range.
     *
     * @param value value to check
     * @param min minimum allowed
     * @param max maximum allowed
     * @param name parameter name
     * @return value if in range
     */
    public static int requireInRange(int value, int min, int max, String name) {
        // Both bounds are inclusive: requireInRange(5, 0, 5, n) passes and 6 fails. On failure
        // outside development mode the value is returned unchanged, not clamped.
        if (value < min || value > max) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("RangeCheck", "{} must be between {} and {}, but was {}", name, min, max, value);
            }
            SentryAssertionReporter.reportOnceVarargs("{} must be between {} and {}, but was {}", name, min, max, value);
        }
        return value;
    }

    /**
     * Require a double value in range.
     *
     * @param value value to check
     * @param min minimum allowed
     * @param max maximum allowed
     * @param name parameter name
     * @return value if in range
     */
    public static double requireInRange(double value, double min, double max, String name) {
        // NaN fails both comparisons, so a NaN value passes this check.
        if (value < min || value > max) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("RangeCheck", "{} must be between {} and {}, but was {}", name, min, max, value);
            }
            SentryAssertionReporter.reportOnceVarargs("{} must be between {} and {}, but was {}", name, min, max, value);
        }
        return value;
    }

    /**
     * Require an int value to be positive.
     *
     * @param value value to check
     * @param name parameter name
     * @return value if positive
     */
    public static int requirePositive(int value, String name) {
        // Zero fails here; requireNonNegative is the check that accepts zero.
        if (value <= 0) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("RangeCheck", "{} must be positive, but was {}", name, value);
            }
            SentryAssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", name, value);
        }
        return value;
    }

    /**
     * Require a double value to be positive.
     *
     * @param value value to check
     * @param name parameter name
     * @return value if positive
     */
    public static double requirePositive(double value, String name) {
        // NaN passes because NaN <= 0 is false. -0.0 fails.
        if (value <= 0) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("RangeCheck", "{} must be positive, but was {}", name, value);
            }
            SentryAssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", name, value);
        }
        return value;
    }

    /**
     * Require an int value to be non-negative.
     *
     * @param value value to check
     * @param name parameter name
     * @return value if non-negative
     */
    public static int requireNonNegative(int value, String name) {
        if (value < 0) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("RangeCheck", "{} must be non-negative, but was {}", name, value);
            }
            SentryAssertionReporter.reportOnceWithTwoArgs("{} must be non-negative, but was {}", name, value);
        }
        return value;
    }

    // Unreachable code assertion

    /**
     * Mark code as unreachable.
     */
    public static void unreachable() {
        // Returns normally outside development mode, so the code after the call still runs.
        if (WishFlags.isDevelopmentMode()) {
            throw new FeatherException("Unreachable", "This code should never be reached");
        }
        SentryAssertionReporter.reportOnce("This code should never be reached");
    }

    /**
     * Mark code as unreachable with message.
     *
     * @param message failure message
     */
    public static void unreachable(String message) {
        if (WishFlags.isDevelopmentMode()) {
            throw new FeatherException("Unreachable", message);
        }
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Mark code as unreachable with value.
     *
     * @param message failure message
     * @param value relevant value
     */
    public static void unreachable(String message, Object value) {
        if (WishFlags.isDevelopmentMode()) {
            throw new FeatherException("Unreachable", message, value);
        }
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    // Explicit failure

    /**
     * Fail with message.
     *
     * @param message failure message
     */
    public static void fail(String message) {
        // There is no condition; every call counts as a failure. Only development mode throws.
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Failure", message);
        if (logFailures) FeatherLog.FeatherLogger.warn("Failure", message);
        SentryAssertionReporter.reportOnce(message);
    }

    /**
     * Fail with message and value.
     *
     * @param message failure message
     * @param value relevant value
     */
    public static void fail(String message, Object value) {
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Failure", message, value);
        if (logFailures) FeatherLog.FeatherLogger.warnFormatted("Failure", message, value);
        SentryAssertionReporter.reportOnceWithArg(message, value);
    }

    /**
     * Fail with message and two values.
     *
     * @param message failure message
     * @param value1 first relevant value
     * @param value2 second relevant value
     */
    public static void fail(String message, Object value1, Object value2) {
        if (WishFlags.isDevelopmentMode()) throw new FeatherException("Failure", message, value1, value2);
        if (logFailures) FeatherLog.FeatherLogger.warnFormatted("Failure", message, value1, value2);
        SentryAssertionReporter.reportOnceWithTwoArgs(message, value1, value2);
    }

    // Performance assertions

    /**
     * Warn in development mode if an operation took too long.
     *
     * @param startTime start time in millis
     * @param maxMillis max allowed
     * @param operation operation name
     */
    public static void checkPerformance(long startTime, long maxMillis, String operation) {
        if (!WishFlags.isDevelopmentMode()) return;
        // startTime must come from System.currentTimeMillis, not nanoTime. Example: start 1000,
        // now 1250, max 200 logs "took 250 ms"; an elapsed time of exactly 200 does not warn.
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > maxMillis) {
            FeatherLog.FeatherLogger.warnFormatted("Performance", "{} took {} ms (max allowed: {} ms)",
                operation, elapsed, maxMillis);
        }
    }

    /**
     * Run code and, in development mode, warn if it took too long.
     *
     * @param runnable to run
     * @param maxMillis max time allowed
     * @param operation operation name
     */
    public static void runTimed(Runnable runnable, long maxMillis, String operation) {
        // Outside development mode the clock is never read.
        if (!WishFlags.isDevelopmentMode()) {
            runnable.run();
            return;
        }

        long start = System.currentTimeMillis();
        runnable.run();
        // Skipped if the runnable throws, so no timing warning is logged in that case.
        checkPerformance(start, maxMillis, operation);
    }

    // Type assertions

    /**
     * Require a value to be an instance of a type.
     *
     * @param value value to check
     * @param type class to check against
     * @param name value name
     * @return Cast value
     */
    public static <T> T requireInstance(Object value, Class<T> type, String name) {
        // isInstance is false for null, so a null value always fails this check.
        if (!type.isInstance(value)) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("TypeCheck", "{} must be instance of {}, but was {}",
                    name, type.getSimpleName(), value == null ? "null" : value.getClass().getSimpleName());
            }
            SentryAssertionReporter.reportOnceWithThreeArgs("{} must be instance of {}, but was {}",
                name, type.getSimpleName(), value == null ? "null" : value.getClass().getSimpleName());
        }
        // Outside development mode a mismatch is only reported first. The cast then throws
        // ClassCastException for a non-null value of the wrong type, and a null value is returned
        // as null.
        return type.cast(value);
    }

    // Size assertions

    /**
     * Require an array to have a specific size.
     *
     * @param array array to check
     * @param expectedSize expected size
     * @param name array name
     */
    public static void requireSize(Object[] array, int expectedSize, String name) {
        // A null array is reported and the method returns early, so length is never read on null.
        if (array == null) {
            if (WishFlags.isDevelopmentMode()) {
                // The name is concatenated, not formatted, so any braces in it stay as written.
                throw new FeatherException("SizeCheck", name + " is null");
            }
            SentryAssertionReporter.reportOnce(name + " is null");
            return;
        }
        if (array.length != expectedSize) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("SizeCheck", "{} size must be {}, but was {}", name, expectedSize, array.length);
            }
            SentryAssertionReporter.reportOnceWithThreeArgs("{} size must be {}, but was {}", name, expectedSize, array.length);
        }
    }

    /**
     * Require an array to have at least a specific size.
     *
     * @param array array to check
     * @param minSize minimum size
     * @param name array name
     */
    public static void requireMinSize(Object[] array, int minSize, String name) {
        if (array == null) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("SizeCheck", name + " is null");
            }
            SentryAssertionReporter.reportOnce(name + " is null");
            return;
        }
        // Longer arrays pass; only a length below minSize fails.
        if (array.length < minSize) {
            if (WishFlags.isDevelopmentMode()) {
                throw new FeatherException("SizeCheck", "{} size must be at least {}, but was {}", name, minSize, array.length);
            }
            SentryAssertionReporter.reportOnceWithThreeArgs("{} size must be at least {}, but was {}", name, minSize, array.length);
        }
    }
}
