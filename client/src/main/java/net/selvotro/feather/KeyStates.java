/*
 * Polls keyboard keys and mouse buttons and checks shortcuts that need one exact modifier.
 */
package net.selvotro.feather;

public class KeyStates {

    /**
     * Example: code -100 becomes button index 0 before normalizeButton; non-negative codes go to
     * the keyboard.
     */
    public static boolean isKeyPressed(int code) {
        // negative codes stand for mouse buttons
        return code < 0 ? MouseHelper.isButtonDown(MouseHelper.normalizeButton(code + 100)) : Keyboard.isKeyPressed(code);
    }

    /**
     * With no codes the loop is skipped and the result is true; it stops at the first code not
     * pressed.
     */
    public static boolean areAllPressed(int... code) {
        for (int c : code) {
            if (!isKeyPressed(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The code goes through KeyCodeMappings before polling, so callers pass the common code rather
     * than the keyboard's own.
     */
    public static boolean isKeyHeld(int code) {
        return isKeyPressed(KeyCodeMappings.fromCommonKeyCode(code).getKeyCode());
    }

    public static boolean isCtrlDown() {
        return isKeyHeld(17);
    }

    public static boolean isShiftDown() {
        return isKeyHeld(16);
    }

    public static boolean isAltDown() {
        return isKeyHeld(18);
    }

    /**
     * Each shortcut matches only with Ctrl alone held; Shift or Alt also down rejects it.
     */
    public static boolean isCutShortcut(int keyCode) {
        return keyCode == 88 && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    public static boolean isPasteShortcut(int keyCode) {
        return keyCode == 86 && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    public static boolean isCopyShortcut(int keyCode) {
        return 67 == keyCode && isCtrlDown() && !isShiftDown() && !isAltDown();
    }

    public static boolean isSelectAllShortcut(int keyCode) {
        return keyCode == 65 && isCtrlDown() && !isShiftDown() && !isAltDown();
    }
}
