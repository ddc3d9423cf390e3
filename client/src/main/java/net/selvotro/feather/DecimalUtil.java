/*
 * Builds DecimalFormat instances that use Locale.ROOT symbols, so output does not depend on the
 * default locale, and that round half up. Also rounds doubles to a given number of decimals.
 */
package net.selvotro.feather;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DecimalUtil {
    private DecimalUtil() {
        throw new AssertionError();
    }

    public static DecimalFormat createFormat(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }

    public static void setFractionDigits(DecimalFormat format, int digits) {
        format.setMaximumFractionDigits(digits);
        format.setMinimumFractionDigits(digits);
    }

    public static double roundTo(double value, int decimals) {
        double scale = Math.pow(10.0, decimals);
        // Scales, rounds with Math.round and scales back, e.g. roundTo(1.2345, 2) scales to about
        // 123.45, rounds to 123 and returns 1.23.
        return Math.round(value * scale) / scale;
    }
}
