/*
 * Wraps each GuiGraphics.blitSprite call inside the render method of four widget classes, so
 * configuration can drop the sprite draw. One static handle fetches FeatureConfig lazily on first
 * use and serves all four targets.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.FeatureConfig;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_366;
import net.minecraft.class_367;
import net.minecraft.class_370;
import net.minecraft.class_372;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({ class_367.class, class_366.class, class_370.class, class_372.class })
public abstract class ButtonSpriteHideMixin {

    @Unique
    private static final LazyInstance<FeatureConfig> blitSpriteHandle = LazyInstance.of(FeatureConfig.class);

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIII)V"))
    public void hideSpriteWhenDisabled(class_332 instance, RenderPipeline pipeline, class_2960 id, int x, int y, int width, int height, Operation<Void> original) {
        FeatureConfig config = blitSpriteHandle.get();
        // Skips the draw only when the feature is enabled and renderSprites is off; with the
        // feature disabled, sprites draw whatever renderSprites says.
        if (config.isEnabled() && !config.getConfig().renderSprites) {
            return;
        }

        // Passes every argument through unchanged, so the vanilla draw is untouched when not
        // hidden.
        original.call(instance, pipeline, id, x, y, width, height);
    }

}
