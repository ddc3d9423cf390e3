package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class KeyBinding {

    @SerializedName("keys")
    private final int[] keys;

    /**
     * The code is stored as KeyCodeMappings.fromCommonKeyCode maps it, not as passed in.
     */
    public static KeyBinding ofKey(int key) {
        return new KeyBinding(new int[]{KeyCodeMappings.fromCommonKeyCode(key).getKeyCode()});
    }

    public static KeyBinding ofKeys(int... keys) {
        int[] newKeys = new int[keys.length];

        for (int i = 0; i < keys.length; i++) {
            newKeys[i] = KeyCodeMappings.fromCommonKeyCode(keys[i]).getKeyCode();
        }

        return new KeyBinding(newKeys);
    }

    public KeyBinding(int[] keys) {
        // Sorting with PlayerSortComparator makes the same keys in any order give the same array
        // and the same getName text.
        this.keys = Arrays.stream(keys).boxed().sorted(new PlayerSortComparator()).mapToInt(Integer::intValue).toArray();
    }

    /**
     * Returns the name of the keybinding.
     *
     * @return Name
     */
    @NotNull
    public String getName() {
        StringJoiner keybindingText = new StringJoiner(" + ");

        for (int keyCode : keys) {
            keybindingText.add(KeyCodeMappings.fromKeyCode(keyCode).getName());
        }

        return keybindingText.toString();
    }

    /**
     * Checks if the keybinding is valid.
     * If the keybinding is valid, all the keys it contains must be activated at the moment.
     *
     * @return Validity status
     */
    public boolean isValid() {
        // An empty binding is never valid. Keys equal to 0 are skipped, so a binding made only of
        // zeros counts as valid.
        if (keys.length == 0) {
            return false;
        }

        for (int key : keys) {
            if (key == 0) {
                continue;
            }

            // Codes from 100000 up are checked as buttons through MouseHelper with an offset of
            // 100001, so 100001 checks button 0.
            if (key >= 100000) {
                if (!MouseHelper.isButtonDown(key - 100001)) {
                    return false;
                }
            } else {
                if (!WindowUtil.isKeyDown(key)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the keys contained in the keybinding.
     *
     * @return Keys
     */
    public int[] getKeys() {
        // Returns the stored array itself, so writes to it change this binding.
        return keys;
    }
}
