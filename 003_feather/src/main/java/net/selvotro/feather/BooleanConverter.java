package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class BooleanConverter implements TypedSerializer<Boolean> {

  @NotNull
  @Override
  public Boolean parse(@NotNull String input, @NotNull Class<? extends Boolean> type) {
    // Matching ignores case, so "TRUE" and "False" both parse. Anything else, including padded
    // text such as " true", throws FeatherException.
    if (input.equalsIgnoreCase("true")) {
      return true;
    }

    if (input.equalsIgnoreCase("false")) {
      return false;
    }

    throw new FeatherException("Input was neither true nor false.");
  }

  @NotNull
  @Override
  public String serialize(@NotNull Boolean value) {
    return value.toString();
  }
}
