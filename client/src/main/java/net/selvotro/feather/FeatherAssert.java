package net.selvotro.feather;

import java.util.function.Supplier;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ParameterizedMessage;

/**
 * Named assertions, made by {@link Assertions#forName}. A failure is thrown through {@link Check}
 * under this name in dev mode and reported once through {@link AssertionReporter} otherwise, like
 * the static checks of Assertions. Messages are log4j templates with {} placeholders.
 */
public final class FeatherAssert {

    private final String name;
    private final Logger logger;

    FeatherAssert(String name) {
        this.name = name;
        this.logger = LoggerFactory2.createAllLevelLogger(name);
    }

    /** Reports the failure; returns null, for callers that must return something. */
    public <T> T fail(String message, Object... args) {
        if (WishFlags.isDevMode()) {
            if (args.length == 1) {
                Check.throwWithArgs(this.name, message, args[0]);
            } else {
                Check.throwWithArgs(this.name, message, args);
            }
        } else {
            if (Assertions.logWarnings) {
                this.logger.warn(message, args);
            }
            AssertionReporter.reportOnceWithArgs(message, args);
        }
        return null;
    }

    public <T> T failOrNull(String message) {
        return fail(message);
    }

    /** Reports the failure and hands back the given fallback. */
    public <T> T failWithDefault(String message, Object arg, T fallback) {
        fail(message, arg);
        return fallback;
    }

    /** Reports the invalid value and hands it back unchanged. */
    public <T> T reportInvalid(String message, T value) {
        fail(message, value);
        return value;
    }

    public void that(boolean condition, String message, Object... args) {
        if (!condition) {
            fail(message, args);
        }
    }

    /** Only logs a warning when the condition does not hold; never throws. */
    public void thatOrWarn(boolean condition, String message, Object... args) {
        if (!condition) {
            this.logger.warn(message, args);
        }
    }

    public <T> T notNull(T value, String valueName) {
        if (value == null) {
            fail("{} must not be null", valueName);
        }
        return value;
    }

    public <T> T notNull(T value, Supplier<String> messageSupplier) {
        if (value == null) {
            fail(messageSupplier.get());
        }
        return value;
    }

    public int positive(int value, String valueName) {
        if (value <= 0) {
            fail("{} must be positive, but was {}", valueName, value);
        }
        return value;
    }

    public void unreachable() {
        fail("Unreachable code reached");
    }

    public void warn(String message, Object... args) {
        this.logger.warn(message, args);
    }

    public void error(String message, Object... args) {
        this.logger.error(message, args);
    }

    public void debug(String message, Object... args) {
        this.logger.debug(message, args);
    }

    /** Reports the failure, then throws whatever the mode. */
    public void throwIllegalArgument(String message, Object... args) {
        fail(message, args);
        throw new IllegalArgumentException(this.name + ": " + ParameterizedMessage.format(message, args));
    }

    public void throwIllegalState(String message, Object... args) {
        fail(message, args);
        throw new IllegalStateException(this.name + ": " + ParameterizedMessage.format(message, args));
    }

    public void throwIndexOutOfBounds(String message, Object... args) {
        fail(message, args);
        throw new IndexOutOfBoundsException(this.name + ": " + ParameterizedMessage.format(message, args));
    }
}
