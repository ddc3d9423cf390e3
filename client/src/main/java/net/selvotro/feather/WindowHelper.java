/*
 * Gives static read access to the game window's sizes, position and scale factor, plus sizes
 * multiplied by the UI quality scale taken from a lazily looked-up CoreModule.
 */
package net.selvotro.feather;

import net.minecraft.class_1041;
import net.minecraft.class_310;

public final class WindowHelper {
    private WindowHelper() {
        throw new AssertionError();
    }

    private static final class_310 client = class_310.method_1551();

    private static final ValueHolder<CoreModule> scaleService = ModuleRegistry2.lazy(CoreModule.class);
    private static final ValueHolder<UiScalingModule> contextService = ModuleRegistry2.lazy(UiScalingModule.class);

    /**
     * The window is fetched once when the class initializes, so every getter reads that same
     * object afterwards.
     */
    private static final class_1041 window = client.method_22683();

    public static int getFramebufferWidth() {
        return window.method_4480();
    }

    public static int getFramebufferHeight() {
        return window.method_4507();
    }

    public static int getWidth() {
        return window.method_4489();
    }

    public static int getHeight() {
        return window.method_4506();
    }

    public static int getX() {
        return window.method_4486();
    }

    public static int getY() {
        return window.method_4502();
    }

    public static double getScaleFactor() {
        return window.method_4495();
    }

    public static float getGuiScale() {
        final CoreModule config = scaleService.getValue();

        // Without a CoreModule the scale is 1.0F, so scaled sizes equal raw sizes.
        return config != null ? config.getConfig().uiQuality.getScale() : 1.0F;

    }

    /**
     * The product is cast to int, which drops the fraction: a width of 1001 with a scale of 0.5
     * gives 500.5, returned as 500.
     */
    public static int getScaledWidth() {
        return (int) (getWidth() * getGuiScale());
    }

    public static int getScaledHeight() {
        return (int) (getHeight() * getGuiScale());
    }
}
