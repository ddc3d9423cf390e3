package net.selvotro.feather;

/** Shared GLFW-compatible keyboard, mouse, and action codes used by Feather input APIs. */
public final class InputCodes {
    /** GLFW key-state value for release. */
    public static final int ACTION_RELEASE = 0;
    /** GLFW key-state value for repeated press. */
    public static final int ACTION_REPEAT = 2;
    /** GLFW key-state value for press. */
    public static final int ACTION_PRESS = 1;
    /** Primary mouse button. */
    public static final int MOUSE_LEFT = 0;
    /** Secondary mouse button. */
    public static final int MOUSE_RIGHT = 1;
    /** Middle mouse button. */
    public static final int MOUSE_MIDDLE = 2;
    /**
     * These values equal the GLFW key codes, so raw GLFW events compare against them directly.
     * Keypad enter has its own code, so code that accepts enter should check both KEY_ENTER and
     * KEY_KP_ENTER.
     */
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_KP_ENTER = 335;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_SPACE = 32;
    public static final int KEY_UP = 265;
    public static final int KEY_DOWN = 264;
    public static final int KEY_LEFT = 263;
    public static final int KEY_RIGHT = 262;
    /** GLFW key code. */
    public static final int KEY_A = 65;
    /** GLFW key code. */
    public static final int KEY_D = 68;
    /** GLFW key code. */
    public static final int KEY_R = 82;
    /** GLFW key code. */
    public static final int KEY_S = 83;
    /** GLFW key code. */
    public static final int KEY_W = 87;
    /**
     * The left and right modifiers have separate codes, so a check for "shift held" has to test
     * both.
     */
    public static final int KEY_LEFT_SHIFT = 340;
    public static final int KEY_RIGHT_SHIFT = 344;
    public static final int KEY_LEFT_CONTROL = 341;
    public static final int KEY_RIGHT_CONTROL = 345;
    /**
     * The keypad digits 1 to 9 are contiguous, so digit n maps to KEY_KP_1 + n - 1; for example, 5
     * gives 325.
     */
    public static final int KEY_KP_1 = 321;
    public static final int KEY_KP_2 = 322;
    public static final int KEY_KP_3 = 323;
    public static final int KEY_KP_4 = 324;
    public static final int KEY_KP_5 = 325;
    public static final int KEY_KP_6 = 326;
    public static final int KEY_KP_7 = 327;
    public static final int KEY_KP_8 = 328;
    public static final int KEY_KP_9 = 329;
    public static final int KEY_KP_ADD = 334;
    public static final int KEY_F5 = 294;
    public static final int KEY_KP_SUBTRACT = 333;

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private InputCodes() {
        throw new AssertionError();
    }
}
