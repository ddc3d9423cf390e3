package net.selvotro.feather;

import net.minecraft.class_3675;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps the key table and resolves display names. Codes above 100000 are mouse buttons, and 0 and
 * 100000 are sentinels.
 */
class KeyNames {

    /**
     * Code 0. getKeyName shows it as "Unknown".
     */
    @NotNull
    public static final IntPair UNKNOWN_KEY = new IntPair(0, 0);
    /**
     * Code 100000 marks no binding. It is also the base of the mouse codes, so mouse button n is
     * 100000 + n.
     */
    @NotNull
    public static final IntPair UNBOUND_KEY = new IntPair(100000, 100000);

    /**
     * The two sentinels come first, then keyboard keys, then mouse buttons 1 to 8. Each pair holds
     * two codes; for digits and letters the two are equal.
     */
    public static final IntPair[] KEY_TABLE = {
            UNKNOWN_KEY,
            UNBOUND_KEY,
            new IntPair(48, 48), // 0 = 48
            new IntPair(49, 49), // 1 = 49
            new IntPair(50, 50), // 2 = 50
            new IntPair(51, 51), // 3 = 51
            new IntPair(52, 52), // 4 = 52
            new IntPair(53, 53), // 5 = 53
            new IntPair(54, 54), // 6 = 54
            new IntPair(55, 55), // 7 = 55
            new IntPair(56, 56), // 8 = 56
            new IntPair(57, 57), // 9 = 57
            new IntPair(65, 65), // A = 65
            new IntPair(66, 66), // B = 66
            new IntPair(67, 67), // C = 67
            new IntPair(68, 68), // D = 68
            new IntPair(69, 69), // E = 69
            new IntPair(70, 70), // F = 70
            new IntPair(71, 71), // G = 71
            new IntPair(72, 72), // H = 72
            new IntPair(73, 73), // I = 73
            new IntPair(74, 74), // J = 74
            new IntPair(75, 75), // K = 75
            new IntPair(76, 76), // L = 76
            new IntPair(77, 77), // M = 77
            new IntPair(78, 78), // N = 78
            new IntPair(79, 79), // O = 79
            new IntPair(80, 80), // P = 80
            new IntPair(81, 81), // Q = 81
            new IntPair(82, 82), // R = 82
            new IntPair(83, 83), // S = 83
            new IntPair(84, 84), // T = 84
            new IntPair(85, 85), // U = 85
            new IntPair(86, 86), // V = 86
            new IntPair(87, 87), // W = 87
            new IntPair(88, 88), // X = 88
            new IntPair(89, 89), // Y = 89
            new IntPair(90, 90), // Z = 90
            new IntPair(290, 112), // F1 = 290
            new IntPair(291, 113), // F2 = 291
            new IntPair(292, 114), // F3 = 292
            new IntPair(293, 115), // F4 = 293
            new IntPair(294, 116), // F5 = 294
            new IntPair(295, 117), // F6 = 295
            new IntPair(296, 118), // F7 = 296
            new IntPair(297, 119), // F8 = 297
            new IntPair(298, 120), // F9 = 298
            new IntPair(299, 121), // F10 = 299
            new IntPair(300, 122), // F11 = 300
            new IntPair(301, 123), // F12 = 301
            new IntPair(302, 61440), // F13 not on standard keyboards
            new IntPair(303, 61441), // F14 not on standard keyboards
            new IntPair(304, 61442), // F15 not on standard keyboards
            new IntPair(305, 61443), // F16 not on standard keyboards
            new IntPair(306, 61444), // F17 not on standard keyboards
            new IntPair(307, 61445), // F18 not on standard keyboards
            new IntPair(308, 61446), // F19 not on standard keyboards
            new IntPair(309, 61447), // F20 not on standard keyboards
            new IntPair(310, 61448), // F21 not on standard keyboards
            new IntPair(311, 61449), // F22 not on standard keyboards
            new IntPair(312, 61450), // F23 not on standard keyboards
            new IntPair(313, 61451), // F24 not on standard keyboards
            new IntPair(314, 61452), // F25 not on standard keyboards
            new IntPair(282, 144), // NUMLOCK = 282
            new IntPair(320, 96), // NUMPAD0 = 320
            new IntPair(321, 97), // NUMPAD1 = 321
            new IntPair(322, 98), // NUMPAD2 = 322
            new IntPair(323, 99), // NUMPAD3 = 323
            new IntPair(324, 100), // NUMPAD4 = 324
            new IntPair(325, 101), // NUMPAD5 = 325
            new IntPair(326, 102), // NUMPAD6 = 326
            new IntPair(327, 103), // NUMPAD7 = 327
            new IntPair(328, 104), // NUMPAD8 = 328
            new IntPair(329, 105), // NUMPAD9 = 329
            new IntPair(334, 107), // ADD = 334
            new IntPair(330, 110), // DECIMAL = 330
            new IntPair(335, 10010), // NUMPAD ENTER = 335
            new IntPair(336, 10061), // NUMPAD EQUALS = 336
            new IntPair(332, 106), // MULTIPLY = 332
            new IntPair(331, 111), // DIVIDE = 331
            new IntPair(333, 109), // SUBTRACT = 333
            new IntPair(264, 40), // DOWN = 264
            new IntPair(263, 37), // LEFT = 263
            new IntPair(262, 39), // RIGHT = 262
            new IntPair(265, 38), // UP = 265
            new IntPair(39, 222), // APOSTROPHE = 39
            new IntPair(92, 92), // BACKSLASH = 92
            new IntPair(44, 44), // COMMA = 44
            new IntPair(61, 61), // EQUALS = 61
            new IntPair(96, 192), // GRAVE_ACCENT = 96
            new IntPair(91, 91), // LEFT_BRACKET = 91
            new IntPair(45, 45), // MINUS = 45
            new IntPair(46, 46), // PERIOD = 46
            new IntPair(93, 93), // RIGHT_BRACKET = 93
            new IntPair(59, 59), // SEMICOLON = 59
            new IntPair(47, 47), // SLASH = 47
            new IntPair(32, 32), // SPACE = 32
            new IntPair(258, 9), // TAB = 258
            new IntPair(342, 18), // LALT = 342
            new IntPair(341, 17), // LCONTROL = 341
            new IntPair(340, 16), // LSHIFT = 340
            new IntPair(343, 524), // LSUPER
            new IntPair(346, 10018), // RALT
            new IntPair(345, 10017), // RCONTROL
            new IntPair(344, 10016), // RSHIFT
            new IntPair(347, 10524), // RSUPER
            new IntPair(257, 10), // ENTER = 257
            new IntPair(256, 27), // ESCAPE = 256
            new IntPair(259, 8), // BACKSPACE = 259
            new IntPair(261, 127), // DELETE = 261
            new IntPair(269, 35), // END = 269
            new IntPair(268, 36), // HOME = 268
            new IntPair(260, 155), // INSERT
            new IntPair(267, 34), // PAGE_DOWN
            new IntPair(266, 33), // PAGE_UP
            new IntPair(280, 20), // CAPSLOCK = 280
            new IntPair(284, 19), // PAUSE = 284
            new IntPair(281, 145), // SCROLL_LOCK = 281
            new IntPair(348, 525), // MENU = 348
            new IntPair(283, 154), // PRINT_SCREEN = 283
            new IntPair(161, 10001), // NONUS_BACKSLASH = 161
            new IntPair(162, 10002), // WORLD
            new IntPair(100001, 100001), // mouse 1
            new IntPair(100002, 100002), // mouse 2
            new IntPair(100003, 100003), // mouse 3
            new IntPair(100004, 100004), // mouse 4
            new IntPair(100005, 100005), // mouse 5
            new IntPair(100006, 100006), // mouse 6
            new IntPair(100007, 100007), // mouse 7
            new IntPair(100008, 100008) // mouse 8
    };

    @NotNull
    public static String getKeyName(@NotNull IntPair key) {
        int code = key.getWidth();
        // Both sentinels show as "Unknown" and are never looked up.
        if (code == 0 || code == 100000) {
            return "Unknown";
        } else if (code >= 100000) {
            // Mouse codes start at 100001, so subtracting 100001 gives 0 for mouse 1 and 7 for
            // mouse 8.
            return class_3675.class_307.field_1672.method_1447(code - 100001).method_27445().getString();
        } else {
            // GLFW returns a layout-dependent name for printable keys and null for others, such as
            // F1 or ESCAPE. Those fall back to the game's keyboard-key name. Negative codes also
            // take this path.
            String possibleName = GLFW.glfwGetKeyName(code, -1);
            return possibleName != null ? possibleName : class_3675.class_307.field_1668.method_1447(code).method_27445().getString();
        }
    }
}
