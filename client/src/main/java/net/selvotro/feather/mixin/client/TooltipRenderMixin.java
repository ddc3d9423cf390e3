/*
 * Wraps class_332.method_51435 with three hooks that feed TooltipRenderCallback listeners: after
 * the first pushMatrix, after the first renderTooltipBackground call, and after the first
 * popMatrix. Each hook does nothing unless TooltipRenderCallback.CachedStack holds a value, and
 * the last hook clears that value, so one cached value serves one tooltip render. The first two
 * hooks pass the tooltip's x, y, width and height, read from method locals, and the last hook
 * passes zeros.
 */
package net.selvotro.feather.mixin.client;

import java.util.List;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleId;
import net.selvotro.feather.TooltipRenderCallback;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;
import net.minecraft.class_8000;

import org.joml.Vector2ic;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Runs the tooltip render callbacks around the vanilla tooltip rendering.
 */
@ModuleId( id = "optifine==1" )
@Mixin( class_332.class )
public abstract class TooltipRenderMixin
{

    @Unique
    private static final String RENDER_TOOLTIP_NAME = "renderTooltip";

    /**
     * Runs right after the tooltip matrix has been pushed, before the background is drawn.
     */
    @Inject(
        method = "method_51435",
        at = @At(
            value = "INVOKE",
            target = "Lorg/joml/Matrix3x2fStack;pushMatrix()Lorg/joml/Matrix3x2fStack;",
            shift = At.Shift.AFTER,
            ordinal = 0
        ),
        require = 1,
        allow = 1,
        locals = LocalCapture.CAPTURE_FAILHARD
    )
    protected void renderBeforeBackground(
        class_327 font,
        List<class_5684> list,
        int i,
        int j,
        class_8000 clientTooltipPositioner,
        class_2960 resourceLocation,
        CallbackInfo ci,
        Object o,
        int tooltipWidth,
        int tooltipHeight,
        int skip1,
        int skip2,
        Vector2ic vec,
        int tooltipX,
        int tooltipY
    )
    {
        // The parameters after ci must match the method's local variable layout exactly: with
        // CAPTURE_FAILHARD a mismatch fails with an error instead of passing wrong values, and
        // require = 1 with allow = 1 demands exactly one match. The values o, skip1, skip2 and vec
        // are captured only to keep tooltipX and tooltipY in position.
        if( TooltipRenderCallback.CachedStack.getCachedStack() == null ) {
            return;
        }
        ZLayerMatrixStack matrices = GraphicsMatrixStack.of( (class_332) (Object) this );
        TooltipRenderCallback.BEFORE_BACKGROUND.invoker().render(
            matrices,
            TooltipRenderCallback.CachedStack.getCachedStack(),
            tooltipX,
            tooltipY,
            tooltipWidth,
            tooltipHeight
        );
    }

    @Inject(
        method = "method_51435",
        at = @At(
            target = "Lnet/minecraft/class_8002;renderTooltipBackground(Lnet/minecraft/class_332;IIIILnet/minecraft/resources/ResourceLocation;)V",
            value = "INVOKE",
            shift = At.Shift.AFTER,
            ordinal = 0
        ),
        require = 1,
        allow = 1,
        locals = LocalCapture.CAPTURE_FAILHARD
    )
    protected void renderAfterBackground(
        class_327 font,
        List<class_5684> list,
        int i,
        int j,
        class_8000 clientTooltipPositioner,
        class_2960 resourceLocation,
        CallbackInfo ci,
        Object o,
        int tooltipWidth,
        int tooltipHeight,
        int skip1,
        int skip2,
        Vector2ic vec,
        int tooltipX,
        int tooltipY
    )
    {
        // This hook uses the same local capture as BEFORE_BACKGROUND, but it runs once the
        // renderTooltipBackground call has returned, while BEFORE_BACKGROUND runs before that
        // call.
        if( TooltipRenderCallback.CachedStack.getCachedStack() == null ) {
            return;
        }
        ZLayerMatrixStack matrices = GraphicsMatrixStack.of( (class_332) (Object) this );
        TooltipRenderCallback.AFTER_BACKGROUND.invoker().render(
            matrices,
            TooltipRenderCallback.CachedStack.getCachedStack(),
            tooltipX,
            tooltipY,
            tooltipWidth,
            tooltipHeight
        );
    }

    /**
     * Runs after the tooltip matrix has been popped and clears the cached stack.
     */
    @Inject(
        method = "method_51435",
        at = @At(
            target = "Lorg/joml/Matrix3x2fStack;popMatrix()Lorg/joml/Matrix3x2fStack;",
            value = "INVOKE",
            shift = At.Shift.AFTER,
            ordinal = 0
        ),
        require = 1,
        allow = 1,
        locals = LocalCapture.CAPTURE_FAILHARD
    )
    protected void renderPostTooltip(
        class_327 font,
        List<class_5684> list,
        int i,
        int j,
        class_8000 clientTooltipPositioner,
        class_2960 resourceLocation,
        CallbackInfo ci
    )
    {
        // No locals are captured here; POST listeners receive zeros for position and size.
        if( TooltipRenderCallback.CachedStack.getCachedStack() == null )
            return;

        // An empty line list skips the POST listeners but still reaches the clear below.
        if( !list.isEmpty() ) {
            ZLayerMatrixStack matrices = GraphicsMatrixStack.of( (class_332) (Object) this );
            TooltipRenderCallback.POST.invoker().render(
                matrices,
                TooltipRenderCallback.CachedStack.getCachedStack(),
                0,
                0,
                0,
                0
            );
        }
        // After this clear the other hooks return early until a new stack is cached, so a tooltip
        // rendered later without one triggers no callbacks.
        TooltipRenderCallback.CachedStack.setCachedStack( null );
    }
}
