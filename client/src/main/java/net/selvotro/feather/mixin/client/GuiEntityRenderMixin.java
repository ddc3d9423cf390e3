/*
 * Wraps class_11235's method_70909 so the original draw runs inside a PipRenderContext scope and,
 * for class_10055 render states, is followed by the GUI_INVENTORY_PLAYER_PIP phase of
 * FrameExecutor. Three RenderSystem checks come first: if the color override, the depth override
 * or the projection buffer is missing, the failure is logged and neither the original draw nor the
 * phase runs. The matrix stack for the phase comes from the inherited matrixStack field, or, when
 * that is null, from the current context of MinecraftGuiRenderManager.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import net.selvotro.feather.Assertions;
import net.selvotro.feather.FeatherAssert;
import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.PipRenderContext;
import net.selvotro.feather.RenderPhase;
import net.minecraft.class_10055;
import net.minecraft.class_11235;
import net.minecraft.class_11252;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Extends PictureInPictureRendererMixin to reach its matrixStack.
 */
@Mixin(class_11235.class)
public abstract class GuiEntityRenderMixin extends PictureInPictureRendererMixin {
    @Unique
    private static final FeatherAssert logger = Assertions.forName("MixinGuiEntityRenderer");

    @WrapMethod(method = "method_70909(Lnet/minecraft/class_11252;Lnet/minecraft/class_4587;)V")
    private void wrapRender(class_11252 renderState, class_4587 matrices, Operation<Void> original) {
        if (RenderSystem.outputColorTextureOverride == null) {
            logger.fail("No output color override");
            return;
        }
        if (RenderSystem.outputDepthTextureOverride == null) {
            logger.fail("No output depth override");
            return;
        }

        if (RenderSystem.getProjectionMatrixBuffer() == null) {
            logger.fail("No projection");
            return;
        }

        // try-with-resources closes the scope on every exit, including the early returns below and
        // any exception thrown by the original call.
        try (PipRenderContext.PipRenderScope scope =
                PipRenderContext.enter(RenderSystem.getProjectionMatrixBuffer())) {
            original.call(renderState, matrices);
            FrameExecutor executor = GuiceServices.getInstance(FrameExecutor.class);
            // The original draw has already happened at this point, so these returns only skip the
            // extra phase.
            if (!(renderState.comp_4134() instanceof class_10055)) {
                return;
            }
            if (executor == null) {
                return;
            }

            var matrixStack = this.matrixStack;
            if (matrixStack == null) {
                var guiRenderManager = GuiceServices.getInstance(MinecraftGuiRenderManager.class);
                var context = guiRenderManager == null ? null : guiRenderManager.getContext();
                if (context == null) {
                    // Cannot render without a GUI context.
                    return;
                }
                matrixStack = GraphicsMatrixStack.of(context);
            }
            executor.executePhase(RenderPhase.GUI_INVENTORY_PLAYER_PIP, matrixStack);
        }
    }
}
