package net.selvotro.feather;

/**
 * Lenient number parsing for user-entered text such as port numbers.
 */
public final class NumberParser {
    private NumberParser() {
    }

    /**
     * Returns the decimal int in value, or defaultValue when value is null or does not parse.
     */
    public static int parseOrDefault(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
