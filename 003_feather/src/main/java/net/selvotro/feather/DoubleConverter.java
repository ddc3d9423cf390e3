/*
 * Converts between Double values and text: parse reads the string with Double.parseDouble,
 * ignoring the requested type, and rethrows format errors as FeatherException; serialize uses
 * Double.toString.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class DoubleConverter implements TypedSerializer<Double> {

    @Override
    @NotNull
    public Double parse(@NotNull String input, @NotNull Class<? extends Double> type) {
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException e) {
            throw new FeatherException(e);
        }
    }

    @Override
    @NotNull
    public String serialize(@NotNull Double value) {
        return value.toString();
    }

}
