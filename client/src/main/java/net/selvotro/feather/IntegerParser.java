/*
 * Converts between Integer and String with Integer.parseInt and toString, turning parse failures
 * into ConversionException.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class IntegerParser implements ValueConverter<Integer> {
  @Override
  public @NotNull Integer deserialize(@NotNull String serialized, @NotNull Class<? extends Integer> type) {
    try {
      return Integer.parseInt(serialized);
    } catch (NumberFormatException e) {
      throw new ConversionException(e);
    }
  }

  @Override
  public @NotNull String serialize(@NotNull Integer integer) {
    return integer.toString();
  }
}
