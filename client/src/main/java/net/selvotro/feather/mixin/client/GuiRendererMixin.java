/*
 * Threads the frame executor's render phases through the GUI renderer. At the head of
 * method_71290, BlitStateImpl marker elements are added to the GUI render state. The element
 * consumer later catches these markers and sends them to the global uniform manager instead of the
 * mesh. Around the two method_71289 calls and at the return of method_71291, the pre-blur and
 * post-blur phases run, and blur counts decide which phases still need to run there. A matrix
 * stack is captured for the duration of method_70890 and lent to picture renderers during
 * method_70913.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Consumer;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.MinecraftGuiRenderManager;
import net.selvotro.feather.MatrixStackAware;
import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.ZLayerMatrixStack;
import net.selvotro.feather.BlitStateImpl;
import net.selvotro.feather.SceneRectBatcher;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.RenderPhase;
import net.selvotro.feather.LoggerFactory2;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11228;
import net.minecraft.class_11239;
import net.minecraft.class_11244;
import net.minecraft.class_11246;
import net.minecraft.class_11256;
import net.minecraft.class_332;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11228.class)
public abstract class GuiRendererMixin implements MatrixStackAware {

    @Unique
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("MixinGuiRenderer");
    /**
     * Each provider result is null-checked where it is used, and a null result skips that work.
     */
    @Unique
    private static final Provider<FrameExecutor> frameExecutorProvider = GuiceServices.getProvider(FrameExecutor.class);
    @Unique
    private static final Provider<MinecraftGuiRenderManager> renderManagerProvider = GuiceServices.getProvider(MinecraftGuiRenderManager.class);
    @Unique
    private static final Provider<SceneRectBatcher> sceneRectBatcherProvider = GuiceServices.getProvider(SceneRectBatcher.class);

    @Shadow
    @Final
    class_11246 field_59914;

    @Shadow
    @Final
    private List<class_11228.class_11230> field_59915;

    @Shadow
    private int field_60312;

    /**
     * Set from the render manager's context at the head of method_70890 and cleared at its return,
     * or set from outside through feather$setMatrixStack. It may be null when the phases run, and
     * it is passed on as is.
     */
    @Unique
    @Nullable
    private ZLayerMatrixStack matrixStack;

    @Override
    public void feather$setMatrixStack(@Nullable ZLayerMatrixStack matrixStack) {
        this.matrixStack = matrixStack;
    }

    /**
     * Static, so the missing-holder warning is logged at most once across all instances.
     */
    @Unique
    private static boolean warnedMissingHolder; // showed warn

    @Inject(
            method = "method_70890",
            at = @At("HEAD")
    )
    private void storeMatrixStackInField(CallbackInfo ci) {
        MinecraftGuiRenderManager renderManager = renderManagerProvider.get();
        if (renderManager == null) {
            return;
        }
        class_332 context = renderManager.getContext();
        if (context == null) {
            return;
        }
        this.matrixStack = GraphicsMatrixStack.of(context);
    }

    @Inject(
            method = "method_70890",
            at = @At("RETURN")
    )
    private void removeMatrixStackInField(CallbackInfo ci) {
        // Cleared so the stack is not used after method_70890 returns.
        this.matrixStack = null;
    }

    @Inject(
            method = "method_71290",
            at = @At("HEAD")
    )
    private void gui(CallbackInfo ci) {
        FrameExecutor frameExecutor = activeFrameExecutor();
        if (frameExecutor == null) {
            return;
        }
        // Reached only when activeFrameExecutor approves, so the batcher is notified and markers
        // are added only during vanilla GUI drawing to the main target.
        SceneRectBatcher handoff = sceneRectBatcherProvider.get();
        if (handoff != null) {
            handoff.onGuiEnd();
        }
        // While field_60314 is still Integer.MAX_VALUE, both blur markers are added ahead of
        // GUI_END; otherwise only GUI_END is added.
        if (this.field_59914.field_60314 == Integer.MAX_VALUE) {
            this.field_59914.method_70919(new BlitStateImpl(RenderPhase.GUI_BEFORE_PRE_BLUR));
            this.field_59914.method_70919(new BlitStateImpl(RenderPhase.GUI_BEFORE_POST_BLUR));
        }
        this.field_59914.method_70919(new BlitStateImpl(RenderPhase.GUI_END));
    }

    @WrapOperation(
            method = "method_70888",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11239;method_70913(Lnet/minecraft/class_11256;Lnet/minecraft/class_11246;I)V"
            )
    )
    private void transferMatrixStackToPicture(
            class_11239<?> renderer,
            class_11256 pipState, class_11246 guiRenderState, int guiScale,
            Operation<Void> original
    ) {
        // The result tells whether the renderer took the stack. The original call runs either way,
        // and only the first miss is logged.
        boolean holder = MatrixStackAware.trySetMatrixStack(renderer, matrixStack);
        if (!holder && !warnedMissingHolder) {
            warnedMissingHolder = true;
            logger.warn("{} has no GuiMatrixStackHolder; Wish's PictureInPictureRenderer mixin was not applied", renderer.getClass().getName());
        }

        original.call(renderer, pipState, guiRenderState, guiScale);

        // The cast is done only when a holder was reported; resetting to null keeps the renderer
        // from holding this frame's stack.
        if (holder) {
            ((MatrixStackAware) renderer).feather$setMatrixStack(null);
        }
    }

    @ModifyArg(
            method = "method_71288",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11246;method_71060(Ljava/util/function/Consumer;Lnet/minecraft/class_11246$class_11325;)V"
            ),
            index = 0
    )
    private Consumer<class_11244> feather$wrapElementConsumer(Consumer<class_11244> addElementToMesh) {
        // Every element passes through feather$acceptElement, which separates markers from mesh
        // elements.
        return e -> feather$acceptElement(addElementToMesh, e);
    }

    @Unique
    private static void feather$submitPhaseMarker(BlitStateImpl fakeElement, int zLevel) {
        // Uses the provider directly rather than activeFrameExecutor, so markers are assigned even
        // outside vanilla GUI drawing. With no executor the marker is simply dropped, because it
        // never reaches the mesh either.
        FrameExecutor frameExecutor = frameExecutorProvider.get();
        if (frameExecutor == null) {
            return;
        }
        frameExecutor.getGlobalUniformManager().assign(fakeElement.getTargetPhase(), zLevel);
    }

    @Inject(
            method = "method_71291",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11228;method_71289(Ljava/util/function/Supplier;Lnet/minecraft/class_276;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBuffer;Lcom/mojang/blaze3d/vertex/VertexFormat$class_5595;II)V",
                    ordinal = 0
            )
    )
    private void runHud(CallbackInfo ci) {
        FrameExecutor frameExecutor = activeFrameExecutor();
        if (frameExecutor == null) {
            return;
        }
        // Runs just before the first (ordinal 0) call to method_71289.
        frameExecutor.executePhase(RenderPhase.GUI_BEFORE_PRE_BLUR, matrixStack);
    }

    @Inject(
            method = "method_71291",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_11228;method_71289(Ljava/util/function/Supplier;Lnet/minecraft/class_276;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBuffer;Lcom/mojang/blaze3d/vertex/VertexFormat$class_5595;II)V",
                    ordinal = 1
            )
    )
    private void runBeforePostBlur(CallbackInfo ci) {
        FrameExecutor frameExecutor = activeFrameExecutor();
        if (frameExecutor == null) {
            return;
        }
        // When field_60312 is 0 or less, the pre-blur phase also runs here, ahead of the post-blur
        // phase.
        boolean executePreBlur = field_60312 > 0;
        if (!executePreBlur) {
            frameExecutor.executePhase(RenderPhase.GUI_BEFORE_PRE_BLUR, matrixStack);
        }
        frameExecutor.executePhase(RenderPhase.GUI_BEFORE_POST_BLUR, matrixStack);
    }

    @Inject(
            method = "method_71291",
            at = @At("RETURN")
    )
    private void runRemainingPhases(CallbackInfo ci) {
        FrameExecutor frameExecutor = activeFrameExecutor();
        if (frameExecutor == null) {
            return;
        }
        // Worked cases: field_60312 of 0 with an empty field_59915 runs both phases here. A
        // field_60312 of 2 with 2 entries runs only post-blur, and 2 with 5 entries runs neither.
        boolean executePostBlur = field_59915.size() > field_60312;
        boolean executePreBlur = this.field_60312 > 0;

        if (!executePreBlur && !executePostBlur) {
            frameExecutor.executePhase(RenderPhase.GUI_BEFORE_PRE_BLUR, matrixStack);
        }
        if (!executePostBlur) {
            frameExecutor.executePhase(RenderPhase.GUI_BEFORE_POST_BLUR, matrixStack);
        }
    }

    @Unique
    @Nullable
    private static FrameExecutor activeFrameExecutor() {
        // Null unless an executor exists, vanilla GUI drawing is active and the main target is
        // current. Every phase hook and gui() stop on null.
        FrameExecutor frameExecutor = frameExecutorProvider.get();
        if (frameExecutor == null
                || !frameExecutor.isVanillaGuiDrawing()
                || !frameExecutor.isMainTargetCurrent()) {
            return null;
        }
        return frameExecutor;
    }

    // Phase markers are consumed here instead of being added to the mesh
    private static void feather$acceptElement(Consumer addElementToMesh, class_11244 e) {
        // Non-marker elements reach the original consumer unchanged; the raw Consumer type accepts
        // class_11244 without a cast.
        if (e instanceof BlitStateImpl) {
            feather$submitPhaseMarker((BlitStateImpl) e, 0);
        } else {
            addElementToMesh.accept(e);
        }
    }

}
