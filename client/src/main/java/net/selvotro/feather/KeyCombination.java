/*
 * Key combination stored as an int array sorted by PriorityComparator and serialized by Gson under
 * "keys". The factories map each code through KeyCodeMappings.fromCommonKeyCode before storing it.
 * getName joins the mapped names with " + ". isValid checks every key against the live keyboard
 * and mouse state.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class KeyCombination {

    @SerializedName("keys")
    private final int[] keys;

    public static KeyCombination ofKey(final int key) {
        return new KeyCombination(new int[]{
            // Convert alt key to common key
            KeyCodeMappings.fromCommonKeyCode(key).getKeyCode()
        });
    }

    public static KeyCombination ofKeys(final int... keys) {
        final int[] keysArray = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Convert alt key to common key
            keysArray[i] = KeyCodeMappings.fromCommonKeyCode(keys[i]).getKeyCode();
        }
        return new KeyCombination(
            keysArray
        );
    }

    public KeyCombination(final int[] keys) {
        // Because of the sort, the same keys given in any order yield the same array. The caller's
        // array is copied, not kept.
        this.keys = Arrays.stream(keys)
            .boxed()
            .sorted(new PriorityComparator())
            .mapToInt(Integer::intValue)
            .toArray();
    }

    @NotNull
    public String getName() {
        final StringJoiner stringJoiner = new StringJoiner(" + ");
        for (final int key : keys) {
            stringJoiner.add(KeyCodeMappings.fromKeyCode(key).getName());
        }
        return stringJoiner.toString();
    }

    public boolean isValid() {
        // An empty combination is never valid. Zero entries are skipped, so a combination of only
        // zeros counts as held.
        if (keys.length == 0) {
            return false;
        }
        for (final int key : keys) {
            // Codes from 100000 on stand for mouse buttons.
            if (key != 0) {
                if (key >= 100_000) {
                    // Mouse codes are shifted down by 100001, so code 100001 checks button 0 and
                    // 100002 checks button 1.
                    if (!MouseHelper.isButtonDown(key - 100_001)) {
                        return false;
                    }
                } else if (!WindowUtil.isKeyDown(key)) {
                    return false;
                }
            }
        }
        return true;
    }

    public int[] getKeys() {
        return keys;
    }
}
