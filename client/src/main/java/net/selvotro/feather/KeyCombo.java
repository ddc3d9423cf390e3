/*
 * Holds a key combination as a sorted array of native key codes, which the factories convert from
 * common codes. It can name the combination or test whether the whole combination is currently
 * held down.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.StringJoiner;

import org.jetbrains.annotations.NotNull;

public class KeyCombo {

  @SerializedName("keys")
  private final int[] keys;

  public static KeyCombo ofKey(int key) {
    return new KeyCombo(new int[]{KeyCodeMappings.fromCommonKeyCode(key).getKeyCode()});
  }

  public static KeyCombo ofKeys(int... keys) {
    int[] nativeKeys = new int[keys.length];
    for (int ind = 0; ind < keys.length; ind++) {
      nativeKeys[ind] = KeyCodeMappings.fromCommonKeyCode(keys[ind]).getKeyCode();
    }
    return new KeyCombo(nativeKeys);
  }

  public KeyCombo(int[] keys) {
    // Sorting with KeyOrderComparator makes the stored order independent of the order the keys
    // were given in.
    this.keys = Arrays.stream(keys)
        .boxed()
        .sorted(new KeyOrderComparator())
        .mapToInt(i -> (Integer) i)
        .toArray();
  }

  @NotNull
  public String getName() {
    StringJoiner joiner = new StringJoiner(" + ");
    for (int key : keys) {
      joiner.add(KeyCodeMappings.fromKeyCode(key).getName());
    }
    return joiner.toString();
  }

  /**
   * Returns true only when at least one key other than NONE or UNBOUND exists and every such key
   * is down. An empty array, or one holding only NONE and UNBOUND, gives false.
   */
  public boolean isBindable() {
    if (keys.length == 0) {
      return false;
    }
    boolean anyKnown = false;
    for (int key : keys) {
      if (key == KeyNames.NONE.getKeyCode() || key == KeyNames.UNBOUND.getKeyCode()) {
        continue;
      }
      anyKnown = true;
      // Codes of 100000 or more are checked as mouse buttons after subtracting 100001; smaller
      // codes are checked on the keyboard.
      if (key >= 100000) {
        if (!MouseHelper.isButtonDown(MouseHelper.normalizeButton(key - 100001))) {
          return false;
        }
      } else if (!Keyboard.isKeyPressed(key)) {
        return false;
      }
    }
    return anyKnown;
  }

  public int[] getKeys() {
    return keys;
  }
}
