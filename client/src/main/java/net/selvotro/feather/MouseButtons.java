package net.selvotro.feather;

/**
 * The mouse buttons held according to the raw input messages dispatched by RawInputHandler, as a
 * bit mask (1 left, 2 right, 4 middle).
 */
public final class MouseButtons {

    private static volatile int pressed;

    private MouseButtons() {
    }

    public static synchronized void press(int button) {
        pressed |= button;
    }

    public static synchronized void release(int button) {
        pressed &= ~button;
    }
}
