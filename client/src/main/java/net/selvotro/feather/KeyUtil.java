package net.selvotro.feather;

public class KeyUtil {

    /**
     * Checks if a keyboard or mouse key is pressed. Negative codes are mouse buttons shifted down by 100.
     * @param key The key code to check.
     * @return Whether it's pressed.
     */
    public static boolean isKeyPressed(int key) {
        // Negative codes map to mouse buttons by adding 100: -100 is button 0, -99 is button 1.
        if (key < 0) {
            return MouseHelper.isButtonDown(key + 100);
        }

        return WindowUtil.isKeyDown(key);
    }

    /**
     * True for an empty argument list; stops at the first key not pressed.
     */
    public static boolean areAllKeysPressed(int... keys) {
        for (int key : keys) {
            if (!KeyUtil.isKeyPressed(key)) {
                return false;
            }
        }

        return true;
    }
}
