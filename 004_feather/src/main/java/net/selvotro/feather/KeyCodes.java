/*
 * Static table that pairs GLFW key codes with stored key codes, plus a lookup that turns a pair's
 * first code into a display name. Two sentinel pairs come first: all zeros for no key, and 100000
 * for an unknown key. Codes from 100001 up map to themselves and are named from a class_3675 table
 * by index; other codes are named by GLFW, with a second class_3675 table as the fallback.
 */
package net.selvotro.feather;

import net.minecraft.class_3675;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

class KeyCodes {
    /**
     * Sentinel for an unbound key; both codes are 0, and getKeyName names it "Unknown".
     */
    @NotNull
    public static final Dimensions2 NO_KEY = new Dimensions2(0, 0);
    /**
     * Sentinel with both codes set to 100000, just below the pass-through range that starts at
     * 100001; getKeyName also names it "Unknown".
     */
    @NotNull
    public static final Dimensions2 UNKNOWN_KEY = new Dimensions2(100000, 100000);

    // Pairs of GLFW key code and stored key code
    public static final Dimensions2[] KEY_CODES =
        {
            NO_KEY,
            UNKNOWN_KEY,
            new Dimensions2(GLFW.GLFW_KEY_0, 48),
            new Dimensions2(GLFW.GLFW_KEY_1, 49),
            new Dimensions2(GLFW.GLFW_KEY_2, 50),
            new Dimensions2(GLFW.GLFW_KEY_3, 51),
            new Dimensions2(GLFW.GLFW_KEY_4, 52),
            new Dimensions2(GLFW.GLFW_KEY_5, 53),
            new Dimensions2(GLFW.GLFW_KEY_6, 54),
            new Dimensions2(GLFW.GLFW_KEY_7, 55),
            new Dimensions2(GLFW.GLFW_KEY_8, 56),
            new Dimensions2(GLFW.GLFW_KEY_9, 57),
            new Dimensions2(GLFW.GLFW_KEY_A, 65),
            new Dimensions2(GLFW.GLFW_KEY_B, 66),
            new Dimensions2(GLFW.GLFW_KEY_C, 67),
            new Dimensions2(GLFW.GLFW_KEY_D, 68),
            new Dimensions2(GLFW.GLFW_KEY_E, 69),
            new Dimensions2(GLFW.GLFW_KEY_F, 70),
            new Dimensions2(GLFW.GLFW_KEY_G, 71),
            new Dimensions2(GLFW.GLFW_KEY_H, 72),
            new Dimensions2(GLFW.GLFW_KEY_I, 73),
            new Dimensions2(GLFW.GLFW_KEY_J, 74),
            new Dimensions2(GLFW.GLFW_KEY_K, 75),
            new Dimensions2(GLFW.GLFW_KEY_L, 76),
            new Dimensions2(GLFW.GLFW_KEY_M, 77),
            new Dimensions2(GLFW.GLFW_KEY_N, 78),
            new Dimensions2(GLFW.GLFW_KEY_O, 79),
            new Dimensions2(GLFW.GLFW_KEY_P, 80),
            new Dimensions2(GLFW.GLFW_KEY_Q, 81),
            new Dimensions2(GLFW.GLFW_KEY_R, 82),
            new Dimensions2(GLFW.GLFW_KEY_S, 83),
            new Dimensions2(GLFW.GLFW_KEY_T, 84),
            new Dimensions2(GLFW.GLFW_KEY_U, 85),
            new Dimensions2(GLFW.GLFW_KEY_V, 86),
            new Dimensions2(GLFW.GLFW_KEY_W, 87),
            new Dimensions2(GLFW.GLFW_KEY_X, 88),
            new Dimensions2(GLFW.GLFW_KEY_Y, 89),
            new Dimensions2(GLFW.GLFW_KEY_Z, 90),
            new Dimensions2(GLFW.GLFW_KEY_F1, 112),
            new Dimensions2(GLFW.GLFW_KEY_F2, 113),
            new Dimensions2(GLFW.GLFW_KEY_F3, 114),
            new Dimensions2(GLFW.GLFW_KEY_F4, 115),
            new Dimensions2(GLFW.GLFW_KEY_F5, 116),
            new Dimensions2(GLFW.GLFW_KEY_F6, 117),
            new Dimensions2(GLFW.GLFW_KEY_F7, 118),
            new Dimensions2(GLFW.GLFW_KEY_F8, 119),
            new Dimensions2(GLFW.GLFW_KEY_F9, 120),
            new Dimensions2(GLFW.GLFW_KEY_F10, 121),
            new Dimensions2(GLFW.GLFW_KEY_F11, 122),
            new Dimensions2(GLFW.GLFW_KEY_F12, 123),
            new Dimensions2(GLFW.GLFW_KEY_F13, 61440),
            new Dimensions2(GLFW.GLFW_KEY_F14, 61441),
            new Dimensions2(GLFW.GLFW_KEY_F15, 61442),
            new Dimensions2(GLFW.GLFW_KEY_F16, 61443),
            new Dimensions2(GLFW.GLFW_KEY_F17, 61444),
            new Dimensions2(GLFW.GLFW_KEY_F18, 61445),
            new Dimensions2(GLFW.GLFW_KEY_F19, 61446),
            new Dimensions2(GLFW.GLFW_KEY_F20, 61447),
            new Dimensions2(GLFW.GLFW_KEY_F21, 61448),
            new Dimensions2(GLFW.GLFW_KEY_F22, 61449),
            new Dimensions2(GLFW.GLFW_KEY_F23, 61450),
            new Dimensions2(GLFW.GLFW_KEY_F24, 61451),
            new Dimensions2(GLFW.GLFW_KEY_F25, 71452),
            new Dimensions2(GLFW.GLFW_KEY_NUM_LOCK, 144),
            new Dimensions2(GLFW.GLFW_KEY_KP_0, 96),
            new Dimensions2(GLFW.GLFW_KEY_KP_1, 97),
            new Dimensions2(GLFW.GLFW_KEY_KP_2, 98),
            new Dimensions2(GLFW.GLFW_KEY_KP_3, 99),
            new Dimensions2(GLFW.GLFW_KEY_KP_4, 100),
            new Dimensions2(GLFW.GLFW_KEY_KP_5, 101),
            new Dimensions2(GLFW.GLFW_KEY_KP_6, 102),
            new Dimensions2(GLFW.GLFW_KEY_KP_7, 103),
            new Dimensions2(GLFW.GLFW_KEY_KP_8, 104),
            new Dimensions2(GLFW.GLFW_KEY_KP_9, 105),
            new Dimensions2(GLFW.GLFW_KEY_KP_ADD, 107),
            new Dimensions2(GLFW.GLFW_KEY_KP_DECIMAL, 110),
            new Dimensions2(GLFW.GLFW_KEY_KP_ENTER, 10010),
            new Dimensions2(GLFW.GLFW_KEY_KP_EQUAL, 10061),
            new Dimensions2(GLFW.GLFW_KEY_KP_MULTIPLY, 106),
            new Dimensions2(GLFW.GLFW_KEY_KP_DIVIDE, 111),
            new Dimensions2(GLFW.GLFW_KEY_KP_SUBTRACT, 109),
            new Dimensions2(GLFW.GLFW_KEY_DOWN, 40),
            new Dimensions2(GLFW.GLFW_KEY_LEFT, 37),
            new Dimensions2(GLFW.GLFW_KEY_RIGHT, 39),
            new Dimensions2(GLFW.GLFW_KEY_UP, 38),
            new Dimensions2(GLFW.GLFW_KEY_APOSTROPHE, 222),
            new Dimensions2(GLFW.GLFW_KEY_BACKSLASH, 92),
            new Dimensions2(GLFW.GLFW_KEY_COMMA, 44),
            new Dimensions2(GLFW.GLFW_KEY_EQUAL, 61),
            new Dimensions2(GLFW.GLFW_KEY_GRAVE_ACCENT, 192),
            new Dimensions2(GLFW.GLFW_KEY_LEFT_BRACKET, 91),
            new Dimensions2(GLFW.GLFW_KEY_MINUS, 45),
            new Dimensions2(GLFW.GLFW_KEY_PERIOD, 46),
            new Dimensions2(GLFW.GLFW_KEY_RIGHT_BRACKET, 93),
            new Dimensions2(GLFW.GLFW_KEY_SEMICOLON, 59),
            new Dimensions2(GLFW.GLFW_KEY_SLASH, 47),
            new Dimensions2(GLFW.GLFW_KEY_SPACE, 32),
            new Dimensions2(GLFW.GLFW_KEY_TAB, 9),
            new Dimensions2(GLFW.GLFW_KEY_LEFT_ALT, 18),
            new Dimensions2(GLFW.GLFW_KEY_LEFT_CONTROL, 17),
            new Dimensions2(GLFW.GLFW_KEY_LEFT_SHIFT, 16),
            new Dimensions2(GLFW.GLFW_KEY_LEFT_SUPER, 524),
            new Dimensions2(GLFW.GLFW_KEY_RIGHT_ALT, 10018),
            new Dimensions2(GLFW.GLFW_KEY_RIGHT_CONTROL, 10017),
            new Dimensions2(GLFW.GLFW_KEY_RIGHT_SHIFT, 10016),
            new Dimensions2(GLFW.GLFW_KEY_RIGHT_SUPER, 10524),
            new Dimensions2(GLFW.GLFW_KEY_ENTER, 10),
            new Dimensions2(GLFW.GLFW_KEY_ESCAPE, 27),
            new Dimensions2(GLFW.GLFW_KEY_BACKSPACE, 8),
            new Dimensions2(GLFW.GLFW_KEY_DELETE, 127),
            new Dimensions2(GLFW.GLFW_KEY_END, 35),
            new Dimensions2(GLFW.GLFW_KEY_HOME, 36),
            new Dimensions2(GLFW.GLFW_KEY_INSERT, 155),
            new Dimensions2(GLFW.GLFW_KEY_PAGE_DOWN, 34),
            new Dimensions2(GLFW.GLFW_KEY_PAGE_UP, 33),
            new Dimensions2(GLFW.GLFW_KEY_CAPS_LOCK, 20),
            new Dimensions2(GLFW.GLFW_KEY_PAUSE, 19),
            new Dimensions2(GLFW.GLFW_KEY_SCROLL_LOCK, 145),
            new Dimensions2(GLFW.GLFW_KEY_MENU, 525),
            new Dimensions2(GLFW.GLFW_KEY_PRINT_SCREEN, 154),
            new Dimensions2(GLFW.GLFW_KEY_WORLD_1, 10001),
            new Dimensions2(GLFW.GLFW_KEY_WORLD_2, 10002),
            new Dimensions2(100001, 100001),
            new Dimensions2(100002, 100002),
            new Dimensions2(100003, 100003),
            new Dimensions2(100004, 100004),
            new Dimensions2(100005, 100005),
            new Dimensions2(100006, 100006),
            new Dimensions2(100007, 100007),
            new Dimensions2(100008, 100008)
        }
    /**
     * For digits and letters the two columns hold the same number, since GLFW uses 48–57 and 65–90
     * for them. No two pairs in the table share a stored code.
     */
    ;

    /**
     * Uses only the pair's first code; the second value is never read. Examples: 0 or 100000 give
     * "Unknown"; 100003 gives index 2 of field_1672; GLFW_KEY_A gives GLFW's layout name;
     * GLFW_KEY_F1 gets null from GLFW and falls through to field_1668.
     */
    @NotNull
    public static String getKeyName(@NotNull Dimensions2 key) {
        final int keyCode = key.getWidth();

        switch (keyCode) {
            case 0:
            case 100000:
                return "Unknown";
            default:
                // Codes from 100001 up skip GLFW; subtracting 100001 turns the first of them into
                // index 0.
                if (keyCode >= 100000) {
                    return class_3675.class_307.field_1672.method_1447(keyCode - 100001).method_27445().getString();
                }

                // GLFW reads the scancode only for GLFW_KEY_UNKNOWN, so -1 has no effect here;
                // printable keys get a layout-dependent name and other keys get null.
                final String str = GLFW.glfwGetKeyName(keyCode, -1);
                if (str != null) {
                    return str;
                }

                // Non-printable keys such as the function and arrow keys are named from
                // field_1668, using the raw code.
                return class_3675.class_307.field_1668.method_1447(keyCode).method_27445().getString();
        }
    }
}
