/*
 * Lets TextDisplayNametagBatcher take over drawing of individual lines in
 * class_8138.class_8141.method_49056. Three injections share per-invocation @Share locals. The
 * batcher decides once per call whether replacement applies, through updateReplacedLine.
 * modifyLineWidth draws the replaced line and widens the width value to fit it. captureLine
 * records the line object about to be drawn. shouldRenderLine suppresses the vanilla draw for any
 * line the batcher reports as replaced. The RenderState built from the entity and two state fields
 * is created once per call and reused by all three.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.selvotro.feather.EntityAccess;
import net.selvotro.feather.TextDisplayNametagBatcher;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.WorldMatrixStack;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10071;
import net.minecraft.class_11785;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_5481;
import net.minecraft.class_8113;
import net.minecraft.class_8138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_8138.class_8141.class)
public class LineRenderMixin {
    /**
     * Resolved once when the class loads. The width and draw handlers call get() only after
     * resolveReplace has returned true, which requires a non-null batcher.
     */
    @Unique
    private static final Provider<TextDisplayNametagBatcher> overlayProvider = GuiceServices.getProvider(TextDisplayNametagBatcher.class);

    @ModifyExpressionValue(method = "method_49056(Lnet/minecraft/class_10071;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IF)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8113$class_8123$class_8125;comp_1248()I"))
    private int modifyLineWidth(
        int original,
        @Local(argsOnly = true) class_10071 state,
        @Local(argsOnly = true) class_4587 poseStack,
        @Local(argsOnly = true) int lightCoords,
        @Share("shouldReplace") LocalRef<Boolean> shouldReplace,
        @Share("dawnState") LocalRef<TextDisplayNametagBatcher.RenderState> dawnState
    ) {
        // When replacement does not apply, the vanilla width is returned and the batcher draws
        // nothing.
        if (!resolveReplace(state, shouldReplace, dawnState)) {
            return original;
        }
        int replacementWidth = overlayProvider.get().renderReplacedLine(resolveDawnState(state, dawnState), WorldMatrixStack.of(poseStack), lightCoords);
        // Taking the maximum lets the width grow to fit the replacement but never shrink. For
        // example, an original of 40 with a replacement of 55 returns 55, while a replacement of
        // 30 keeps 40.
        return Math.max(original, replacementWidth);
    }

    @WrapOperation(method = "method_49056(Lnet/minecraft/class_10071;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IF)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_8113$class_8123$class_8126;comp_1249()Lnet/minecraft/class_5481;"))
    private class_5481 captureLine(
        class_8113.class_8123.class_8126 instance,
        Operation<class_5481> original,
        @Share("line") LocalRef<class_8113.class_8123.class_8126> lineRef
    ) {
        // Stores the line object so shouldRenderLine, which only receives the class_5481 text, can
        // ask the batcher about that specific line. This relies on comp_1249 being invoked before
        // the matching method_73478 call.
        lineRef.set(instance);
        return original.call(instance);
    }

    // Skips vanilla drawing of lines that the batcher replaces
    @WrapWithCondition(method = "method_49056(Lnet/minecraft/class_10071;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IF)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_11785;method_73478(Lnet/minecraft/class_4587;FFLnet/minecraft/class_5481;ZLnet/minecraft/class_327$class_6415;IIII)V"))
    private boolean shouldRenderLine(
        class_11785 instance,
        class_4587 poseStack,
        float x,
        float y,
        class_5481 text,
        boolean dropShadow,
        class_327.class_6415 displayMode,
        int lightCoords,
        int color,
        int backgroundColor,
        int outlineColor,
        @Local(argsOnly = true) class_10071 state,
        @Share("line") LocalRef<class_8113.class_8123.class_8126> lineRef,
        @Share("shouldReplace") LocalRef<Boolean> shouldReplace,
        @Share("dawnState") LocalRef<TextDisplayNametagBatcher.RenderState> dawnState
    ) {
        // Returning true lets vanilla draw the line as usual.
        if (!resolveReplace(state, shouldReplace, dawnState)) {
            return true;
        }
        return !overlayProvider.get().isReplacedLine(resolveDawnState(state, dawnState), lineRef.get());
    }

    @Unique
    private static boolean resolveReplace(class_10071 state, LocalRef<Boolean> memo,
                                          LocalRef<TextDisplayNametagBatcher.RenderState> dawnStateMemo) {
        // A null Boolean means undecided. Whichever handler runs first in a call computes the
        // answer and stores it, so updateReplacedLine runs at most once per method_49056
        // invocation.
        Boolean cached = memo.get();
        if (cached == null) {
            TextDisplayNametagBatcher overlay = overlayProvider.get();
            // A null batcher yields false, so vanilla rendering proceeds untouched.
            cached = overlay != null && overlay.updateReplacedLine(resolveDawnState(state, dawnStateMemo));
            memo.set(cached);
        }
        return cached;
    }

    @Unique
    private static TextDisplayNametagBatcher.RenderState resolveDawnState(class_10071 state, LocalRef<TextDisplayNametagBatcher.RenderState> memo) {
        TextDisplayNametagBatcher.RenderState cached = memo.get();
        if (cached == null) {
            // Built from the entity exposed through EntityAccess, plus field_53588 and field_53589
            // of class_10071. The cast requires the state object to implement EntityAccess.
            cached = new TextDisplayNametagBatcher.RenderState(
                ((EntityAccess) state).feather$getEntity(),
                state.field_53588,
                state.field_53589);
            memo.set(cached);
        }
        return cached;
    }
}
