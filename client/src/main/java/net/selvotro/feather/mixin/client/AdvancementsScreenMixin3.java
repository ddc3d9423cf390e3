/*
 * Resizes the class_457 screen and adds an info pane to it while CustomAdvancementsModule is
 * present and isEnabled3 is true; otherwise every hooked value and call is left as it was.
 * Constant hooks swap fixed sizes in method_25394, method_25402 and method_2337 for sizes derived
 * from the screen's field_22789 and field_22790. A ScreenState built at the end of method_25426 is
 * shared by the draw hooks, which refresh its currentInfoWidth at the head of method_2334 and draw
 * fill, frame and title around that method. The same state goes to the input hooks, which forward
 * events to the module with their callback so it can cancel them.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.selvotro.feather.CustomAdvancementsModule;
import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.AdvancementHandlerAccess;
import net.selvotro.feather.ValueHolder;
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
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_457.class)
public abstract class AdvancementsScreenMixin3 extends class_437 implements AdvancementHandlerAccess {
    
    /**
     * Static, so one lazy lookup serves every screen instance. getValue can yield null, and each
     * hook then falls back to the vanilla value or call.
     */
    @Unique
    private static final ValueHolder<CustomAdvancementsModule> feather$zjx = ModuleRegistry2.lazy(CustomAdvancementsModule.class);

    /**
     * Per-screen state, null until method_25426 has returned with the module present. The draw
     * hooks and the method_2337 width hook skip while it is null, but the input hooks pass it to
     * the module as it is, so those module handlers can receive null.
     */
    @Unique
    private CustomAdvancementsModule.ScreenState feather$obb;

    protected AdvancementsScreenMixin3(class_2561 component) {
        super(component);
    }

    /**
     * Runs after method_25426 returns and builds a fresh state from the current field_22789 and
     * field_22790 each time, replacing any earlier one. It checks only that the module exists, not
     * isEnabled3, so enabling the module later still finds a state.
     */
    @Inject(method = "method_25426", at = @At("RETURN"))
    private void feather$erj(CallbackInfo ci) {
        CustomAdvancementsModule advancementsScreen = feather$zjx.getValue();
        if (advancementsScreen == null) {
            return;
        }

        this.feather$obb = new CustomAdvancementsModule.ScreenState(advancementsScreen, this.field_22789, this.field_22790);
    }

    /**
     * Replaces the 252 constant in method_25394 with the module's inner width for the current
     * field_22789. require = 1 makes the mixin fail when it is applied if that constant is not
     * found.
     */
    @ModifyExpressionValue(method = "method_25394", at = @At(value = "CONSTANT", args = "intValue=252"), require = 1)
    private int feather$ncd(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen != null && customAdvancementsScreen.isEnabled3()) {
            return customAdvancementsScreen.getInnerWidth(this.field_22789);
        }

        return orig;
    }

    /**
     * Same pattern for the 140 constant, whose replacement comes from getInnerHeight of
     * field_22790.
     */
    @ModifyExpressionValue(method = "method_25394", at = @At(value = "CONSTANT", args = "intValue=140"), require = 1)
    private int feather$kld(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen != null && customAdvancementsScreen.isEnabled3()) {
            return customAdvancementsScreen.getInnerHeight(this.field_22790);
        }

        return orig;
    }

    /**
     * The same two constants are replaced in method_25402, which the click hook further down shows
     * handles mouse input, so its bounds follow the same sizes that method_25394 draws with.
     */
    @ModifyExpressionValue(method = "method_25402", at = @At(value = "CONSTANT", args = "intValue=252"), require = 1)
    private int feather$ity(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen != null && customAdvancementsScreen.isEnabled3()) {
            return customAdvancementsScreen.getInnerWidth(this.field_22789);
        }

        return orig;
    }

    @ModifyExpressionValue(method = "method_25402", at = @At(value = "CONSTANT", args = "intValue=140"), require = 1)
    private int feather$nqo(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen != null && customAdvancementsScreen.isEnabled3()) {
            return customAdvancementsScreen.getInnerHeight(this.field_22790);
        }

        return orig;
    }

    /**
     * Gives the width left beside the info pane: inner width minus 18 minus currentInfoWidth, so
     * an inner width of 400 with a 120 pane gives 400 - 18 - 120 = 262. Without a ScreenState the
     * original 234 is kept, even while the module is enabled.
     */
    @ModifyExpressionValue(method = "method_2337", at = @At(value = "CONSTANT", args = "intValue=234"), require = 1)
    private int feather$qyw(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen != null && customAdvancementsScreen.isEnabled3() && feather$obb != null) {
            return customAdvancementsScreen.getInnerWidth(this.field_22789) - 18 - feather$obb.currentInfoWidth;
        }

        return orig;
    }

    /**
     * Inner height minus 27, so 300 becomes 273. Unlike the width hook above, this one does not
     * need the ScreenState.
     */
    @ModifyExpressionValue(method = "method_2337", at = @At(value = "CONSTANT", args = "intValue=113"), require = 1)
    private int feather$zbf(int orig) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen != null && customAdvancementsScreen.isEnabled3()) {
            return customAdvancementsScreen.getInnerHeight(this.field_22790) - 27;
        }

        return orig;
    }

    /**
     * While enabled, every method_25290 call in method_2334 is dropped, since the redirect names
     * no ordinal. Otherwise the call is forwarded with its arguments unchanged.
     */
    @Redirect(method = "method_2334", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V"))
    public void feather$lay(class_332 instance, RenderPipeline pipeline, class_2960 identifier, int i, int j, float f, float g, int k, int l, int m, int n) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            instance.method_25290(pipeline, identifier, i, j, f, g, k, l, m, n);
        }
    }

    /**
     * Backs feather$getTab below.
     */
    @Shadow protected abstract class_454 method_2336(class_8781 node);

    /**
     * Injects at the same method_25290 call site that the redirect replaces and runs before it,
     * putting the module's frame there. The frame is drawn with the shadowed field_2717 at the x,
     * y offsets method_2334 received. This method is an overload of the redirect's name with other
     * parameters.
     */
    @Inject(method = "method_2334", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V"))
    public void feather$lay(class_332 context, int x, int y, int mouseX, int mouseY, CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3() || feather$obb == null) {
            return;
        }

        // The module draw is bracketed by setGuiGraphics and then popPoseStack, the same pairing
        // used at every other draw hook in this class.
        ErrorGuard.setGuiGraphics(context);
        customAdvancementsScreen.drawInfoPaneFrame(feather$obb, this.field_2717, x, y, this.field_22789, this.field_22790);
        ErrorGuard.popPoseStack();

    }

    /**
     * Before each method_51439 call in method_2334, pushes a matrix and shifts it 750 along Z. The
     * hook after the call pops it, and both test the same condition so each push has its pop.
     */
    @Inject(method = "method_2334", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51439(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IIIZ)V", shift = At.Shift.BEFORE))
    public void feather$rvz(class_332 graphics, int x, int y, int mouseX, int mouseY, CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            return;
        }

        GraphicsMatrixStack matrixStack = GraphicsMatrixStack.of(graphics);
        matrixStack.pushMatrix();
        matrixStack.shiftZLayer(750);
    }

    @Inject(method = "method_2334", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_51439(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IIIZ)V", shift = At.Shift.AFTER))
    public void feather$alo(class_332 graphics, int x, int y, int mouseX, int mouseY, CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            return;
        }

        GraphicsMatrixStack.of(graphics).popMatrix();
    }

    @Shadow @Final private class_632 field_2721;

    @Shadow @Final private static class_2960 field_2717;

    /**
     * Placed just before method_25394 calls method_2334, so the pane fill is drawn under
     * everything method_2334 draws.
     */
    @Inject(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_457;method_2334(Lnet/minecraft/class_332;IIII)V"))
    public void feather$alo(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3() || feather$obb == null) {
            return;
        }

        ErrorGuard.setGuiGraphics(context);
        customAdvancementsScreen.drawInfoPaneFill(feather$obb, this.field_22789, this.field_22790);
        ErrorGuard.popPoseStack();
    }

    /**
     * Copies the configured infoWidth into the state at the start of each method_2334 call, so a
     * changed setting shows on the next draw. It skips the isEnabled3 test, keeping the width
     * current while the module is disabled.
     */
    @Inject(method = "method_2334", at = @At("HEAD"))
    public void feather$uto(class_332 context, int x, int y, int mouseX, int mouseY, CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || feather$obb == null) {
            return;
        }

        CustomAdvancementsModule.WindowState state = customAdvancementsScreen.getConfig();
        feather$obb.currentInfoWidth = state.infoWidth;
    }

    /**
     * At RETURN the title is drawn last, on top of what method_2334 and the frame hook drew.
     */
    @Inject(method = "method_2334", at = @At("RETURN"))
    public void feather$toj(class_332 context, int x, int y, int mouseX, int mouseY, CallbackInfo ci) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3() || feather$obb == null) {
            return;
        }

        ErrorGuard.setGuiGraphics(context);
        customAdvancementsScreen.drawInfoPaneTitle(feather$obb, this.field_22789, this.field_22790, x, y);
        ErrorGuard.popPoseStack();
    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    public void feather$rvz(class_11909 event, boolean withinBounds, CallbackInfoReturnable<Boolean> cir) {
        double x = event.comp_4798(), y = event.comp_4799();
        int button = event.method_74245();

        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            return;
        }
        // Only the width, field_22789, is passed. The module gets cir and can set a result through
        // it that ends method_25402 before the vanilla code runs.
        customAdvancementsScreen.onMouseClicked(feather$obb, this.field_22789, x, y, button, cir);
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    public void feather$lay(double x, double y, double xAmount, double yAmount, CallbackInfoReturnable<Boolean> cir) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            return;
        }

        // Scrolling gets the height, field_22790, and the two scroll amounts; the x and y position
        // is not passed on.
        customAdvancementsScreen.onMouseScrolled(feather$obb, this.field_22790, xAmount, yAmount, cir);
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    public void feather$rvz(class_11908 keyEvent, CallbackInfoReturnable<Boolean> cir) {
        int keyCode = keyEvent.comp_4795();
        int scanCode = keyEvent.comp_4796();
        int modifiers = keyEvent.comp_4797();

        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            return;
        }

        // The mixin instance is cast through Object to class_457, the type it is merged into at
        // runtime, so the module receives the screen itself.
        customAdvancementsScreen.onKeyPressed(feather$obb, (class_457) (Object) this, keyCode, scanCode, modifiers, cir);
    }

    /**
     * Overrides method_25400 inherited from class_437 rather than injecting into it. While
     * disabled it defers to super; while enabled the module's boolean is the whole result, with
     * comp_4793 narrowed to char.
     */
    @Override
    public boolean method_25400(class_11905 characterEvent) {
        CustomAdvancementsModule customAdvancementsScreen = feather$zjx.getValue();
        if (customAdvancementsScreen == null || !customAdvancementsScreen.isEnabled3()) {
            return super.method_25400(characterEvent);
        }

        return customAdvancementsScreen.onCharTyped(feather$obb, (char) characterEvent.comp_4793(), characterEvent.comp_4794());
    }

    /**
     * Exposes the shadowed field_2721 and method_2336 through AdvancementHandlerAccess to code outside the
     * mixin.
     */
    @Override
    public class_632 feather$getAdvancementHandler() {
        return this.field_2721;
    }

    @Override
    public class_454 feather$getTab(class_8781 node) {
        return method_2336(node);
    }
}
