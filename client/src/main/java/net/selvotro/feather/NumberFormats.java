/*
 * Static helpers for formatting and rounding decimals.
 */
package net.selvotro.feather;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormats {
  private NumberFormats() {
    throw new AssertionError();
  }

  public static DecimalFormat createFormatter(String pattern) {
    // Locale.ROOT symbols make the decimal separator '.' whatever the default locale is.
    final DecimalFormat decimalFormat = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.ROOT));
    // HALF_UP replaces DecimalFormat's default HALF_EVEN, so 2.5 with pattern "0" prints as "3".
    decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
    return decimalFormat;
  }

  public static void setFractionDigits(DecimalFormat decimalFormat, int digits) {
    decimalFormat.setMaximumFractionDigits(digits);
    // Setting both limits fixes the digit count: with 2 digits, 1.5 prints as "1.50".
    decimalFormat.setMinimumFractionDigits(digits);
  }

  public static double roundTo(double value, int digits) {
    final double factor = Math.pow(10, digits);
    // For example, 3.14159 with 2 digits becomes 314.159, rounds to 314, then becomes 3.14.
    return Math.round(value * factor) / factor;
  }
}
