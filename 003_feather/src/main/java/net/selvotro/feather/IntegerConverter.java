/*
 * Converts Integer values to and from decimal strings with Integer.parseInt and toString. Text
 * that fails to parse, such as "12a", is rethrown wrapped in FeatherException2, and clazz is
 * ignored.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class IntegerConverter implements TypedSerializer<Integer> {

    @Override
    public @NotNull Integer parse(@NotNull String serialized, @NotNull Class<? extends Integer> clazz) {
        try {
            return Integer.parseInt(serialized);
        } catch (NumberFormatException e) {
            throw new FeatherException2(e);
        }
    }

    @Override
    public @NotNull String serialize(@NotNull Integer value) {
        return value.toString();
    }
}
