/*
 * Converts a KeyBinding to and from a comma-separated list of common key codes. Each code is
 * mapped through KeyCodeMappings in both directions, and the split and the join both keep key
 * order. An empty binding is written as "0" and read back as empty.
 */
package net.selvotro.feather;

import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class IntArrayConverter implements ValueConverter<KeyBinding> {

    @NotNull
    private final IntegerParser integerConverter;

    public IntArrayConverter() {
        this.integerConverter = new IntegerParser();
    }

    @Override
    @NotNull
    public KeyBinding deserialize(@NotNull String value, @NotNull Class<? extends KeyBinding> type) {
        // Only the exact string "0" means an empty binding; "0,65" is parsed as two codes.
        if (value.equals("0")) {
            return new KeyBinding(new int[]{});
        }

        final String[] keys = value.split(",");

        final int[] keyCodes = new int[keys.length];
        for (int index = 0; index < keys.length; index++) {
            // IntegerParser parses each part, and the mapping turns the common code into the
            // binding's key code.
            keyCodes[index] = KeyCodeMappings.fromCommonKeyCode(this.integerConverter.deserialize(keys[index], Integer.class)).getKeyCode();
        }

        return new KeyBinding(keyCodes);
    }

    @Override
    @NotNull
    public String serialize(@NotNull KeyBinding value) {
        if (value.getKeys().length == 0) {
            return "0";
        }

        final StringJoiner joiner = new StringJoiner(",");

        for (int keyCode : value.getKeys()) {
            // Each key code is mapped to its common form before joining, which mirrors the lookup
            // in deserialize.
            joiner.add(String.valueOf(KeyCodeMappings.fromKeyCode(keyCode).getCommonKeyCode()));
        }

        return joiner.toString();
    }

}
