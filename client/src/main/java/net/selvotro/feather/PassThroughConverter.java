/*
 * A value converter that returns strings unchanged in both directions.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class PassThroughConverter implements ValueConverter {

  @NotNull
  public String convert(@NotNull String input, @NotNull Class<? extends String> clazz) throws ConversionException {
    return input;
  }

  @NotNull
  public String convertString(@NotNull String s) throws FeatherException {
    return s;
  }

  @Override
  @NotNull
  public String serialize(@NotNull Object object) throws FeatherException {
    // The cast means any object that is not a String throws ClassCastException.
    return this.convertString((String)object);
  }

  @NotNull
  @Override
  public Object deserialize(@NotNull String string, @NotNull Class type) throws ConversionException {
    // The requested type is ignored, so the result is always the input string.
    return this.convert(string, type);
  }

}
