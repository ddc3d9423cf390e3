/*
 * Adds to class_310 a logger named Mixin_PauseScreenWithoutWorld, created through LoggerFactory2,
 * and a private helper that returns the given class_437 as is, null included.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.LoggerFactory2;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_310.class)
public abstract class MinecraftPauseScreenMixin {

    @Unique
    private static final Logger logger =
            LoggerFactory2.createAllLevelLogger("Mixin_PauseScreenWithoutWorld");

    /**
     * Passes the screen through unchanged.
     */
    @Nullable
    private class_437 filterPauseScreen(@Nullable class_437 screen) {
        return screen;
    }
}
