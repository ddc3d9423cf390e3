/*
 * Converts key combinations to and from comma-separated lists of common key codes, mapping each
 * code through KeyCodeMappings between its common and internal form. The string "0" stands for an
 * empty combination in both directions. serialize and deserialize also accept KeyCombination and
 * convert it through its key array.
 */
package net.selvotro.feather;

import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class KeyBindConverter implements ValueConverter {

    @NotNull
    private final IntegerConverter converter = new IntegerConverter();

    @NotNull
    public KeyCombo parseKeyBind(@NotNull String input, @NotNull Class<? extends KeyCombo> clazz) throws ConversionException {
        // "0" is checked before splitting so it yields no keys instead of a single key with code
        // 0.
        if (input.equals("0")) return new KeyCombo(new int[0]);
        String[] splitted = input.split(",");
        int[] keys = new int[splitted.length];
        for (int i = 0; i < splitted.length; i++) {
            // IntegerConverter parses each part, so a part that is not a number fails the whole
            // parse; clazz plays no part here.
            keys[i] = KeyCodeMappings.fromCommonKeyCode(this.converter.parse(splitted[i], Integer.class)).getKeyCode();
        }
        return new KeyCombo(keys);
    }

    @NotNull
    public String formatKeyBind(@NotNull KeyCombo keyBind) throws FeatherException {
        if (keyBind.getKeys().length == 0) return "0";
        StringJoiner joiner = new StringJoiner(",");
        for (int key : keyBind.getKeys()) {
            joiner.add(String.valueOf(KeyCodeMappings.fromKeyCode(key).getCommonKeyCode()));
        }
        return joiner.toString();
    }

    @Override
    @NotNull
    public String serialize(@NotNull Object o) throws FeatherException {
        // The other parts' modules keep their keys as KeyCombination, in the same form.
        return this.formatKeyBind(o instanceof KeyCombination combination ? new KeyCombo(combination.getKeys()) : (KeyCombo) o);
    }

    @Override
    @NotNull
    public Object deserialize(@NotNull String s, @NotNull Class c) throws ConversionException {
        KeyCombo keys = this.parseKeyBind(s, c);
        // The requested class decides the result type: KeyCombination.class gets a KeyCombination,
        // and any other class gets the KeyCombo.
        return c == KeyCombination.class ? new KeyCombination(keys.getKeys()) : keys;
    }
}
