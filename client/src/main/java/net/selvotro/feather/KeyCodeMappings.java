/*
 * Indexes every KeyNames.MAPPINGS entry twice, by its key code and by its common key code, in
 * immutable maps built once at class load, and resolves either code back to its mapping with a
 * fallback for codes that match nothing.
 */
package net.selvotro.feather;

import com.google.common.collect.ImmutableMap;

import org.jetbrains.annotations.NotNull;

public class KeyCodeMappings {

    @NotNull
    private static final ImmutableMap<Integer, KeyCodeMapping> KEY_CODE_MAP;

    @NotNull
    private static final ImmutableMap<Integer, KeyCodeMapping> COMMON_KEY_CODE_MAP;

    static {
        final ImmutableMap.Builder<Integer, KeyCodeMapping> keyCodeToMappingBuilder = ImmutableMap.builder();
        final ImmutableMap.Builder<Integer, KeyCodeMapping> commonKeyCodeToMappingBuilder = ImmutableMap.builder();

        // ImmutableMap.Builder.build throws on duplicate keys, so two mappings sharing a key code,
        // or sharing a common key code, make class initialisation fail.
        for (final KeyCodeMapping mapping : KeyNames.MAPPINGS) {
            keyCodeToMappingBuilder.put(mapping.getKeyCode(), mapping);
            commonKeyCodeToMappingBuilder.put(mapping.getCommonKeyCode(), mapping);
        }

        KEY_CODE_MAP = keyCodeToMappingBuilder.build();
        COMMON_KEY_CODE_MAP = commonKeyCodeToMappingBuilder.build();
    }

    @NotNull
    public static KeyCodeMapping fromKeyCode(int keycode) {
        final KeyCodeMapping mapping = KEY_CODE_MAP.get(keycode);

        if (mapping != null) {
            return mapping;
        }

        // Unknown codes from 100000 up give UNBOUND and lower unknown codes give NONE: 100000 maps
        // to UNBOUND, 99999 and -1 to NONE.
        return keycode >= 100000 ? KeyNames.UNBOUND : KeyNames.NONE;
    }

    @NotNull
    public static KeyCodeMapping fromCommonKeyCode(int keycode) {
        final KeyCodeMapping mapping = COMMON_KEY_CODE_MAP.get(keycode);

        if (mapping != null) {
            return mapping;
        }

        // Same threshold as fromKeyCode, applied to common codes.
        return keycode >= 100000 ? KeyNames.UNBOUND : KeyNames.NONE;
    }
}
