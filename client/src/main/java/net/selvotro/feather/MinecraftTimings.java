package net.selvotro.feather;

import net.minecraft.class_310;

/**
 * Provides access to Minecraft's frame timing values.
 */
public class MinecraftTimings {
    /**
     * The client reference is captured once when the class loads and reused by every call.
     */
    private static final class_310 client = class_310.method_1551();

    /**
     * Returns the partial ticks of the current frame.
     *
     * @return partial ticks
     */
    public static float getPartialTicks() {
        return client.method_61966().method_60637(true);
    }

    /**
     * Returns the tick delta of the current frame.
     *
     * @return tick delta value
     */
    public static float getTickDelta() {
        return client.method_61966().method_60638();
    }
}
