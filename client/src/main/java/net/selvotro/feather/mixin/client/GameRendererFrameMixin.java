/*
 * Brackets each method_3192 call on class_757 with frame lifecycle work for FrameExecutor,
 * MinecraftGuiRenderManager and TextHoverTracker. At the head it fires startEvent and suspends the
 * executor, unless a frame is already active. When the GUI graphics object is built, it is shared
 * with the services and GUI_START runs. The vanilla GUI draw is flagged while it runs, and GUI_END
 * runs at the method_70879 call. At return the shared state is cleared, and the executor is
 * resumed only if this instance suspended it. Inside method_3188, Toggles.Flags is enabled only
 * around the method_22710 call.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.buffers.GpuBufferSlice;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.MatrixStackAware;
import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.TextHoverTracker;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.Toggles;
import net.selvotro.feather.RenderPhase;
import net.selvotro.feather.FrameRenderCallback;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11228;
import net.minecraft.class_11246;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_757;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererFrameMixin {

    /**
     * Each use calls get() and then tolerates a null executor.
     */
    @Unique
    private final Provider<FrameExecutor> executorProvider =
        GuiceServices.getProvider(FrameExecutor.class);

    @Unique
    private final Provider<MinecraftGuiRenderManager> renderManagerProvider =
        GuiceServices.getProvider(MinecraftGuiRenderManager.class);

    /**
     * Set when the GUI graphics object is created and cleared in endFrame. Outside that window it
     * is null, and it is passed as-is to executePhase and trySetMatrixStack.
     */
    @Nullable
    @Unique
    private GraphicsMatrixStack matrixStack;

    /**
     * Records that beginFrame did the suspending. endFrame then resumes the executor and fires
     * preEvent only for frames this instance opened, and leaves an already active frame alone.
     */
    @Unique
    private boolean suspendedByUs = false;

    @Inject(method = "method_3192", at = @At("HEAD"))
    private void beginFrame(CallbackInfo ci) {
        FrameExecutor executor = executorProvider.get();

        // Only open a frame if one isn't already active
        if (executor != null && !executor.isFrameActive()) {
            // startEvent fires only when this call opens the frame, and it fires before the
            // executor is suspended.
            FrameRenderCallback.startEvent.invoker().invoke();
            executor.setSuspended(true);
            this.suspendedByUs = true;
        }
    }

    @Unique
    private void runPhase(RenderPhase phase) {
        // Does nothing when no executor is available. matrixStack can still be null if a phase
        // runs before the graphics object exists.
        final FrameExecutor executor = this.executorProvider.get();

        if (executor != null) {
            executor.executePhase(phase, matrixStack);
        }
    }

    @WrapOperation(
        method = "method_3192",
        at = @At(
            value = "NEW",
            target = "(Lnet/minecraft/class_310;Lnet/minecraft/class_11246;II)Lnet/minecraft/class_332;"
        )
    )
    private class_332 createGuiGraphics(
        class_310 mc,
        class_11246 guiRenderState,
        int mouseX,
        int mouseY,
        Operation<class_332> original
    ) {
        // The vanilla constructor runs first, so the real graphics object is the one that gets
        // wrapped and shared.
        class_332 graphics = original.call(mc, guiRenderState, mouseX, mouseY);

        // Kept for runPhase and wrapGuiDraw until endFrame clears it.
        this.matrixStack = GraphicsMatrixStack.of(graphics);

        MinecraftGuiRenderManager manager = this.renderManagerProvider.get();

        if (manager != null) {
            manager.setContext(graphics);
        }

        // GUI_START runs only after the manager holds the new graphics and matrixStack is set, so
        // phase handlers see this frame's context.
        this.runGuiStartPhase();

        // isReady guards getInstance, so an early frame skips hover tracking instead of requesting
        // a service that is not ready.
        final TextHoverTracker styleHolder = GuiceServices.isReady()
            ? GuiceServices.getInstance(TextHoverTracker.class)
            : null;

        if (styleHolder != null) {
            styleHolder.setGraphics(graphics);
        }

        return graphics;
    }

    @Unique
    private void runGuiStartPhase() {
        this.runPhase(RenderPhase.GUI_START);
    }

    @WrapOperation(
        method = "method_3192",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_11228;method_70890(Lcom/mojang/blaze3d/buffers/GpuBufferSlice;)V"
        )
    )
    private void wrapGuiDraw(
        class_11228 instance,
        GpuBufferSlice slice,
        Operation<Void> original
    ) {
        // The matrix stack is attached only for the vanilla draw and detached right after it, so
        // the instance does not carry a stack into later calls.
        MatrixStackAware.trySetMatrixStack(instance, matrixStack);

        // Going through runWithVanillaGuiDraw means the executor's vanilla-draw flag is true
        // exactly while the original draw runs.
        this.runWithVanillaGuiDraw(() -> callOriginal(original, instance, slice));

        MatrixStackAware.trySetMatrixStack(instance, null);
    }

    @Unique
    private void runWithVanillaGuiDraw(Runnable render) {
        FrameExecutor executor = this.executorProvider.get();

        // Without an executor the draw still runs, just unflagged.
        if (executor == null) {
            render.run();
            return;
        }

        executor.setVanillaGuiDraw(true);

        // The finally block resets the flag even if the draw throws, so a failed draw cannot leave
        // the executor in vanilla-draw mode.
        try {
            render.run();
        } finally {
            executor.setVanillaGuiDraw(false);
        }
    }

    @Inject(
        method = "method_3192",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_11228;method_70879()V"
        )
    )
    private void runGuiEndPhase(CallbackInfo ci) {
        // Injected just before the method_70879 call, so GUI_END still has this frame's matrix
        // stack.
        this.runPhase(RenderPhase.GUI_END);
    }

    @Inject(method = "method_3192", at = @At("RETURN"))
    private void endFrame(CallbackInfo ci) {
        MinecraftGuiRenderManager manager = this.renderManagerProvider.get();

        if (manager != null) {
            // Clearing the context here stops anything after method_3192 from using this frame's
            // graphics object.
            manager.setContext((class_332) null);
        }

        this.matrixStack = null;

        // The flag is reset before resuming so the next frame starts clean. preEvent fires only
        // after the executor is unsuspended.
        if (this.suspendedByUs) {
            this.suspendedByUs = false;

            FrameExecutor executor = this.executorProvider.get();

            if (executor != null) {
                executor.setSuspended(false);
            }

            FrameRenderCallback.preEvent.invoker().invoke();
        }
    }

    /**
     * Toggles.enabled (Toggles.Flags.setEnabled) is enabled just before the method_22710 call and disabled right
     * after it by the AFTER-shifted injection below.
     */
    @Inject(
        method = "method_3188",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_761;method_22710(Lnet/minecraft/class_9922;Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lorg/joml/Vector4f;Z)V"
        )
    )
    private void enableFlags(CallbackInfo ci) {
        Toggles.Flags.setEnabled(true);
    }

    @Inject(
        method = "method_3188",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_761;method_22710(Lnet/minecraft/class_9922;Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lorg/joml/Vector4f;Z)V",
            shift = At.Shift.AFTER
        )
    )
    private void disableFlags(CallbackInfo ci) {
        Toggles.Flags.setEnabled(false);
    }

    private static void callOriginal(
        Operation original,
        class_11228 instance,
        GpuBufferSlice slice
    ) {
        // Passes the receiver and then the slice, matching the wrapped call's original argument
        // order.
        original.call(instance, slice);
    }
}
