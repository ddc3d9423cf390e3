/*
 * Static helpers for reading mouse state: whether a button is down, the cursor position either raw
 * or scaled to GUI units, and cursor grab. A public wheel offset is cleared at the end of every
 * tick. The handler and window handle come from class_310.method_1551() once, at class load, and
 * every later call reuses them. isButtonDown asks GLFW directly or goes through the handler,
 * depending on whether class_310.method_1551().field_1755 is set at the time of the call.
 */
package net.selvotro.feather;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.lwjgl.glfw.GLFW;

public final class MouseHelper {

    public static final int MOUSE_BUTTON_LEFT = GLFW.GLFW_MOUSE_BUTTON_LEFT;
    public static final int MOUSE_BUTTON_RIGHT = GLFW.GLFW_MOUSE_BUTTON_RIGHT;
    public static final int MOUSE_BUTTON_MIDDLE = GLFW.GLFW_MOUSE_BUTTON_MIDDLE;
    public static final int MOUSE_BUTTON_4 = GLFW.GLFW_MOUSE_BUTTON_4;
    public static final int MOUSE_BUTTON_5 = GLFW.GLFW_MOUSE_BUTTON_5;
    public static final int MOUSE_BUTTON_6 = GLFW.GLFW_MOUSE_BUTTON_6;
    public static final int MOUSE_BUTTON_7 = GLFW.GLFW_MOUSE_BUTTON_7;
    public static final int MOUSE_BUTTON_8 = GLFW.GLFW_MOUSE_BUTTON_8;
    public static final int MOUSE_BUTTON_LAST = GLFW.GLFW_MOUSE_BUTTON_LAST;
    public static final int STATE_RELEASED = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_HELD = 2;

    /**
     * This must stay the first static field: static fields initialize in textual order, and the
     * two fields below read it.
     */
    private static final class_310 client = class_310.method_1551();
    private static final class_312 mouseHandler = MouseHelper.client.field_1729;
    private static final long windowHandle = MouseHelper.client.method_22683().method_4490();

    private MouseHelper() {
        throw new AssertionError();
    }

    static {
        // This runs after the three fields above are set. At the end phase of each tick, any value
        // held in wheelOffset is dropped, so a value only lasts until that tick ends.
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase == TickEvents.Phase.END) {
                if (MouseHelper.wheelOffset != 0) {
                    MouseHelper.wheelOffset = 0;
                }
            }
        });
    }

    public static void onWindowResize(int width, int height) {
    }

    /**
     * A negative index is no button; it becomes one above MOUSE_BUTTON_LAST, which isButtonDown
     * reports as up without asking GLFW.
     */
    public static int normalizeButton(int button) {
        return button < 0 ? MouseHelper.MOUSE_BUTTON_LAST + 1 : button;
    }

    /**
     * Indexes above MOUSE_BUTTON_LAST never reach GLFW. While field_1755 is non-null, every button
     * is read straight from GLFW. Otherwise the first three buttons go through the handler's own
     * methods and the rest still go through GLFW.
     */
    public static boolean isButtonDown(int button) {
        if (button > MouseHelper.MOUSE_BUTTON_LAST) {
            return false;
        }

        if (class_310.method_1551().field_1755 != null) {
            return GLFW.glfwGetMouseButton(MouseHelper.windowHandle, button) != GLFW.GLFW_RELEASE;
        }

        // Constant case labels are allowed here because the button fields are static finals set
        // from GLFW's compile-time constants.
        return switch (button) {
            case MouseHelper.MOUSE_BUTTON_LEFT:
                yield MouseHelper.mouseHandler.method_1608();
            case MouseHelper.MOUSE_BUTTON_RIGHT:
                yield MouseHelper.mouseHandler.method_1609();
            case MouseHelper.MOUSE_BUTTON_MIDDLE:
                yield MouseHelper.mouseHandler.method_35707();
            default:
                yield GLFW.glfwGetMouseButton(MouseHelper.windowHandle, button) != GLFW.GLFW_RELEASE;
        };
    }

    public static double getMouseX() {
        return MouseHelper.mouseHandler.method_1603();
    }

    public static double getMouseY() {
        return MouseHelper.mouseHandler.method_1604();
    }

    /**
     * Converts the raw window X into GUI units by the ratio of scaled width to window width. For a
     * 1920-wide window with a scaled width of 480, a raw X of 800 becomes 800 * 0.25 = 200. The
     * double casts keep the ratio fractional, where integer division would give 0.
     */
    public static double getScaledMouseX() {
        final var client = class_310.method_1551();

        return MouseHelper.getMouseX() * ((double) GameAccessUtil.getScaledWidth(client) / (double) GameAccessUtil.getWindowWidth(client));
    }

    /**
     * Same conversion on the vertical axis, using scaled height over window height.
     */
    public static double getScaledMouseY() {
        final var client = class_310.method_1551();

        return MouseHelper.getMouseY() * ((double) GameAccessUtil.getScaledHeight(client) / (double) GameAccessUtil.getWindowHeight(client));
    }

    public static double getDeltaX() {
        return 0;
    }

    public static double getDeltaY() {
        return 0;
    }

    public static double getWheelX() {
        return 0;
    }

    public static double getWheelY() {
        return 0;
    }

    public static boolean isCursorGrabbed() {
        return MouseHelper.mouseHandler.method_1613();
    }

    public static void setCursorGrabbed(boolean grabbed) {
        if (grabbed) {
            MouseHelper.mouseHandler.method_1612();
        } else {
            MouseHelper.mouseHandler.method_1610();
        }
    }

    /**
     * Public and mutable; the tick listener registered in the static block sets it back to 0 at
     * every tick end.
     */
    public static double wheelOffset;

    /**
     * The cast truncates toward zero, so 2.7 gives 2 and -1.5 gives -1, and partial steps are
     * lost.
     */
    public static int getWheelSteps() {
        return (int) MouseHelper.wheelOffset;
    }

    public static double getWheelOffset() {
        return MouseHelper.wheelOffset;
    }


}
