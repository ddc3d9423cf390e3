/*
 * Draws nametags after each inventory entity render and lets the follow-mouse entity render skip
 * its scissor while EntityPreviewRenderer.isRendering is true. The two scissor redirects read the
 * same flag, so enable and disable stay paired as long as the flag does not change between the two
 * calls.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.DebugMarkers;
import net.selvotro.feather.EntityPreviewRenderer;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.NametagModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_1309;
import net.minecraft.class_332;
import net.minecraft.class_490;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_490.class)
public class InventoryScreenMixin {
    @Unique
    private static final ValueHolder<NametagModule> NAMETAG_FEATURE = ModuleRegistry2.lazy(NametagModule.class);

    /**
     * Runs at TAIL, so the nametags are drawn over the entity. beginDraw and popPose bracket the
     * drawing.
     */
    @Inject(method = "renderEntityInInventory", at = @At("TAIL"))
    private static void onRenderEntityInInventory(class_332 guiGraphics, int x1, int y1, int x2, int y2, float scale, Vector3f translate, Quaternionf rotation, @Nullable Quaternionf overrideCameraAngle, class_1309 entity, CallbackInfo ci) {
        RenderMatrices.beginDraw(guiGraphics);

        // The debug group labels the nametag draw. pushGroup and popGroup must stay balanced.
        DebugMarkers.pushGroup("MixinInventoryScreen::Nametags");
        NAMETAG_FEATURE.getValue().getRenderer().renderNametags(false);
        DebugMarkers.popGroup();

        RenderMatrices.popPose();
    }

    /**
     * While the flag is false the original method_44379 call is made with the same bounds. While
     * it is true, no scissor is set.
     */
    @Redirect(
        method = "renderEntityInInventoryFollowsMouse",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;enableScissor(IIII)V"
        )
    )
    private static void redirectEnableScissor(class_332 guiGraphics, int x1, int y1, int x2, int y2) {
        if (!EntityPreviewRenderer.isRendering) {
            guiGraphics.method_44379(x1, y1, x2, y2);
        }
    }

    /**
     * The disable is skipped under the same condition as the enable, so a scissor is never popped
     * that was not pushed.
     */
    @Redirect(
        method = "renderEntityInInventoryFollowsMouse",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;disableScissor()V"
        )
    )
    private static void redirectDisableScissor(class_332 guiGraphics) {
        if (!EntityPreviewRenderer.isRendering) {
            guiGraphics.method_44380();
        }
    }
}
