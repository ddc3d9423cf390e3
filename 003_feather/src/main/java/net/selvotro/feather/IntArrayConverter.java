package net.selvotro.feather;

import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

/**
 * Converts a KeyCombination object to a string representative of:
 * - The backing id in the case that a key is stored
 * - 0 in case it is empty
 */
public class IntArrayConverter implements TypedSerializer<KeyCombination> {

    @NotNull private final IntegerConverter stringConverter = new IntegerConverter();

    @Override
    @NotNull
    public KeyCombination parse(@NotNull String value, @NotNull Class<? extends KeyCombination> type) {
        // "0" stands for the empty combination. serialize writes it for zero keys, so the two must
        // agree.
        if (value.equals("0")) {
            return new KeyCombination(new int[0]);
        }

        // Any other value is a comma list of alt ids, each mapped back to an internal id through
        // TypeLookup.
        String[] parts = value.split(",");
        int[] ids = new int[parts.length];

        for (int i = 0; i < parts.length; i++) {
            ids[i] = TypeLookup.fromAltId(stringConverter.parse(parts[i], Integer.class)).getId();
        }

        return new KeyCombination(ids);
    }

    @Override
    @NotNull
    public String serialize(@NotNull KeyCombination keyCombination) {
        if (keyCombination.getKeys().length == 0) {
            return "0";
        }

        StringJoiner joiner = new StringJoiner(",");

        for (int id : keyCombination.getKeys()) {
            // Alt ids are written, which is the form parse expects back.
            joiner.add(String.valueOf(TypeLookup.fromId(id).getAltId()));
        }

        return joiner.toString();
    }
}
