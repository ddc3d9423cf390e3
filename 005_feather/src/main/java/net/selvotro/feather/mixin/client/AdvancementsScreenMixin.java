/*
 * Reshapes the advancements screen according to AdvancementsSettings. It swaps the screen's fixed
 * sizes and info offsets for values derived from the screen dimensions, replaces the window blit
 * with the feature's own texture and overlay, and routes clicks, scrolls, keys and typed
 * characters to the feature. A per-screen WindowState is created when init returns and is passed
 * to every feature call, so init must run before any render or input hook. In one render,
 * onRenderWindow updates the state before renderWindow runs, and captureInfoWidth refreshes the
 * info width at renderWindow's start. The texture, the raised drawString text and the overlay then
 * follow in call order.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.AdvancementsSettings;
import net.selvotro.feather.AdvancementsTabAccess;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_454;
import net.minecraft.class_457;
import net.minecraft.class_632;
import net.minecraft.class_8781;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_457.class)
public abstract class AdvancementsScreenMixin extends class_437 implements AdvancementsTabAccess {
    /**
     * Shared by all screen instances; every hook calls get() on it instead of keeping the result.
     */
    @Unique
    private static final ServiceHandle<AdvancementsSettings> advancementsFeature = Services.handleFor(AdvancementsSettings.class);
    /**
     * Null until onInit runs at the end of init, and replaced with a new object on each later
     * init.
     */
    @Unique
    private AdvancementsSettings.WindowState windowState;

    @Shadow
    @Final
    private class_632 field_2721;

    public AdvancementsScreenMixin() {
        super(null);
    }

    @Inject(method = "init", at = @At(value = "RETURN"))
    private void onInit(CallbackInfo ci) {
        AdvancementsSettings feature = advancementsFeature.get();
        // Built from the settings and the same field_22789 value that is later passed to
        // adjustWidth.
        this.windowState = new AdvancementsSettings.WindowState(feature, this.field_22789);
    }

    /**
     * With require = 1, applying fails unless the 252 literal in render is matched. The matching
     * hook on mouseClicked must return the same width, or clicks would not line up with what is
     * drawn.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 252), require = 1)
    private int adjustRenderWidth(int original) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return original;
        }

        return feature.adjustWidth(this.field_22789);
    }

    /**
     * Height counterpart of adjustRenderWidth: it replaces 140 with adjustHeight applied to
     * field_22790.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 140), require = 1)
    private int adjustRenderHeight(int original) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return original;
        }

        return feature.adjustHeight(this.field_22790);
    }

    @ModifyConstant(method = "mouseClicked", constant = @Constant(intValue = 252), require = 1)
    private int adjustClickWidth(int original) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return original;
        }

        return feature.adjustWidth(this.field_22789);
    }

    @ModifyConstant(method = "mouseClicked", constant = @Constant(intValue = 140), require = 1)
    private int adjustClickHeight(int original) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return original;
        }

        return feature.adjustHeight(this.field_22790);
    }

    @Shadow
    protected abstract class_454 method_2336(class_8781 class_8781);

    @ModifyConstant(method = "renderInside", constant = @Constant(intValue = 234), require = 1)
    private int adjustInfoLeft(int original) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return original;
        }

        // The vanilla 234 equals 252 minus 18, so the same right margin is kept and the offset
        // also moves left by the info width. adjustWidth 300 with an info width of 100 gives 300 -
        // 18 - 100 = 182.
        return feature.adjustWidth(this.field_22789) - 18 - this.windowState.currentInfoWidth;
    }

    @ModifyConstant(method = "renderInside", constant = @Constant(intValue = 113), require = 1)
    private int adjustInfoTop(int original) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return original;
        }

        // The vanilla 113 equals 140 minus 27, so this keeps that margin against the adjusted
        // height; adjustHeight 200 gives 173.
        return feature.adjustHeight(this.field_22790) - 27;
    }

    @Shadow
    @Final
    private static class_2960 field_2717;

    @Redirect(
            method = "renderWindow", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V")
    )
    public void redirectWindowBlit(class_332 instance, RenderPipeline renderPipeline, class_2960 resourceLocation, int i, int j, float f, float g, int k, int l, int m, int n) {
        // When enabled, the vanilla blit is dropped and nothing is forwarded. When disabled, the
        // call is forwarded with its arguments unchanged.
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            instance.method_25290(renderPipeline, resourceLocation, i, j, f, g, k, l, m, n);
        }
    }

    @Inject(
            method = "renderWindow",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V",
                    shift = At.Shift.BEFORE
            )
    )
    public void pushTooltipTransform(class_332 graphics, int k, int l, CallbackInfo info) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return;
        }

        // beginDraw and pushStack are undone in reverse order by popTooltipTransform. Both hooks
        // check isEnabled, so the pair stays balanced only if the setting does not change between
        // them. The 750 offset on the third axis applies to that one drawString call.
        RenderMatrices.beginDraw(graphics);
        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(0F, 0F, 750F);
    }

    @Inject(
            method = "renderWindow",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V",
                    shift = At.Shift.AFTER
            )
    )
    public void popTooltipTransform(class_332 graphics, int k, int l, CallbackInfo info) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return;
        }

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/advancements/AdvancementsScreen;renderWindow(Lnet/minecraft/client/gui/GuiGraphics;II)V"))
    public void onRenderWindow(class_332 instance, int i, int j, float f, CallbackInfo info) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return;
        }

        // Runs just before renderWindow is invoked, so the state reflects this render's dimensions
        // before any renderWindow hook reads it.
        feature.update(this.windowState, this.field_22789, this.field_22790);
    }

    @Inject(
            method = "renderWindow",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"
            )
    )
    public void afterBlitWindow(class_332 instance, int j, int l, CallbackInfo info) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return;
        }

        // Injected at the same blit call that redirectWindowBlit suppresses, so the feature
        // texture takes its place, bracketed by beginDraw and popPose.
        RenderMatrices.beginDraw(instance);
        feature.renderTexture(this.windowState, field_2717, j, l, this.field_22789, this.field_22790);
        RenderMatrices.popPose();
    }

    @Inject(
            method = "renderWindow",
            at = @At("HEAD")
    )
    public void captureInfoWidth(class_332 graphics, int j, int k, CallbackInfo info) {
        AdvancementsSettings advancementsSettings = advancementsFeature.get();
        AdvancementsSettings.InfoSettings infoSettings = advancementsSettings.getSettings();
        // Runs even when the feature is disabled, so currentInfoWidth is refreshed from the
        // settings on every renderWindow call.
        this.windowState.currentInfoWidth = infoSettings.width;
    }

    @Inject(
            method = "renderWindow",
            at = @At("RETURN")
    )
    public void onRenderWindowReturn(class_332 graphics, int x, int y, CallbackInfo ci) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return;
        }

        RenderMatrices.beginDraw(graphics);
        // Drawn at renderWindow's return, so the overlay comes after everything renderWindow drew.
        feature.renderOverlay(this.windowState, this.field_22789, this.field_22790, x, y);
        RenderMatrices.popPose();
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    public void onMouseClicked(double d, double e, int i, CallbackInfoReturnable<Boolean> cir) {
        AdvancementsSettings feature = advancementsFeature.get();
        // There is no enabled check here: the feature receives every click together with the
        // callback and may cancel vanilla handling and set the result itself.
        feature.mouseClicked(this.windowState, this.field_22789, d, e, i, cir);
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    public void onMouseScrolled(double d, double e, double f, double g, CallbackInfoReturnable<Boolean> cir) {
        AdvancementsSettings feature = advancementsFeature.get();
        // Only field_22790 and the last two scroll arguments are passed on; the two position
        // arguments are not used.
        feature.mouseScrolled(this.windowState, this.field_22790, f, g, cir);
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    public void onKeyPressed(int i, int j, int k, CallbackInfoReturnable<Boolean> cir) {
        AdvancementsSettings feature = advancementsFeature.get();
        // The screen is passed through a cast via Object because the compiler does not see this
        // mixin as class_457.
        feature.keyPressed(this.windowState, (class_457) (Object) this, i, j, k, cir);
    }

    @Override
    public boolean method_25400(char c, int i) {
        AdvancementsSettings feature = advancementsFeature.get();
        if (!feature.isEnabled()) {
            return super.method_25400(c, i);
        }

        // When enabled, the feature's result replaces vanilla character handling and super is not
        // called.
        return feature.charTyped(this.windowState, c, i);
    }

    @Override
    public class_632 feather$getAdvancementHandler() {
        return this.field_2721;
    }

    @Override
    public class_454 feather$getTab(class_8781 entry) {
        return this.method_2336(entry);
    }
}
