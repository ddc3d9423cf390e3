/*
 * Inserts extra render phases into class_11228's GUI pass and runs them through FrameExecutor at
 * fixed points of draw. prepare queues placeholder element states for the phases, and
 * addElementToMesh drops those placeholders so they add no geometry. draw triggers executePhase
 * before each of the first two executeDrawRange calls, and again at its return for any phase that
 * neither call reached. Every hook returns at once when the renderer is an OverridableRenderer,
 * which leaves that subclass's drawing untouched.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

import java.util.List;

import net.selvotro.feather.FrameExecutor;
import net.selvotro.feather.Injector2;
import net.selvotro.feather.OverridableRenderer;
import net.selvotro.feather.PlaceholderGuiElementState;
import net.selvotro.feather.RenderPhase;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_11228;
import net.minecraft.class_11244;
import net.minecraft.class_11246;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11228.class)
public abstract class GuiRendererMixin {

    @Shadow @Final class_11246 field_59914;
    @Shadow @Final private List<class_11228.class_11230> field_59915;
    @Shadow private int field_60312;

    @Shadow protected abstract void method_71291(GpuBufferSlice gpuBufferSlice);

    @Unique
    private static final Provider<FrameExecutor> blurStageHook = Injector2.provider(FrameExecutor.class);

    @Inject(method = "prepare", at = @At("HEAD"))
    private void onPrepare(CallbackInfo ci) {
        if ((Object) this instanceof OverridableRenderer) return;

        // Both blur placeholders are queued only when field_59914.field_60314 equals
        // Integer.MAX_VALUE, while GUI_END is queued on every prepare.
        if (field_59914.field_60314 == Integer.MAX_VALUE) {
            field_59914.method_70919(new PlaceholderGuiElementState(RenderPhase.GUI_BEFORE_PRE_BLUR));
            field_59914.method_70919(new PlaceholderGuiElementState(RenderPhase.GUI_BEFORE_POST_BLUR));
        }
        field_59914.method_70919(new PlaceholderGuiElementState(RenderPhase.GUI_END));
    }

    @Inject(method = "addElementToMesh", at = @At("HEAD"), cancellable = true)
    private void skipBlurElements(class_11244 elementState, CallbackInfo ci) {
        if ((Object) this instanceof OverridableRenderer) return;

        if (!(elementState instanceof PlaceholderGuiElementState)) return;
        // Cancelling keeps the placeholder out of the mesh; element states of any other type pass
        // on to the original method.
        ci.cancel();

        int previousAreaCount = 0;
        PlaceholderGuiElementState placeholderElementState = (PlaceholderGuiElementState) elementState;
    }

    /**
     * ordinal 0 selects the first executeDrawRange call in draw, so the pre-blur phase runs just
     * before it.
     */
    @Inject(method = "draw",  at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/render/GuiRenderer;executeDrawRange(Ljava/util/function/Supplier;Lcom/mojang/blaze3d/pipeline/RenderTarget;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBuffer;Lcom/mojang/blaze3d/vertex/VertexFormat$IndexType;II)V", ordinal = 0))
    private void onDrawBeforePreBlur(CallbackInfo ci) {
        if ((Object) this instanceof OverridableRenderer) return;

        blurStageHook.get().executePhase(RenderPhase.GUI_BEFORE_PRE_BLUR);
    }


    @Inject(method = "draw",  at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/render/GuiRenderer;executeDrawRange(Ljava/util/function/Supplier;Lcom/mojang/blaze3d/pipeline/RenderTarget;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBufferSlice;Lcom/mojang/blaze3d/buffers/GpuBuffer;Lcom/mojang/blaze3d/vertex/VertexFormat$IndexType;II)V", ordinal = 1))
    private void onDrawBeforePostBlur(CallbackInfo ci) {
        if ((Object) this instanceof OverridableRenderer) return;

        // When field_60312 is 0, the pre-blur range is treated as not drawn, so its phase runs
        // here first; this keeps GUI_BEFORE_PRE_BLUR ahead of GUI_BEFORE_POST_BLUR.
        boolean didPreBlur = field_60312 > 0;
        if (!didPreBlur) {
            blurStageHook.get().executePhase(RenderPhase.GUI_BEFORE_PRE_BLUR);
        }
        blurStageHook.get().executePhase(RenderPhase.GUI_BEFORE_POST_BLUR);
    }

    @Inject(method = "draw",  at = @At("RETURN"))
    private void onDrawReturn(CallbackInfo ci) {
        if ((Object) this instanceof OverridableRenderer) return;

        // Example: field_60312 = 3 with five entries in field_59915 makes didExecutePass true and
        // nothing runs. With 0 and an empty list, both phases run, pre-blur first. With 3 and
        // three entries, only post-blur runs.
        boolean didExecutePass = field_59915.size() > field_60312;
        boolean didPreBlur = field_60312 > 0;

        if (!didPreBlur && !didExecutePass) {
            blurStageHook.get().executePhase(RenderPhase.GUI_BEFORE_PRE_BLUR);
        }
        if (!didExecutePass) {
            blurStageHook.get().executePhase(RenderPhase.GUI_BEFORE_POST_BLUR);
        }
    }

}
