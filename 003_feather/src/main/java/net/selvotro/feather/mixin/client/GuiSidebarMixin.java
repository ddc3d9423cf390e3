/*
 * Takes over sidebar scoreboard drawing completely. Vanilla's displayScoreboardSidebar is always
 * cancelled, and ScoreboardModule's renderer draws instead inside a beginDraw/popPose bracket.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.ScoreboardModule;
import net.minecraft.class_266;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class GuiSidebarMixin {
    @Unique private static final ValueHolder<ScoreboardModule> SCOREBOARD_FEATURE = ModuleRegistry2.lazy(ScoreboardModule.class);

    /**
     * With require and allow both set to 1, the mixin fails to apply unless this head injection
     * matches exactly once.
     */
    @Inject(
        method = "displayScoreboardSidebar",
        at = @At("HEAD"),
        cancellable = true,
        require = 1,
        allow = 1
    )
    private void onDisplaySidebar(class_332 guiGraphics, class_266 objective, CallbackInfo ci) {
        RenderMatrices.beginDraw(guiGraphics);

        // The cancel happens even when the module is null, so in that case no sidebar is drawn at
        // all.
        ci.cancel();

        ScoreboardModule sidebarFeature = SCOREBOARD_FEATURE.getValue();

        if (sidebarFeature != null) {
            ((ScoreboardModule.ScoreboardRenderer)sidebarFeature.getRenderer()).renderContent(true, RenderMatrices.peekPose());
        }

        RenderMatrices.popPose();
    }
}
