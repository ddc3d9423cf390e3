/*
 * Resizes and redraws the advancements screen through CustomAdvancementsModule whenever that
 * module is present and reports isLoaded. At the end of init a per-screen ScreenState is built
 * from the module and from field_22789 and field_22790. render and mouseClicked then take the
 * module's inner sizes in place of fixed literals. Around renderWindow, the module draws a fill
 * before the call, a frame in place of the window blit, and a title after it, while the window
 * text is lifted on z. Mouse, scroll, key and character input go to the module first, and the
 * AdvancementAccess methods expose a shadowed field and tab lookup.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.AdvancementAccess;
import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.ServiceRegistry;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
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
public abstract class AdvancementsScreenMixin extends class_437 implements AdvancementAccess {

    /**
     * Resolved lazily through ServiceRegistry and read again inside every hook. Each hook returns,
     * or falls back to the original behaviour, when get() yields null.
     */
    @Unique
    private static final ServiceHandle<CustomAdvancementsModule> feature =
            ServiceRegistry.lazyOf(CustomAdvancementsModule.class);

    @Shadow
    @Final
    private class_632 field_2721;

    @Shadow
    @Final
    private static class_2960 field_2717;

    @Shadow
    protected abstract class_454 method_2336(class_8781 arg);

    /**
     * Per-screen layout state that exists only once init has run with a module available; drawing
     * hooks that need it return early while it is null. It also carries currentInfoWidth from
     * captureInfoWidth to modifyInfoX.
     */
    @Unique
    private CustomAdvancementsModule.ScreenState windowLayout;

    protected AdvancementsScreenMixin(class_2561 arg) {
        super(arg);
    }

    /**
     * Runs after init returns, so every init call replaces any earlier ScreenState with one built
     * from the current field_22789 and field_22790.
     */
    @Inject(method = "init", at = @At(value = "RETURN"))
    private void onInit(CallbackInfo ci) {
        CustomAdvancementsModule result = feature.get();
        if (result == null) {
            return;
        }
        this.windowLayout = new CustomAdvancementsModule.ScreenState(result, this.field_22789, this.field_22790);
    }

    /**
     * Swaps the literal 252 in render for the module's inner width computed from field_22789.
     * require = 1 makes applying the mixin fail if the literal is not found, and while the module
     * is absent or not loaded the literal is kept.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 252), require = 1)
    private int modifyRenderX(int original) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return original;
        }
        return result.getInnerWidth(this.field_22789);
    }

    /**
     * Same replacement for the literal 140, using getInnerHeight on field_22790.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 140), require = 1)
    private int modifyRenderY(int original) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return original;
        }
        return result.getInnerHeight(this.field_22790);
    }

    /**
     * Gives mouseClicked the same 252 replacement as render, so clicks are measured against the
     * same size that is drawn.
     */
    @ModifyConstant(method = "mouseClicked", constant = @Constant(intValue = 252), require = 1)
    private int modifyMouseX(int original) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return original;
        }
        return result.getInnerWidth(this.field_22789);
    }

    /**
     * Matches modifyRenderY so vertical click positions use the height render uses.
     */
    @ModifyConstant(method = "mouseClicked", constant = @Constant(intValue = 140), require = 1)
    private int modifyMouseY(int original) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return original;
        }
        return result.getInnerHeight(this.field_22790);
    }

    /**
     * In renderInside, 234 becomes the inner width minus 18 minus the last width captured by
     * captureInfoWidth. With an inner width of 400 and currentInfoWidth of 120, the result is 262.
     * Without a ScreenState the literal is kept.
     */
    @ModifyConstant(method = "renderInside", constant = @Constant(intValue = 234), require = 1)
    private int modifyInfoX(int original) {

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return original;
        }

        if (windowLayout == null) {
            return original;
        }

        return result.getInnerWidth(this.field_22789) - 18 - windowLayout.currentInfoWidth;
    }

    /**
     * 113 becomes the inner height minus 27, so an inner height of 300 gives 273. Unlike
     * modifyInfoX, this needs no ScreenState.
     */
    @ModifyConstant(method = "renderInside", constant = @Constant(intValue = 113), require = 1)
    private int modifyInfoY(int original) {

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return original;
        }

        return result.getInnerHeight(this.field_22790) - 27;
    }

    /**
     * Skips the window blit in renderWindow while the module is loaded, leaving injectWindowBlit's
     * frame in its place. Otherwise the call is forwarded with identical arguments, so the
     * original texture is drawn.
     */
    @Redirect(
            method = "renderWindow",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"))
    public void redirectWindowBlit(
            class_332 instance,
            RenderPipeline renderPipeline,
            class_2960 identifier,
            int i,
            int j,
            float f,
            float g,
            int k,
            int l,
            int m,
            int n) {

        CustomAdvancementsModule result = feature.get();
        if (result != null && result.isLoaded()) return;

        instance.method_25290(renderPipeline, identifier, i, j, f, g, k, l, m, n);
    }

    /**
     * Runs just before that same blit call, so the frame is drawn where the window texture would
     * have been. drawInfoPaneFrame is given no graphics object, so gg is set on ErrorGuard first,
     * and popPoseStack follows the draw.
     */
    @Inject(
            method = "renderWindow",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIII)V"))
    public void injectWindowBlit(
            class_332 gg, int i, int j, int k, int l, CallbackInfo ci) {

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        if (windowLayout == null) {
            return;
        }

        ErrorGuard.setGuiGraphics(gg);
        result.drawInfoPaneFrame(windowLayout, field_2717, i, j, this.field_22789, this.field_22790);
        ErrorGuard.popPoseStack();
    }

    /**
     * Pushes a matrix and translates 750 along z before the drawString call in renderWindow.
     * afterWindowText tests the same condition, so each push here is matched by its pops.
     */
    @Inject(
            method = "renderWindow",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I",
                            shift = At.Shift.BEFORE))
    public void beforeWindowText(
            class_332 gg, int i, int j, int k, int l, CallbackInfo ci) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        ErrorGuard.setGuiGraphics(gg);
        ErrorGuard.pushMatrix();
        ErrorGuard.translate(0.0F, 0.0F, 750.0F);
    }

    @Inject(
            method = "renderWindow",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I",
                            shift = At.Shift.AFTER))
    public void afterWindowText(
            class_332 gg, int i, int j, int k, int l, CallbackInfo ci) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }
        ErrorGuard.popMatrix();
        ErrorGuard.popPoseStack();
    }

    /**
     * Fires in render just before renderWindow is called, so the fill is drawn before anything
     * renderWindow draws.
     */
    @Inject(
            method = "render",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/client/gui/screens/advancements/AdvancementsScreen;renderWindow(Lnet/minecraft/client/gui/GuiGraphics;IIII)V"))
    public void onRenderCallWindow(
            class_332 gg, int i, int j, float fs, CallbackInfo ci) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        if (windowLayout == null) {
            return;
        }

        result.drawInfoPaneFill(windowLayout, this.field_22789, this.field_22790);
    }

    /**
     * At the head of renderWindow, copies infoWidth from the module's context into the
     * ScreenState; the context is cast to WindowState. Only a null module is checked, not
     * isLoaded, so the width is refreshed even while the module is unloaded.
     */
    @Inject(
            method = "renderWindow",
            at = @At(value = "HEAD"))
    public void captureInfoWidth(
            class_332 gg, int i, int j, int k, int l, CallbackInfo ci) {
        CustomAdvancementsModule result = feature.get();
        if (result == null) {
            return;
        }

        if (windowLayout == null) {
            return;
        }

        CustomAdvancementsModule.WindowState windowState =
                (CustomAdvancementsModule.WindowState) result.getContext();
        windowLayout.currentInfoWidth = windowState.infoWidth;
    }

    /**
     * Runs after renderWindow returns, so the title is drawn after everything else in that method,
     * using renderWindow's first two int arguments.
     */
    @Inject(
            method = "renderWindow",
            at = @At(value = "RETURN"))
    public void afterWindowRender(
            class_332 gg, int i, int j, int k, int l, CallbackInfo ci) {

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        if (windowLayout == null) {
            return;
        }

        ErrorGuard.setGuiGraphics(gg);
        result.drawInfoPaneTitle(windowLayout, this.field_22789, this.field_22790, i, j);
        ErrorGuard.popPoseStack();
    }

    /**
     * Coordinates and button are read from the click record and passed, with the callback, to the
     * module. Because the injection is cancellable, the module can stop the original handler and
     * supply the return value.
     */
    @Inject(method = "mouseClicked", at = @At(value = "HEAD"), cancellable = true)
    public void onMouseClicked(
            class_11909 click, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        int button = click.method_74245();

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        result.onMouseClicked(windowLayout, this.field_22789, mouseX, mouseY, button, cir);
    }

    /**
     * Only the third and fourth doubles and field_22790 are forwarded; the first two arguments are
     * not passed on.
     */
    @Inject(method = "mouseScrolled", at = @At(value = "HEAD"), cancellable = true)
    public void onMouseScrolled(
            double i, double j, double f, double g, CallbackInfoReturnable<Boolean> cir) {
        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        result.onMouseScrolled(windowLayout, this.field_22790, f, g, cir);
    }

    /**
     * The screen is passed as its target type through an Object cast, since Java will not cast the
     * mixin class to that type directly.
     */
    @Inject(method = "keyPressed", at = @At(value = "HEAD"), cancellable = true)
    public void onKeyPressed(
            class_11908 input, CallbackInfoReturnable<Boolean> cir) {

        int keyCode = input.comp_4795();
        int scanCode = input.comp_4796();
        int modifiers = input.comp_4797();

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return;
        }

        result.onKeyPressed(windowLayout, (class_457) (Object) this, keyCode, scanCode, modifiers, cir);
    }

    /**
     * Overrides the inherited method rather than injecting into it. Without a loaded module it
     * defers to super; otherwise the module's onCharTyped result is returned and super is not
     * called. The code point is narrowed to char.
     */
    @Override
    public boolean method_25400(class_11905 charEvent) {

        CustomAdvancementsModule result = feature.get();
        if (result == null || !result.isLoaded()) {
            return super.method_25400(charEvent);
        }

        return result.onCharTyped(windowLayout, (char) charEvent.comp_4793(), charEvent.comp_4794());

    }

    /**
     * AdvancementAccess accessor returning the shadowed field_2721.
     */
    @Override
    public class_632 feather$getAdvancementHandler() {
        return field_2721;
    }

    /**
     * Exposes the shadowed method_2336 so code outside the screen can get a class_454 for a
     * class_8781.
     */
    @Override
    public class_454 feather$getTab(class_8781 tab) {
        return method_2336(tab);
    }
}
