package net.selvotro.feather;

/**
 * Writes effect and enchantment levels as Roman numerals (4 as "IV"). Levels below 1 are written
 * as plain digits.
 */
public final class NumeralFormatter {
    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    private NumeralFormatter() {
    }

    public static String toNumeral(int level) {
        if (level < 1) {
            return String.valueOf(level);
        }
        StringBuilder builder = new StringBuilder();
        int rest = level;
        for (int i = 0; i < VALUES.length; i++) {
            while (rest >= VALUES[i]) {
                builder.append(SYMBOLS[i]);
                rest -= VALUES[i];
            }
        }
        return builder.toString();
    }
}
