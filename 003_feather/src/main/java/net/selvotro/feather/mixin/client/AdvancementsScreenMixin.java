/*
 * Reworks class_457 while CustomAdvancementsModule is enabled. It swaps fixed literals in render,
 * mouseClicked and renderInside for sizes computed from field_22789 and field_22790. It also drops
 * the stock blit in renderWindow and draws the module's info pane background, frame and title in
 * its place. A PaneState built at the end of init is the per-screen state handed to every module
 * call, and renderWindow refreshes its currentInfoWidth at the start of each call. Mouse, scroll
 * and key events reach the module before the stock handlers, and the module can answer them
 * through the callback.
 */
package net.selvotro.feather.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.AdvancementHandlerAccess;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Provider2;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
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
public abstract class AdvancementsScreenMixin extends class_437 implements AdvancementHandlerAccess {
    /**
     * Static, so every screen instance shares it; each hook calls provide() at the point of use
     * rather than keeping the module in an instance field.
     */
    @Unique
    private static final Provider2<CustomAdvancementsModule> helperProvider = ComponentRegistry2.lazyProvider(CustomAdvancementsModule.class);


    /**
     * Set only in onInit. onRenderWindowHead always dereferences it, and modifyInsideWidth does so
     * when the module is enabled, so both depend on init having run first.
     */
    @Unique
    private CustomAdvancementsModule.PaneState windowState;


    /**
     * Handed out unchanged by feather$getAdvancementHandler.
     */
    @Shadow
    @Final
    private class_632 field_2721;
    /**
     * Passed to drawFrame in onRenderWindowBlit.
     */
    @Shadow
    @Final
    private static class_2960 field_2717;

    /**
     * The super(null) call is only there so the class compiles as a subclass of class_437.
     */
    public AdvancementsScreenMixin() {
        super(null);
    }

    @Inject(method = "init", at = @At("RETURN"))
    private void onInit(CallbackInfo ci) {
        CustomAdvancementsModule module = helperProvider.provide();
        // Each run of init replaces the state with a new PaneState built from the current
        // field_22789, discarding what the previous one held.
        this.windowState = new CustomAdvancementsModule.PaneState(module, this.field_22789);
    }

    /**
     * Bound to the target's own method and reached through feather$getTab.
     */
    @Shadow
    protected abstract class_454 method_2336(class_8781 tab);

    /**
     * Replaces the literal 252 in render with subtractHorizontalMargins applied to field_22789.
     * With require = 1, the mixin fails to apply if that literal is missing. modifyMouseClickWidth
     * does the same for mouseClicked, and the two must stay in step so clicks are tested against
     * the bounds that were drawn.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 252), require = 1)
    private int modifyRenderWidth(int constant) {
        CustomAdvancementsModule module = helperProvider.provide();
        if (!module.isEnabled()) return constant;
        return module.subtractHorizontalMargins(this.field_22789);
    }

    /**
     * Counterpart of modifyRenderWidth for the literal 140, computed from field_22790 via
     * subtractVerticalMargins.
     */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 140), require = 1)
    private int modifyRenderHeight(int constant) {
        CustomAdvancementsModule module = helperProvider.provide();
        if (!module.isEnabled()) return constant;
        return module.subtractVerticalMargins(this.field_22790);
    }

    /**
     * Same value as modifyRenderWidth, applied to mouseClicked.
     */
    @ModifyConstant(method = "mouseClicked", constant = @Constant(intValue = 252), require = 1)
    private int modifyMouseClickWidth(int constant) {
        CustomAdvancementsModule module = helperProvider.provide();
        if (!module.isEnabled()) return constant;
        return module.subtractHorizontalMargins(this.field_22789);
    }

    /**
     * Same value as modifyRenderHeight, applied to mouseClicked.
     */
    @ModifyConstant(method = "mouseClicked", constant = @Constant(intValue = 140), require = 1)
    private int modifyMouseClickHeight(int constant) {
        CustomAdvancementsModule module = helperProvider.provide();
        if (!module.isEnabled()) return constant;
        return module.subtractVerticalMargins(this.field_22790);
    }

    /**
     * Also subtracts 18 and the info pane width from the margin-adjusted value. Example: a margin
     * result of 400 with currentInfoWidth 120 turns 234 into 400 - 18 - 120 = 262.
     */
    @ModifyConstant(method = "renderInside", constant = @Constant(intValue = 234), require = 1)
    private int modifyInsideWidth(int constant) {
        CustomAdvancementsModule module = helperProvider.provide();
        if (!module.isEnabled()) return constant;
        return module.subtractHorizontalMargins(this.field_22789) - 18 - windowState.currentInfoWidth;
    }

    /**
     * Example: a margin-adjusted result of 200 replaces 113 with 200 - 27 = 173.
     */
    @ModifyConstant(method = "renderInside", constant = @Constant(intValue = 113), require = 1)
    private int modifyInsideHeight(int constant) {
        CustomAdvancementsModule module = helperProvider.provide();
        if (!module.isEnabled()) return constant;
        return module.subtractVerticalMargins(this.field_22790) - 27;
    }

    /**
     * When enabled, the call is swallowed and nothing is drawn at this point; onRenderWindowBlit
     * draws the module's frame at the same call site. When disabled, the original arguments are
     * forwarded untouched.
     */
    @Redirect(method = "renderWindow", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    public void redirectRenderWindowBlit(class_332 graphics, RenderPipeline renderPipeline, class_2960 resourceLocation, int i, int i1, float f, float g, int i2, int i3, int i4, int i5) {
        CustomAdvancementsModule module = helperProvider.provide();

        if (!module.isEnabled()) {
            graphics.method_25290(renderPipeline, resourceLocation, i, i1, f, g, i2, i3, i4, i5);
        }
    }

    /**
     * Works as a pair with onRenderWindowAfterText around the drawString call. This hook begins a
     * draw, pushes the stack and moves by 750 on the third axis. The after hook then pops the
     * stack and the pose in reverse order, and the two must stay matched or the matrix stack is
     * left unbalanced.
     */
    @Inject(method = "renderWindow", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V", shift = At.Shift.BEFORE))
    public void onRenderWindowBeforeText(class_332 graphics, int i, int i1, CallbackInfo ci) {
        if (!helperProvider.provide().isEnabled()) return;

        RenderMatrices.beginDraw(graphics);
        RenderMatrices.pushStack();
        RenderMatrices.translate(0, 0, 750);
    }

    @Inject(method = "renderWindow", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)V", shift = At.Shift.AFTER))
    public void onRenderWindowAfterText(class_332 graphics, int i, int i1, CallbackInfo ci) {
        if (!helperProvider.provide().isEnabled()) return;

        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    /**
     * Runs just before render calls renderWindow, so the info pane background is drawn before
     * anything renderWindow draws.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/advancements/AdvancementsScreen;renderWindow(Lnet/minecraft/client/gui/GuiGraphics;II)V"))
    public void onRenderWindowsParent(class_332 graphics, int i, int i1, float f, CallbackInfo ci) {
        if (!helperProvider.provide().isEnabled()) return;

        helperProvider.provide().drawInfoPaneBackground(this.windowState, this.field_22789, this.field_22790);
    }

    /**
     * Plain INVOKE placement runs this just before the blit that redirectRenderWindowBlit
     * suppresses, so when enabled, drawFrame stands in for the stock texture. Its beginDraw is
     * paired with the popPose two steps later.
     */
    @Inject(method = "renderWindow", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    public void onRenderWindowBlit(class_332 graphics, int i, int i1, CallbackInfo ci) {
        if (!helperProvider.provide().isEnabled()) return;

        RenderMatrices.beginDraw(graphics);
        helperProvider.provide().drawFrame(this.windowState, field_2717, i, i1, this.field_22789, this.field_22790);
        RenderMatrices.popPose();
    }

    /**
     * Runs whether or not the module is enabled, copying infoWidth each frame so modifyInsideWidth
     * reads the current setting. The cast assumes getSettings returns a
     * CustomAdvancementsSettings.
     */
    @Inject(method = "renderWindow", at = @At(value = "HEAD"))
    public void onRenderWindowHead(class_332 graphics, int i, int i1, CallbackInfo ci) {
        CustomAdvancementsModule module = helperProvider.provide();
        this.windowState.currentInfoWidth = ((CustomAdvancementsModule.CustomAdvancementsSettings) module.getSettings()).infoWidth;
    }

    /**
     * Placed at RETURN, so the title and frame are drawn after all of renderWindow's own drawing.
     */
    @Inject(method = "renderWindow", at = @At(value = "RETURN"))
    public void onRenderWindowReturn(class_332 graphics, int i, int i1, CallbackInfo ci) {
        if (!helperProvider.provide().isEnabled()) return;

        RenderMatrices.beginDraw(graphics);

        helperProvider.provide().drawTitleAndFrame(this.windowState, this.field_22789, this.field_22790, i, i1);

        RenderMatrices.popPose();
    }

    @Inject(method = "mouseClicked", at = @At(value = "HEAD"), cancellable = true)
    public void onMouseClicked(class_11909 mouseButtonEvent, boolean bl, CallbackInfoReturnable<Boolean> cir) {
        final double mx = mouseButtonEvent.comp_4798();
        final double my = mouseButtonEvent.comp_4799();
        final int button = mouseButtonEvent.method_74245();

        helperProvider.provide().handleMouseClick(this.windowState, this.field_22789, mx, my, button, cir);
    }

    @Inject(method = "mouseScrolled", at = @At(value = "HEAD"), cancellable = true)
    public void onMouseScrolled(double mxD, double myD, double scrollX, double scrollY, CallbackInfoReturnable<Boolean> cir) {
        helperProvider.provide().handleMouseScroll(this.windowState, this.field_22790, scrollX, scrollY, cir);
    }

    @Inject(method = "keyPressed", at = @At(value = "HEAD"), cancellable = true)
    public void onKeyPressed(class_11908 keyEvent, CallbackInfoReturnable<Boolean> cir) {
        final int key = keyEvent.comp_4795();
        final int scance = keyEvent.comp_4796();
        final int modifiers = keyEvent.comp_4797();

        helperProvider.provide().handleKeyPress(this.windowState, (class_457) (Object) this, key, scance, modifiers, cir);
    }

    @Override
    public boolean method_25400(class_11905 charEvent) {
        final int codepoint = charEvent.comp_4793();
        final int modifiers = charEvent.comp_4794();

        if (!helperProvider.provide().isEnabled()) return super.method_25400(charEvent);

        return helperProvider.provide().handleCharTyped(this.windowState, (char) codepoint, modifiers);
    }

    @Override
    public class_632 feather$getAdvancementHandler() {
        return this.field_2721;
    }

    @Override
    public class_454 feather$getTab(class_8781 tab) {
        return this.method_2336(tab);
    }
}
