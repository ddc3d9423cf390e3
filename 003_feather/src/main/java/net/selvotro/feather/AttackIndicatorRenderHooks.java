/*
 * Wrapped-call targets for sprite drawing that let AttackIndicatorModule take over the indicator.
 * When isEnabled3() is false, the original call runs unchanged. When the shape is not DEFAULT,
 * nothing is drawn here. Otherwise the sprite's texture and UV bounds go to renderIndicator
 * between RenderMatrices.beginDraw and popPose. module.getValue() is read on every call.
 */
package net.selvotro.feather;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_1058;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Unique;

public class AttackIndicatorRenderHooks {
    @Unique
    private static final ValueHolder<AttackIndicatorModule> module = ModuleRegistry2.lazy(AttackIndicatorModule.class);

    public static void renderSpriteHook(class_332 graphics, RenderPipeline renderType, class_2960 identifier, int i, int j, int k, int l, Operation<Void> original) {
        AttackIndicatorModule attackIndicator = module.getValue();
        if (!attackIndicator.isEnabled3()) {
            original.call(graphics, renderType, identifier, i, j, k, l);
            return;
        }

        if (attackIndicator.getConfig().indicatorShape != AttackIndicatorModule.Settings.IndicatorShape.DEFAULT) {
            return;
        }

        RenderMatrices.beginDraw(graphics);

        class_1058 sprite = RenderMatrices.getGuiSprite(identifier);
        // The UV width and height are the sprite's far bounds minus its near bounds.
        attackIndicator.renderIndicator(sprite.method_45852(), i, j, k, l, sprite.method_4594(), sprite.method_4593(), sprite.method_4577() - sprite.method_4594(), sprite.method_4575() - sprite.method_4593());

        RenderMatrices.popPose();
    }

    public static void renderSpriteScaledHook(class_332 graphics, RenderPipeline renderType, class_2960 identifier, int i, int j, int k, int l, int m, int n, int o, int p, Operation<Void> original) {
        AttackIndicatorModule attackInidicator = module.getValue();
        if (!attackInidicator.isEnabled3()) {
            original.call(graphics, renderType, identifier, i, j, k, l, m, n, o, p);
            return;
        }

        if (attackInidicator.getConfig().indicatorShape != AttackIndicatorModule.Settings.IndicatorShape.DEFAULT) {
            return;
        }

        RenderMatrices.beginDraw(graphics);

        class_1058 sprite = RenderMatrices.getGuiSprite(identifier);
        // The horizontal UV span is cut by the ratio o / i while the vertical span stays full.
        // With i = 16 and o = 8, only the first half of the sprite's width is sampled.
        float p_ = (float) o / i;
        float u = sprite.method_4594();
        float v = sprite.method_4593();
        float regionWidth = (sprite.method_4577() - sprite.method_4594()) * p_;
        float regionHeight = sprite.method_4575() - sprite.method_4593();

        attackInidicator.renderIndicator(sprite.method_45852(), m, n, o, p, u, v, regionWidth, regionHeight);

        RenderMatrices.popPose();
    }
}
