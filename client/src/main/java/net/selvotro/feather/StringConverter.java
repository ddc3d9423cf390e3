/*
 * Identity converter for strings: both directions return the input unchanged, and the type
 * argument is ignored.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class StringConverter implements ValueConverter<String> {

    @Override
    @NotNull
    public String deserialize(@NotNull String value, @NotNull Class<? extends String> type) {
        return value;
    }

    @Override
    @NotNull
    public String serialize(@NotNull String value) {
        return value;
    }

}
