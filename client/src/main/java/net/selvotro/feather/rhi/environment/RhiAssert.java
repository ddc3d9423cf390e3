/*
 * Defines a named asserter. Each caller gets its own instance from a Factory that ServiceProvider
 * loads once, with NoOpRhiAssertFactory as the fallback supplier. The reporting overloads and
 * value checks are abstract and left to implementations. The default helpers are built only on
 * fail, prefixedMessage and formatMessage: they first report through fail, then either throw a
 * chosen exception carrying the expanded, prefixed message or return a fallback value. Format
 * strings use "{}" placeholders, which are filled by position.
 */
package net.selvotro.feather.rhi.environment;

import java.util.function.Function;
import java.util.function.Supplier;

import net.selvotro.feather.NoOpRhiAssertFactory;
import net.selvotro.feather.ServiceProvider;

import org.jetbrains.annotations.Contract;

public interface RhiAssert {
    /**
     * Resolved once, when the interface is initialized; the second argument supplies a
     * NoOpRhiAssertFactory as the fallback.
     */
    Factory factory = ServiceProvider.loadServiceOrDefault(Factory.class, NoOpRhiAssertFactory::new);

    /**
     * Each call asks the shared factory for an asserter with this name; whether equal names share
     * one instance is up to the factory.
     */
    static RhiAssert forName(String name) {
        return RhiAssert.factory.createAsserter(name);
    }

    void fail(Supplier<String> message);

    void fail(Supplier<String> message, Throwable cause);

    void fail(String message);

    void fail(String format, Object arg);

    void fail(String format, Object arg1, Object arg2);

    void fail(String format, Object arg1, Object arg2, Object arg3);

    void fail(String format, Object... arguments);

    void that(boolean condition, Supplier<String> message);

    void that(boolean condition, String message);

    void that(boolean condition, String format, Object arg);

    void that(boolean condition, String format, Object arg1, Object arg2);

    void that(boolean condition, String format, Object arg1, Object arg2, Object arg3);

    void that(boolean condition, String format, Object... arguments);

    void thatOrWarn(boolean condition, Supplier<String> message);

    void thatOrWarn(boolean condition, String message);

    void thatOrWarn(boolean condition, String format, Object arg);

    void thatOrWarn(boolean condition, String format, Object arg1, Object arg2);

    void thatOrWarn(boolean condition, String format, Object arg1, Object arg2, Object arg3);

    void thatOrWarn(boolean condition, String format, Object... arguments);

    void requires(boolean condition, Supplier<String> message);

    void requires(boolean condition, String message);

    void requires(boolean condition, String format, Object arg);

    void requires(boolean condition, String format, Object arg1, Object arg2);

    void requires(boolean condition, String format, Object arg1, Object arg2, Object arg3);

    void requires(boolean condition, String format, Object... arguments);

    void ensures(boolean condition, Supplier<String> message);

    void ensures(boolean condition, String message);

    void ensures(boolean condition, String format, Object arg);

    void ensures(boolean condition, String format, Object arg1, Object arg2);

    void ensures(boolean condition, String format, Object arg1, Object arg2, Object arg3);

    void ensures(boolean condition, String format, Object... arguments);

    void unreachable();

    void unreachable(String message);

    void unreachable(String format, Object arg);

    void unreachable(String format, Object arg1, Object arg2);

    void unreachable(String format, Object arg1, Object arg2, Object arg3);

    void unreachable(String format, Object... arguments);

    <T> T notNull(T object, String message);

    <T> T notNull(T object, Supplier<String> message);

    int positive(int value, String name);

    long positive(long value, String name);

    double positive(double value, String name);

    int nonNegative(int value, String name);

    long nonNegative(long value, String name);

    int inRange(int value, int min, int max, String name);

    double inRange(double value, double min, double max, String name);

    <T> T instanceOf(Object object, Class<T> type, String message);

    void arraySize(Object[] array, int expectedSize, String message);

    void arrayMinSize(Object[] array, int minSize, String message);

    /**
     * Replaces each "{}" from left to right with the next argument's String.valueOf form, so a
     * null argument appears as "null". Extra placeholders stay as they are and unused arguments
     * are dropped: ("{} of {}", 3) gives "3 of {}", and ("a {}", 1, 2) gives "a 1". Lone braces
     * are copied through unchanged.
     */
    static String formatMessage(String format, Object... args) {
        // A null or empty argument array returns format untouched, "{}" included; when arguments
        // are present, a null format throws NullPointerException at format.length().
        if (args == null || args.length == 0) {
            return format;
        }

        StringBuilder sb = new StringBuilder();
        int argIndex = 0;

        for (int i = 0; i < format.length(); i++) {
            // Checa se encontramos um "{}"
            if (i < format.length() - 1 && format.charAt(i) == '{' && format.charAt(i + 1) == '}') {
                if (argIndex < args.length) {
                    sb.append(args[argIndex++]);
                } else {
                    sb.append("{}"); // Se faltar argumentos, mantém o placeholder
                }
                i++; // Pula o próximo caractere (a chaveta de fechamento)
            } else {
                sb.append(format.charAt(i));
            }
        }

        return sb.toString();
    }

    String prefixedMessage(String message);

    /**
     * fail runs first, so the asserter can report in its own way; if it returns, the exception is
     * thrown anyway, so the method never completes normally. The unused T lets callers write it as
     * an expression, as in return throwIllegalArgument(...).
     */
    @Contract("_ -> fail")
    default <T> T throwIllegalArgument(String message) {
        fail(message);

        // The single-message form skips formatMessage, so a literal "{}" survives into the
        // exception text.
        throw new IllegalArgumentException(prefixedMessage(message));
    }

    /**
     * fail receives the raw format and argument, but the exception text is expanded first: ("bad
     * size {}", 4) becomes prefixedMessage("bad size 4").
     */
    @Contract("_, _ -> fail")
    default <T> T throwIllegalArgument(String format, Object arg) {
        fail(format, arg);

        throw new IllegalArgumentException(prefixedMessage(formatMessage(format, arg)));
    }

    @Contract("_, _, _ -> fail")
    default <T> T throwIllegalArgument(String format, Object arg1, Object arg2) {
        fail(format, arg1, arg2);

        throw new IllegalArgumentException(prefixedMessage(formatMessage(format, arg1, arg2)));
    }

    @Contract("_, _, _, _ -> fail")
    default <T> T throwIllegalArgument(String format, Object arg1, Object arg2, Object arg3) {
        fail(format, arg1, arg2, arg3);

        throw new IllegalArgumentException(prefixedMessage(formatMessage(format, arg1, arg2, arg3)));
    }

    /**
     * The array goes to fail's varargs overload and to formatMessage as is; a null array leaves
     * the format unexpanded.
     */
    @Contract("_, _ -> fail")
    default <T> T throwIllegalArgument(String format, Object... arguments) {
        fail(format, arguments);

        throw new IllegalArgumentException(prefixedMessage(formatMessage(format, arguments)));
    }

    /**
     * Same report-then-throw order as the argument helpers, but the exception is an
     * IllegalStateException.
     */
    @Contract("_ -> fail")
    default <T> T throwIllegalState(String message) {
        fail(message);

        throw new IllegalStateException(prefixedMessage(message));
    }

    @Contract("_, _ -> fail")
    default <T> T throwIllegalState(String format, Object arg) {
        fail(format, arg);

        throw new IllegalStateException(prefixedMessage(formatMessage(format, arg)));
    }

    @Contract("_, _, _ -> fail")
    default <T> T throwIllegalState(String format, Object arg1, Object arg2) {
        fail(format, arg1, arg2);

        throw new IllegalStateException(prefixedMessage(formatMessage(format, arg1, arg2)));
    }

    @Contract("_, _, _, _ -> fail")
    default <T> T throwIllegalState(String format, Object arg1, Object arg2, Object arg3) {
        fail(format, arg1, arg2, arg3);

        throw new IllegalStateException(prefixedMessage(formatMessage(format, arg1, arg2, arg3)));
    }

    @Contract("_, _ -> fail")
    default <T> T throwIllegalState(String format, Object... arguments) {
        fail(format, arguments);

        throw new IllegalStateException(prefixedMessage(formatMessage(format, arguments)));
    }

    /**
     * Same pattern again, throwing IndexOutOfBoundsException.
     */
    @Contract("_ -> fail")
    default <T> T throwIndexOutOfBounds(String message) {
        fail(message);

        throw new IndexOutOfBoundsException(prefixedMessage(message));
    }

    @Contract("_, _ -> fail")
    default <T> T throwIndexOutOfBounds(String format, Object arg) {
        fail(format, arg);

        throw new IndexOutOfBoundsException(prefixedMessage(formatMessage(format, arg)));
    }

    @Contract("_, _, _ -> fail")
    default <T> T throwIndexOutOfBounds(String format, Object arg1, Object arg2) {
        fail(format, arg1, arg2);

        throw new IndexOutOfBoundsException(prefixedMessage(formatMessage(format, arg1, arg2)));
    }

    @Contract("_, _, _, _ -> fail")
    default <T> T throwIndexOutOfBounds(String format, Object arg1, Object arg2, Object arg3) {
        fail(format, arg1, arg2, arg3);

        throw new IndexOutOfBoundsException(prefixedMessage(formatMessage(format, arg1, arg2, arg3)));
    }

    @Contract("_, _ -> fail")
    default <T> T throwIndexOutOfBounds(String format, Object... arguments) {
        fail(format, arguments);

        throw new IndexOutOfBoundsException(prefixedMessage(formatMessage(format, arguments)));
    }

    /**
     * The factory receives the already prefixed message and whatever it returns is thrown; if it
     * returns null, the throw statement raises NullPointerException instead.
     */
    @Contract("_, _ -> fail")
    default <T, E extends RuntimeException> T throwWith(String message, Function<String, E> exceptionFactory) {
        fail(message);

        throw exceptionFactory.apply(prefixedMessage(message));
    }

    @Contract("_, _, _ -> fail")
    default <T, E extends RuntimeException> T throwWith(String format, Object arg, Function<String, E> exceptionFactory) {
        fail(format, arg);

        throw exceptionFactory.apply(prefixedMessage(formatMessage(format, arg)));
    }

    @Contract("_, _, _, _ -> fail")
    default <T, E extends RuntimeException> T throwWith(
            String format,
            Object arg1,
            Object arg2,
            Function<String, E> exceptionFactory
    ) {
        fail(format, arg1, arg2);

        throw exceptionFactory.apply(prefixedMessage(formatMessage(format, arg1, arg2)));
    }

    @Contract("_, _, _, _, _ -> fail")
    default <T, E extends RuntimeException> T throwWith(
            String format,
            Object arg1,
            Object arg2,
            Object arg3,
            Function<String, E> exceptionFactory
    ) {
        fail(format, arg1, arg2, arg3);

        throw exceptionFactory.apply(prefixedMessage(formatMessage(format, arg1, arg2, arg3)));
    }

    /**
     * The factory comes first in this overload because a varargs parameter must be last.
     */
    @Contract("_, _, _ -> fail")
    default <T, E extends RuntimeException> T throwWith(
            Function<String, E> exceptionFactory,
            String format,
            Object... arguments
    ) {
        fail(format, arguments);

        throw exceptionFactory.apply(prefixedMessage(formatMessage(format, arguments)));
    }

    /**
     * If fail returns instead of throwing, the caller receives null; which of the two happens
     * depends on the implementation.
     */
    @Contract("_ -> fail")
    default <T> T failOrNull(String message) {
        fail(message);

        return null;
    }

    @Contract("_, _ -> fail")
    default <T> T failOrNull(String format, Object arg) {
        fail(format, arg);

        return null;
    }

    @Contract("_, _, _ -> fail")
    default <T> T failOrNull(String format, Object arg1, Object arg2) {
        fail(format, arg1, arg2);

        return null;
    }

    @Contract("_, _, _, _ -> fail")
    default <T> T failOrNull(String format, Object arg1, Object arg2, Object arg3) {
        fail(format, arg1, arg2, arg3);

        return null;
    }

    /**
     * Same as failOrNull, except the given default is returned unchanged once fail returns.
     */
    @Contract("_, _ -> fail")
    default <T> T failOrDefault(String message, T defaultValue) {
        fail(message);

        return defaultValue;
    }

    @Contract("_, _, _ -> fail")
    default <T> T failOrDefault(String format, Object arg, T defaultValue) {
        fail(format, arg);

        return defaultValue;
    }

    @Contract("_, _, _, _ -> fail")
    default <T> T failOrDefault(String format, Object arg1, Object arg2, T defaultValue) {
        fail(format, arg1, arg2);

        return defaultValue;
    }

    @Contract("_, _, _, _, _ -> fail")
    default <T> T failOrDefault(String format, Object arg1, Object arg2, Object arg3, T defaultValue) {
        fail(format, arg1, arg2, arg3);

        return defaultValue;
    }

    /**
     * Receives the name passed to forName; the static factory field shows implementations are
     * found through ServiceProvider.
     */
    interface Factory {
        RhiAssert createAsserter(String name);
    }
}
