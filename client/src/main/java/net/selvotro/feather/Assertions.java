/*
 * Runs checks that either hand a failure to Check or report it, chosen by WishFlags.isDevMode(). A
 * check is a condition, or an unconditional call for unreachable and fail. In dev mode the message
 * goes to Check with a category tag. Outside dev mode it goes to one of AssertionReporter's
 * reportOnce methods, which receive the template and arguments but never the tag. Overloads with
 * one, two, three or variable arguments map to the reporter method of matching arity. The warn
 * variants and fail also log through the class logger when logWarnings is set, value checks return
 * their input for inline use, and the timing helpers act only in dev mode.
 */
package net.selvotro.feather;

import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.apache.logging.log4j.Logger;

/**
 * Assertion utilities.
 *
 * <p>In dev mode a failed check is passed to {@link Check}; otherwise it is
 * reported through {@link AssertionReporter} and, for the warning variants,
 * optionally logged as well.</p>
 */
public class Assertions {

    /**
     * Used for the optional warnings of the warn and fail variants and for the dev-mode timing
     * warnings; it is created once, when the class loads.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("WishAssert");

    /**
     * Public and mutable. It is read only outside dev mode, by checkOrWarnNamed and fail, where it
     * adds a logger warning on top of the reporter call; checkTimeLimit ignores it.
     */
    public static boolean logWarnings = false;

    /** Default name for assertions */
    private static final String defaultName = "WishAssert";

    /**
     * Create a named assertion builder for complex validations.
     *
     * @param name Assertion context name
     * @return FeatherAssert builder
     */
    public static FeatherAssert forName(String name) {
        // Each call builds a new builder; nothing is cached by name.
        return new FeatherAssert(name);
    }

    /**
     * The render layer's asserter under the given name (RhiAssert's factory service).
     */
    public static RhiAssert forRhi(String name) {
        // Also a fresh instance per call, exposed only through the RhiAssert type.
        return new Logger2(name);
    }

    /**
     * Per-module checks that report under the given name.
     *
     * @param name Module name used as the report tag
     * @return NamedPreconditions for that name
     */
    public static NamedPreconditions assertThat(String name) {
        // Each call returns a new NamedPreconditions, so two calls with the same name yield
        // distinct objects.
        return new NamedPreconditions(name);
    }

    /**
     * Simple assertion with lazy message evaluation.
     *
     * @param condition    Condition to check
     * @param messageSupplier Lambda that builds the error message (only called if condition is false)
     */
    public static void that(boolean condition, Supplier<String> messageSupplier) {
        // The supplier runs only when the condition is false, and then exactly once, so building
        // an expensive message costs nothing on the passing path.
        if (!condition) {
            String message = messageSupplier.get();
            // Both branches receive the same text, but only Check receives the tag.
            if (WishFlags.isDevMode()) {
                Check.failNamed(defaultName, message);
            } else {
                // Outside dev mode the method returns normally after reporting, so the caller
                // continues past the failed check.
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Simple assertion with string message.
     *
     * @param condition Condition to check
     * @param message   Error message if condition is false
     */
    public static void that(boolean condition, String message) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.failNamed(defaultName, message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * Assertion with single argument substitution.
     *
     * @param condition Condition to check
     * @param message   Error message template
     * @param arg1      First argument
     */
    public static void that(boolean condition, String message, Object arg1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                // With arguments, the raw template and arguments are passed on unformatted;
                // substituting the placeholders is left to Check or to the reporter.
                Check.throwWithArgs(defaultName, message, arg1);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg1);
            }
        }
    }

    /**
     * Assertion with two arguments substitution.
     */
    public static void that(boolean condition, String message, Object arg1, Object arg2) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(defaultName, message, arg1, arg2);
            } else {
                AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
            }
        }
    }

    /**
     * Assertion with three arguments substitution.
     */
    public static void that(boolean condition, String message, Object arg1, Object arg2, Object arg3) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(defaultName, message, arg1, arg2, arg3);
            } else {
                AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
            }
        }
    }

    /**
     * Assertion with variable arguments substitution.
     */
    public static void that(boolean condition, String message, Object... args) {
        // The compiler picks this overload only for four or more separate arguments or a single
        // Object[] argument; fewer arguments bind to the fixed-arity overloads above.
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(defaultName, message, args);
            } else {
                AssertionReporter.reportOnceWithArgs(message, args);
            }
        }
    }

    /**
     * Same flow as that with a supplier, but Check receives the caller's name as its tag; outside
     * dev mode the name is not used at all.
     */
    public static void checkNamed(boolean condition, String name, Supplier<String> messageSupplier) {
        if (!condition) {
            String message = messageSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.failNamed(name, message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    /**
     * checkNamed has only this one-argument form and the supplier form.
     */
    public static void checkNamed(boolean condition, String name, String message, Object arg1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs(name, message, arg1);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg1);
            }
        }
    }

    public static void checkOrWarnNamed(boolean condition, String name, Supplier<String> messageSupplier) {
        // The early return keeps the passing path to a single test, and the supplier is never
        // touched on it.
        if (condition) return;

        String message = messageSupplier.get();
        if (WishFlags.isDevMode()) {
            Check.failNamed(name, message);
        } else {
            // Logging is done in addition to the reporter call, not instead of it, and only
            // outside dev mode; in dev mode only Check handles the failure.
            if (Assertions.logWarnings) {
                logger.warn(message);
            }
            AssertionReporter.reportOnce(message);
        }
    }

    public static void checkOrWarnNamed(boolean condition, String name, String message) {
        if (condition) return;

        if (WishFlags.isDevMode()) {
            Check.failNamed(name, message);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message);
            }
            AssertionReporter.reportOnce(message);
        }
    }

    public static void checkOrWarnNamed(boolean condition, String name, String message, Object arg1) {
        if (condition) return;

        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(name, message, arg1);
        } else {
            if (Assertions.logWarnings) {
                // The logger gets the same template and argument, so the logging library fills the
                // placeholder while the reporter gets the parts separately.
                logger.warn(message, arg1);
            }
            AssertionReporter.reportOnceWithArg(message, arg1);
        }
    }

    public static void checkOrWarnNamed(boolean condition, String name, String message, Object arg1, Object arg2) {
        if (condition) return;

        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(name, message, arg1, arg2);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message, arg1, arg2);
            }
            AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
        }
    }

    public static void checkOrWarnNamed(boolean condition, String name, String message, Object arg1, Object arg2, Object arg3) {
        if (condition) return;

        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(name, message, arg1, arg2, arg3);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message, arg1, arg2, arg3);
            }
            AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
        }
    }

    public static void checkOrWarnNamed(boolean condition, String name, String message, Object... args) {
        if (condition) return;

        if (WishFlags.isDevMode()) {
            Check.throwWithArgs(name, message, args);
        } else {
            if (Assertions.logWarnings) {
                // The args array is passed through as the logger's varargs, so each element fills
                // one placeholder in order.
                logger.warn(message, args);
            }
            AssertionReporter.reportOnceWithArgs(message, args);
        }
    }

    public static void thatOrWarn(boolean condition, Supplier<String> messageSupplier) {
        // Each thatOrWarn overload forwards to the checkOrWarnNamed of matching arity with the
        // default tag, so it shares the logWarnings behaviour.
        Assertions.checkOrWarnNamed(condition, defaultName, messageSupplier);
    }

    public static void thatOrWarn(boolean condition, String message) {
        Assertions.checkOrWarnNamed(condition, defaultName, message);
    }

    public static void thatOrWarn(boolean condition, String message, Object arg1) {
        Assertions.checkOrWarnNamed(condition, defaultName, message, arg1);
    }

    public static void thatOrWarn(boolean condition, String message, Object arg1, Object arg2) {
        Assertions.checkOrWarnNamed(condition, defaultName, message, arg1, arg2);
    }

    public static void thatOrWarn(boolean condition, String message, Object arg1, Object arg2, Object arg3) {
        Assertions.checkOrWarnNamed(condition, defaultName, message, arg1, arg2, arg3);
    }

    public static void thatOrWarn(boolean condition, String message, Object... args) {
        Assertions.checkOrWarnNamed(condition, defaultName, message, args);
    }

    /**
     * Validates a method precondition.
     */
    public static void requires(boolean condition, Supplier<String> messageSupplier) {
        // Same flow as that, tagged Precondition for Check; requires has only the supplier, plain
        // and one-argument forms.
        if (!condition) {
            String message = messageSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.failNamed("Precondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    public static void requires(boolean condition, String message) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.failNamed("Precondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    public static void requires(boolean condition, String message, Object arg1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("Precondition", message, arg1);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg1);
            }
        }
    }

    /**
     * Validates a method postcondition.
     */
    public static void ensures(boolean condition, Supplier<String> messageSupplier) {
        // Postcondition counterpart of requires; it differs only in the tag handed to Check.
        if (!condition) {
            String message = messageSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.failNamed("Postcondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    public static void ensures(boolean condition, String message) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.failNamed("Postcondition", message);
            } else {
                AssertionReporter.reportOnce(message);
            }
        }
    }

    public static void ensures(boolean condition, String message, Object arg1) {
        if (!condition) {
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("Postcondition", message, arg1);
            } else {
                AssertionReporter.reportOnceWithArg(message, arg1);
            }
        }
    }

    /**
     * Validates that an object is not null.
     *
     * @param value    Value to check
     * @param valueNameSupplier Name of the value for error message
     * @return The value
     */
    public static <T> T notNull(T value, Supplier<String> valueNameSupplier) {
        if (value == null) {
            String valueName = valueNameSupplier.get();
            if (WishFlags.isDevMode()) {
                // The template's single placeholder receives the supplied name; a name of config
                // reads config must not be null after substitution.
                Check.throwWithArgs("NullCheck", "{} must not be null", valueName);
            } else {
                AssertionReporter.reportOnceWithArg("{} must not be null", valueName);
            }
        }
        // Outside dev mode a null is still returned after reporting, so a null can still reach the
        // caller.
        return value;
    }

    public static <T> T notNull(T value, String valueName) {
        // Each string overload wraps its name in a capturing lambda, so all the checking logic
        // lives in the supplier version.
        return Assertions.notNull(value, () -> valueName);
    }

    /**
     * Validates that a number is within a specific range.
     *
     * @param value    Value to check
     * @param min      Minimum allowed value (inclusive)
     * @param max      Maximum allowed value (inclusive)
     * @param valueNameSupplier Name of the value for error message
     * @return The value
     */
    public static int checkRange(int value, int min, int max, Supplier<String> valueNameSupplier) {
        // Both bounds are inclusive: with min 0 and max 10, the value 10 passes and 11 fails. If
        // min exceeds max, every value fails.
        if (value < min || value > max) {
            String valueName = valueNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("RangeCheck", "{} must be between {} and {}, but was {}", valueName, min, max, value);
            } else {
                // The message has four arguments, so the varargs reporter method is used rather
                // than a fixed-arity one.
                AssertionReporter.reportOnceWithArgs("{} must be between {} and {}, but was {}", valueName, min, max, value);
            }
        }
        // The value is returned unchanged even when it is out of range; nothing is clamped here.
        return value;
    }

    public static int inRange(int value, int min, int max, String valueName) {
        return Assertions.checkRange(value, min, max, () -> valueName);
    }

    public static double checkRange(double value, double min, double max, Supplier<String> valueNameSupplier) {
        // Same inclusive test for doubles; min, max and value are boxed as Double for the message.
        if (value < min || value > max) {
            final String valueName = valueNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("RangeCheck", "{} must be between {} and {}, but was {}", valueName, min, max, value);
            } else {
                AssertionReporter.reportOnceWithArgs("{} must be between {} and {}, but was {}", valueName, min, max, value);
            }
        }
        return value;
    }

    public static double inRange(double value, double min, double max, String valueName) {
        return Assertions.checkRange(value, min, max, () -> valueName);
    }

    /**
     * Validates that a number is positive (> 0).
     */
    public static int checkPositive(int value, Supplier<String> valueNameSupplier) {
        // Zero is rejected: the value 0 reports must be positive, but was 0, while 1 passes.
        if (value <= 0) {
            String valueName = valueNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("RangeCheck", "{} must be positive, but was {}", valueName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", valueName, value);
            }
        }
        return value;
    }

    public static int positive(int value, String valueName) {
        return Assertions.checkPositive(value, () -> valueName);
    }

    public static double checkPositive(double value, Supplier<String> valueNameSupplier) {
        // Negative zero fails too, since -0.0 <= 0.0 is true in Java.
        if (value <= 0.0) {
            String valueName = valueNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("RangeCheck", "{} must be positive, but was {}", valueName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be positive, but was {}", valueName, value);
            }
        }
        return value;
    }

    public static double positive(double value, String valueName) {
        return Assertions.checkPositive(value, () -> valueName);
    }

    /**
     * Validates that a number is non-negative (>= 0).
     */
    public static int checkNonNegative(int value, Supplier<String> valueNameSupplier) {
        // Unlike checkPositive, zero passes here; only -1 and below are reported.
        if (value < 0) {
            String valueName = valueNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("RangeCheck", "{} must be non-negative, but was {}", valueName, value);
            } else {
                AssertionReporter.reportOnceWithTwoArgs("{} must be non-negative, but was {}", valueName, value);
            }
        }
        return value;
    }

    public static int nonNegative(int value, String valueName) {
        return Assertions.checkNonNegative(value, () -> valueName);
    }

    /**
     * Marks a code path that should never be reached.
     */
    public static void unreachableLazy(Supplier<String> messageSupplier) {
        // There is no condition: every call is treated as a failure, and the supplier is always
        // invoked.
        final String message = messageSupplier.get();
        if (WishFlags.isDevMode()) {
            Check.failNamed("Unreachable", message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    /**
     * A fixed message is used when the caller gives none; Check and the reporter receive the same
     * text.
     */
    public static void unreachable() {
        if (WishFlags.isDevMode()) {
            Check.failNamed("Unreachable", "This code should never be reached");
        } else {
            AssertionReporter.reportOnce("This code should never be reached");
        }
    }

    public static void unreachable(String message) {
        if (WishFlags.isDevMode()) {
            Check.failNamed("Unreachable", message);
        } else {
            AssertionReporter.reportOnce(message);
        }
    }

    public static void unreachable(String message, Object arg1) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs("Unreachable", message, arg1);
        } else {
            AssertionReporter.reportOnceWithArg(message, arg1);
        }
    }

    /**
     * Reports a failure with the given message.
     *
     * @param messageSupplier Lambda that builds the error message
     */
    public static void fail(Supplier<String> messageSupplier) {
        // Like unreachableLazy it always reports, but with the Failure tag and, outside dev mode,
        // the optional logger warning.
        final String message = messageSupplier.get();
        if (WishFlags.isDevMode()) {
            Check.failNamed("Failure", message);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message);
            }
            AssertionReporter.reportOnce(message);
        }
    }

    public static void fail(String message) {
        if (WishFlags.isDevMode()) {
            Check.failNamed("Failure", message);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message);
            }
            AssertionReporter.reportOnce(message);
        }
    }

    public static void fail(String message, Object arg1) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs("Failure", message, arg1);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message, arg1);
            }
            AssertionReporter.reportOnceWithArg(message, arg1);
        }
    }

    public static void fail(String message, Object arg1, Object arg2) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs("Failure", message, arg1, arg2);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message, arg1, arg2);
            }
            AssertionReporter.reportOnceWithTwoArgs(message, arg1, arg2);
        }
    }

    public static void fail(String message, Object arg1, Object arg2, Object arg3) {
        if (WishFlags.isDevMode()) {
            Check.throwWithArgs("Failure", message, arg1, arg2, arg3);
        } else {
            if (Assertions.logWarnings) {
                logger.warn(message, arg1, arg2, arg3);
            }
            AssertionReporter.reportOnceWithThreeArgs(message, arg1, arg2, arg3);
        }
    }

    /**
     * Validates that an operation completed within a time limit.
     * Only checks in dev mode (production performance not affected)
     *
     * @param startTime Start time from Platform2.millis()
     * @param maxMillis Maximum allowed milliseconds
     * @param operationNameSupplier Name of the operation for error message
     */
    public static void checkTimeLimit(long startTime, long maxMillis, Supplier<String> operationNameSupplier) {
        if (WishFlags.isDevMode()) {
            // The start time must come from the same Platform2.millis() clock for this difference
            // to mean elapsed milliseconds.
            final long elapsed = Platform2.millis() - startTime;
            // The test is strictly greater: with a start of 1000, a current time of 1250 and a
            // limit of 200, the elapsed 250 warns, and exactly 200 would not.
            if (elapsed > maxMillis) {
                final String operationName = operationNameSupplier.get();
                // In dev mode this warning is logged whatever logWarnings holds, and neither Check
                // nor the reporter is involved.
                logger.warn("Performance: {} took {} ms (max allowed: {} ms)",
                        operationName, elapsed, maxMillis);
            }
        }
    }

    public static void checkTimeLimit(long startTime, long maxMillis, String operationName) {
        Assertions.checkTimeLimit(startTime, maxMillis, () -> operationName);
    }

    /**
     * Executes an operation and warns if it exceeds the time limit.
     * Only checks in dev mode (production performance not affected)
     *
     * @param operation     Operation to execute
     * @param maxMillis     Maximum allowed milliseconds
     * @param operationNameSupplier Name of the operation for error message
     */
    public static void runTimed(Runnable operation, long maxMillis, Supplier<String> operationNameSupplier) {
        if (WishFlags.isDevMode()) {
            final long startTime = Platform2.millis();
            // If the operation throws, the exception propagates and the time check is skipped.
            operation.run();
            Assertions.checkTimeLimit(startTime, maxMillis, operationNameSupplier);
        } else {
            // Outside dev mode the clock is never read and the name supplier is never invoked.
            operation.run();
        }
    }

    public static void runTimed(Runnable operation, long maxMillis, String operationName) {
        Assertions.runTimed(operation, maxMillis, () -> operationName);
    }

    /**
     * Validates that an object is an instance of (or subclass of) a specific class.
     *
     * @param obj               Object to check
     * @param expectedType      Expected class or interface
     * @param objectNameSupplier Name of the object for error message
     * @return The object cast to expectedType
     */
    public static <T> T checkInstance(Object obj, Class<T> expectedType, Supplier<String> objectNameSupplier) {
        // Class.isInstance returns false for null, so a null object is always reported.
        if (!expectedType.isInstance(obj)) {
            String objectName = objectNameSupplier.get();
            if (WishFlags.isDevMode()) {
                // Simple class names are used in the message, and a null object is shown as the
                // text null.
                Check.throwWithArgs("TypeCheck", "{} must be instance of {}, but was {}",
                        objectName, expectedType.getSimpleName(), (obj == null ? "null" : obj.getClass().getSimpleName()));
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} must be instance of {}, but was {}",
                        objectName, expectedType.getSimpleName(), (obj == null ? "null" : obj.getClass().getSimpleName()));
            }
        }
        // Class.cast returns null for null and throws ClassCastException for a non-null mismatch,
        // so outside dev mode a wrong type still fails here after it is reported.
        return expectedType.cast(obj);
    }

    public static <T> T instanceOf(Object obj, Class<T> expectedType, String objectName) {
        return Assertions.checkInstance(obj, expectedType, () -> objectName);
    }

    /**
     * Validates that an array has an exact expected size.
     *
     * @param array             Array to check
     * @param expectedSize      Expected size
     * @param arrayNameSupplier Name of the array for error message
     */
    public static void checkArraySize(Object[] array, int expectedSize, Supplier<String> arrayNameSupplier) {
        // A null array is reported separately with a concatenated message, and the supplier is
        // called once in whichever failing branch runs.
        if (array == null) {
            String arrayName = arrayNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.failNamed("SizeCheck", arrayName + " is null");
            } else {
                AssertionReporter.reportOnce(arrayName + " is null");
            }
        } else if (array.length != expectedSize) {
            String arrayName = arrayNameSupplier.get();
            // The size must match exactly: an expected size of 4 with a length of 3 reports size
            // must be 4, but was 3 after substitution.
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("SizeCheck", "{} size must be {}, but was {}",
                        arrayName, expectedSize, array.length);
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} size must be {}, but was {}",
                        arrayName, expectedSize, array.length);
            }
        }
    }

    public static void arraySize(Object[] array, int expectedSize, String arrayName) {
        Assertions.checkArraySize(array, expectedSize, () -> arrayName);
    }

    /**
     * Validates that an array has at least a minimum size.
     *
     * @param array             Array to check
     * @param minSize           Minimum required size
     * @param arrayNameSupplier Name of the array for error message
     */
    public static void checkArrayMinSize(Object[] array, int minSize, Supplier<String> arrayNameSupplier) {
        // A null array counts as a failure here too and is reported before any length comparison.
        if (array == null) {
            String arrayName = arrayNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.failNamed("SizeCheck", arrayName + " is null");
            } else {
                AssertionReporter.reportOnce(arrayName + " is null");
            }
        } else if (array.length < minSize) {
            // This is an at-least test: minSize 2 accepts a length of 2 or more, and a length of 1
            // reports size must be at least 2, but was 1.
            String arrayName = arrayNameSupplier.get();
            if (WishFlags.isDevMode()) {
                Check.throwWithArgs("SizeCheck", "{} size must be at least {}, but was {}",
                        arrayName, minSize, array.length);
            } else {
                AssertionReporter.reportOnceWithThreeArgs("{} size must be at least {}, but was {}",
                        arrayName, minSize, array.length);
            }
        }
    }

    /**
     * Both array checks take Object[], so primitive arrays such as int[] cannot be passed to them.
     */
    public static void arrayMinSize(Object[] array, int minSize, String arrayName) {
        Assertions.checkArrayMinSize(array, minSize, () -> arrayName);
    }
}
