/*
 * Converts GLFW key codes into a second numbering of virtual key codes through one switch
 * expression, returning 0 for any key without a mapping.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;

final class KeyCodeTranslator {

    /**
     * Throwing here stops the class from being instantiated, even through reflection; it holds
     * only the static translator.
     */
    private KeyCodeTranslator() {
        throw new AssertionError();
    }

    /**
     * Translates a GLFW key code into the matching virtual key code, or 0 when there is none
     */
    static int translateKeyCode(int keyCode) {
        // Each GLFW constant maps to exactly one number. A result of 0 cannot be told apart from
        // an unmapped key, so callers have to treat 0 as no key.
        return switch (keyCode) {
            case GLFW.GLFW_KEY_SPACE -> 32;
            case GLFW.GLFW_KEY_APOSTROPHE -> 222;
            case GLFW.GLFW_KEY_COMMA -> 188;
            case GLFW.GLFW_KEY_MINUS -> 189;
            case GLFW.GLFW_KEY_PERIOD -> 190;
            case GLFW.GLFW_KEY_SLASH -> 191;

            // Digits 0 to 9 map to the consecutive values 48 to 57, so GLFW_KEY_5 gives 53.
            case GLFW.GLFW_KEY_0 -> 48;
            case GLFW.GLFW_KEY_1 -> 49;
            case GLFW.GLFW_KEY_2 -> 50;
            case GLFW.GLFW_KEY_3 -> 51;
            case GLFW.GLFW_KEY_4 -> 52;
            case GLFW.GLFW_KEY_5 -> 53;
            case GLFW.GLFW_KEY_6 -> 54;
            case GLFW.GLFW_KEY_7 -> 55;
            case GLFW.GLFW_KEY_8 -> 56;
            case GLFW.GLFW_KEY_9 -> 57;

            case GLFW.GLFW_KEY_SEMICOLON -> 186;
            case GLFW.GLFW_KEY_EQUAL -> 187;

            // Letters A to Z map to 65 to 90 in order, so GLFW_KEY_M gives 77.
            case GLFW.GLFW_KEY_A -> 65;
            case GLFW.GLFW_KEY_B -> 66;
            case GLFW.GLFW_KEY_C -> 67;
            case GLFW.GLFW_KEY_D -> 68;
            case GLFW.GLFW_KEY_E -> 69;
            case GLFW.GLFW_KEY_F -> 70;
            case GLFW.GLFW_KEY_G -> 71;
            case GLFW.GLFW_KEY_H -> 72;
            case GLFW.GLFW_KEY_I -> 73;
            case GLFW.GLFW_KEY_J -> 74;
            case GLFW.GLFW_KEY_K -> 75;
            case GLFW.GLFW_KEY_L -> 76;
            case GLFW.GLFW_KEY_M -> 77;
            case GLFW.GLFW_KEY_N -> 78;
            case GLFW.GLFW_KEY_O -> 79;
            case GLFW.GLFW_KEY_P -> 80;
            case GLFW.GLFW_KEY_Q -> 81;
            case GLFW.GLFW_KEY_R -> 82;
            case GLFW.GLFW_KEY_S -> 83;
            case GLFW.GLFW_KEY_T -> 84;
            case GLFW.GLFW_KEY_U -> 85;
            case GLFW.GLFW_KEY_V -> 86;
            case GLFW.GLFW_KEY_W -> 87;
            case GLFW.GLFW_KEY_X -> 88;
            case GLFW.GLFW_KEY_Y -> 89;
            case GLFW.GLFW_KEY_Z -> 90;

            case GLFW.GLFW_KEY_LEFT_BRACKET -> 219;
            case GLFW.GLFW_KEY_BACKSLASH -> 220;
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> 221;
            case GLFW.GLFW_KEY_GRAVE_ACCENT -> 192;
            // The two extra non-US keys, WORLD_1 and WORLD_2, get 223 and 226.
            case GLFW.GLFW_KEY_WORLD_1 -> 223;
            case GLFW.GLFW_KEY_WORLD_2 -> 226;

            // The arrow keys are listed in the order right, left, down, up, but their values run
            // left 37, up 38, right 39, down 40.
            case GLFW.GLFW_KEY_ESCAPE -> 27;
            // Main Enter and keypad Enter both give 13, so the result no longer shows which of the
            // two was pressed.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> 13;
            case GLFW.GLFW_KEY_TAB -> 9;
            case GLFW.GLFW_KEY_BACKSPACE -> 8;
            case GLFW.GLFW_KEY_INSERT -> 45;
            case GLFW.GLFW_KEY_DELETE -> 46;
            case GLFW.GLFW_KEY_RIGHT -> 39;
            case GLFW.GLFW_KEY_LEFT -> 37;
            case GLFW.GLFW_KEY_DOWN -> 40;
            case GLFW.GLFW_KEY_UP -> 38;
            case GLFW.GLFW_KEY_PAGE_UP -> 33;
            case GLFW.GLFW_KEY_PAGE_DOWN -> 34;
            case GLFW.GLFW_KEY_HOME -> 36;
            case GLFW.GLFW_KEY_END -> 35;
            case GLFW.GLFW_KEY_CAPS_LOCK -> 20;
            case GLFW.GLFW_KEY_SCROLL_LOCK -> 145;
            case GLFW.GLFW_KEY_NUM_LOCK -> 144;
            case GLFW.GLFW_KEY_PAUSE -> 19;

            // F1 to F24 run consecutively from 112 to 135, so F13 gives 124.
            case GLFW.GLFW_KEY_F1 -> 112;
            case GLFW.GLFW_KEY_F2 -> 113;
            case GLFW.GLFW_KEY_F3 -> 114;
            case GLFW.GLFW_KEY_F4 -> 115;
            case GLFW.GLFW_KEY_F5 -> 116;
            case GLFW.GLFW_KEY_F6 -> 117;
            case GLFW.GLFW_KEY_F7 -> 118;
            case GLFW.GLFW_KEY_F8 -> 119;
            case GLFW.GLFW_KEY_F9 -> 120;
            case GLFW.GLFW_KEY_F10 -> 121;
            case GLFW.GLFW_KEY_F11 -> 122;
            case GLFW.GLFW_KEY_F12 -> 123;
            case GLFW.GLFW_KEY_F13 -> 124;
            case GLFW.GLFW_KEY_F14 -> 125;
            case GLFW.GLFW_KEY_F15 -> 126;
            case GLFW.GLFW_KEY_F16 -> 127;
            case GLFW.GLFW_KEY_F17 -> 128;
            case GLFW.GLFW_KEY_F18 -> 129;
            case GLFW.GLFW_KEY_F19 -> 130;
            case GLFW.GLFW_KEY_F20 -> 131;
            case GLFW.GLFW_KEY_F21 -> 132;
            case GLFW.GLFW_KEY_F22 -> 133;
            case GLFW.GLFW_KEY_F23 -> 134;
            case GLFW.GLFW_KEY_F24 -> 135;

            // Keypad digits use their own range of 96 to 105, separate from the top-row digits.
            // KP_3 gives 99 while 3 gives 51.
            case GLFW.GLFW_KEY_KP_0 -> 96;
            case GLFW.GLFW_KEY_KP_1 -> 97;
            case GLFW.GLFW_KEY_KP_2 -> 98;
            case GLFW.GLFW_KEY_KP_3 -> 99;
            case GLFW.GLFW_KEY_KP_4 -> 100;
            case GLFW.GLFW_KEY_KP_5 -> 101;
            case GLFW.GLFW_KEY_KP_6 -> 102;
            case GLFW.GLFW_KEY_KP_7 -> 103;
            case GLFW.GLFW_KEY_KP_8 -> 104;
            case GLFW.GLFW_KEY_KP_9 -> 105;
            // The keypad operators do not ascend in listing order: multiply 106, add 107, subtract
            // 109, decimal 110, divide 111.
            case GLFW.GLFW_KEY_KP_DECIMAL -> 110;
            case GLFW.GLFW_KEY_KP_DIVIDE -> 111;
            case GLFW.GLFW_KEY_KP_MULTIPLY -> 106;
            case GLFW.GLFW_KEY_KP_SUBTRACT -> 109;
            case GLFW.GLFW_KEY_KP_ADD -> 107;

            // Left and right shift, control and alt keep separate values, with the right key one
            // above the left (160/161, 162/163, 164/165). The super keys give 91 and 92.
            case GLFW.GLFW_KEY_LEFT_SHIFT -> 160;
            case GLFW.GLFW_KEY_LEFT_CONTROL -> 162;
            case GLFW.GLFW_KEY_LEFT_ALT -> 164;
            case GLFW.GLFW_KEY_LEFT_SUPER -> 91;
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> 161;
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> 163;
            case GLFW.GLFW_KEY_RIGHT_ALT -> 165;
            case GLFW.GLFW_KEY_RIGHT_SUPER -> 92;
            case GLFW.GLFW_KEY_MENU -> 93;
            // Any key not listed, such as print screen, keypad equal or GLFW_KEY_UNKNOWN, returns
            // 0.
            default -> 0;
        };
    }

}
