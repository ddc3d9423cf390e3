/*
 * Before each FlowScreen render, title screens call WishWelcomeOverlay.onTitleScreenInit. After
 * the render, the controller's post-render runs for every FlowScreen, and then the overlay is
 * drawn on title screens using the screen's field_22789 and field_22790 as width and height. A
 * click while the overlay is active only dismisses the overlay and the welcome. Any other click
 * dismisses the welcome and then lets the controller consume it.
 */
package wish.client.mixin;

import net.selvotro.feather.FlowScreen;
import net.minecraft.class_11909;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.ui.WishTitlePageHelper;
import wish.client.ui.WishTitleScreenController;
import wish.client.ui.WishWelcomeOverlay;

/**
 * Hooks render and mouse clicks on FlowScreen screens to drive the welcome overlay and
 * WishTitleScreenController.
 */
@Mixin(FlowScreen.class)
public class KhlScreenMixin {

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void onPreFlowRender(class_332 graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        // onTitleScreenInit is called on every render frame of a title screen, not just once.
        if (WishTitleScreenController.isTitleScreen((class_437) (Object) this)) {
            WishWelcomeOverlay.onTitleScreenInit();
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onPostFlowRender(class_332 graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        // Runs for every FlowScreen screen, title or not; the overlay is drawn after it so it sits on
        // top.
        WishTitleScreenController.onPostFlowRender((FlowScreen) (Object) this, graphics, mouseX, mouseY, tickDelta);

        if (WishTitleScreenController.isTitleScreen((class_437) (Object) this)) {
            class_437 self = (class_437) (Object) this;
            WishWelcomeOverlay.render(graphics, self.field_22789, self.field_22790,
                mouseX, mouseY, tickDelta);
        }
    }

    @Inject(method = "method_25406", at = @At("HEAD"), cancellable = true)
    private void onFlowMouseClicked(class_11909 click, CallbackInfoReturnable<Boolean> cir) {
        // While the overlay is active the click stops here, so the controller never sees it.
        if (WishWelcomeOverlay.isActive()) {
            WishWelcomeOverlay.dismiss();
            WishTitlePageHelper.dismissWelcome();
            cir.setReturnValue(true);
            return;
        }

        // The welcome is dismissed on every click, even when the controller does not consume it.
        WishTitlePageHelper.dismissWelcome();

        // comp_4798 and comp_4799 are passed as the click coordinates; a true result makes the
        // original click handling return true without running.
        if (WishTitleScreenController.onFlowMouseClicked((FlowScreen) (Object) this,
            click.comp_4798(), click.comp_4799())) {
            cir.setReturnValue(true);
        }
    }
}
