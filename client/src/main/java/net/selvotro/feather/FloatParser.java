/*
 * Converts between Float and String with Float.parseFloat and toString, turning parse failures
 * into ConversionException.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FloatParser implements ValueConverter<Float> {
  @Override
  public @NotNull Float deserialize(@NotNull String serialized, @NotNull Class<? extends Float> type) {
    try {
      return Float.parseFloat(serialized);
    } catch (NumberFormatException e) {
      throw new ConversionException(e);
    }
  }

  @Override
  public @NotNull String serialize(@NotNull Float value) {
    return value.toString();
  }
}
