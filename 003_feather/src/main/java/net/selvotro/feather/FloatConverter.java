/*
 * Converts floats to and from text with Float.parseFloat and toString, wrapping a
 * NumberFormatException in a FeatherException so callers see one failure type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class FloatConverter implements TypedSerializer<Float> {
    @Override
    public @NotNull Float parse(@NotNull String value, @NotNull Class<? extends Float> type) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e){
            throw new FeatherException(e);
        }
    }

    @Override
    public @NotNull String format(@NotNull Float value) {
        return value.toString();
    }
}
