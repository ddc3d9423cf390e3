/*
 * Wraps the method_70856 draw call in method_2486. The call passes through unchanged unless the
 * current screen is a class_465, InventoryModule exists and is enabled, its open/close animation
 * setting is on, and InventoryAnimationHandler reports the animation as not fully open. Otherwise
 * the scale may shrink with progress and both corners are mapped through the current pose. The
 * draw is skipped if the mapped area has zero width or height.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.InventoryAnimationHandler;
import net.selvotro.feather.InventoryModule;
import net.selvotro.feather.MinecraftHelper;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10017;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;

import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_490.class)
public class InventoryPreviewMixin {

    /**
     * Resolved once when the class loads. Its get() may still return null, which the draw path
     * checks for.
     */
    @Unique
    private static final Provider<InventoryModule> inventoryProvider = GuiceServices.getProvider(InventoryModule.class);

    @WrapOperation(method = "method_2486", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_70856(Lnet/minecraft/class_10017;FLorg/joml/Vector3f;Lorg/joml/Quaternionf;Lorg/joml/Quaternionf;IIII)V"))
    private static void wrapDrawCall(class_332 guiGraphics, class_10017 state, float scale, Vector3f translation, Quaternionf rotation, Quaternionf overrideCameraAngle, int x0, int y0, int x1, int y1, Operation<Void> original) {
        class_437 screen = MinecraftHelper.getCurrentScreen();
        if (!(screen instanceof class_465)) {
            original.call(guiGraphics, state, scale, translation, rotation, overrideCameraAngle, x0, y0, x1, y1);
            return;
        }

        InventoryModule inventory = inventoryProvider.get();
        if (inventory == null || !inventory.isEnabled()) {
            original.call(guiGraphics, state, scale, translation, rotation, overrideCameraAngle, x0, y0, x1, y1);
            return;
        }

        InventoryModule.InventorySettings config = inventory.getSettings();
        if (!config.inventoryOpenCloseAnimations) {
            original.call(guiGraphics, state, scale, translation, rotation, overrideCameraAngle, x0, y0, x1, y1);
            return;
        }

        InventoryAnimationHandler animations = InventoryAnimationHandler.instance;
        if (animations.isFullyOpen()) {
            original.call(guiGraphics, state, scale, translation, rotation, overrideCameraAngle, x0, y0, x1, y1);
            return;
        }

        if (config.scaleScreenInOut) {
            // The scale shrinks linearly with progress: at progress 0.25 a scale of 30 becomes
            // 22.5, and at 1 it reaches 0.
            scale *= (1 - animations.getProgress());
        }

        // One vector is reused for both corners, and each result is rounded to whole coordinates
        // before the call.
        Vector2f pos = new Vector2f();
        guiGraphics.method_51448().transformPosition(x0, y0, pos);
        x0 = Math.round(pos.x);
        y0 = Math.round(pos.y);

        guiGraphics.method_51448().transformPosition(x1, y1, pos);
        x1 = Math.round(pos.x);
        y1 = Math.round(pos.y);

        // Corners that round to the same value give an empty area, and returning here skips the
        // original draw call.
        if (x0 == x1) {
            return;
        }

        if (y0 == y1) {
            return;
        }

        original.call(guiGraphics, state, scale, translation, rotation, overrideCameraAngle, x0, y0, x1, y1);

    }

}
