/*
 * Wraps renderToTexture on class_11235 so the original entity render runs inside a
 * PipRenderContext scope built from the current projection matrix buffer. It then runs the
 * GUI_INVENTORY_PLAYER_PIP frame phase for states whose comp_4134 is a class_10055. If either
 * RenderSystem output texture override or the projection buffer is null, it logs which one and
 * skips the original render entirely.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.PipRenderContext;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.NamedPreconditions;
import net.selvotro.feather.RenderPhase;
import net.minecraft.class_10055;
import net.minecraft.class_11235;
import net.minecraft.class_11252;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_11235.class)
public abstract class GuiEntityRendererMixin {
    private static final NamedPreconditions logger = Assertions.assertThat("MixinGuiEntityRenderer");


    /**
     * The three checks run in order and stop at the first missing value, so at most one message is
     * logged per call.
     */
    @WrapMethod(method = "renderToTexture(Lnet/minecraft/client/gui/render/state/pip/GuiEntityRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;)V")
    private void wrapRenderToTexture(class_11252 guiEntityRenderState, class_4587 arg, Operation<Void> original) {
        if (RenderSystem.outputColorTextureOverride == null) {
            logger.log("No output color override");
            return;
        }
        if (RenderSystem.outputDepthTextureOverride == null) {
            logger.log("No output depth override");
            return;
        }
        if (RenderSystem.getProjectionMatrixBuffer() == null) {
            logger.log("No projection");
            return;
        }


        // The scope opens before the original call and closes in finally, so it is released even
        // if the render or the phase throws; the null check there tolerates enter returning no
        // scope.
        PipRenderContext.PipRenderScope scope = PipRenderContext.enter(RenderSystem.getProjectionMatrixBuffer());
        try {
            original.call(guiEntityRenderState, arg);

            FrameExecutor executor = GuiceServices.getInstance(FrameExecutor.class);
            // The phase runs after the original render while the scope is still open, and these
            // early returns still pass through the finally block.
            if(!(guiEntityRenderState.comp_4134() instanceof class_10055)) return;
            if (executor == null) return;

            executor.executePhase(RenderPhase.GUI_INVENTORY_PLAYER_PIP, null);

        } finally {
            if (scope != null) {
                scope.close();
            }
        }
    }

}
