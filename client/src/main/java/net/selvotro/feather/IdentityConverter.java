/*
 * String serializer whose parse and format both return their input unchanged, ignoring the
 * requested type, so text round-trips as is.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class IdentityConverter implements TypedSerializer<String> {

    @NotNull @Override
    public String parse(@NotNull String value, @NotNull Class<? extends String> type){
        return value;
    }

    @NotNull @Override
    public String format(@NotNull String type){
        return type;
    }
}
