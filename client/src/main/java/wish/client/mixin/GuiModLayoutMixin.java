/*
 * Replaces the HUD editor screen's router setup with a Wish shift-menu page. configureRouter is
 * cancelled at its head, a stylesheet is applied and a WishShiftMenuPage is pushed, and each later
 * render ticks that page with the mouse position. If mounting throws, the error is printed and
 * wishShiftPage stays null, so render ticks nothing.
 */
package wish.client.mixin;

import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.ui.page.WishShiftMenuPage;

@Mixin(targets = "net.selvotro.feather.HudEditorScreen")
public abstract class GuiModLayoutMixin extends FlowScreen {

    @Unique
    private WishShiftMenuPage wishShiftPage;

    /**
     * Required so the class compiles against FlowScreen's constructor.
     */
    protected GuiModLayoutMixin() {
        super(null);
    }

    @Inject(method = "configureRouter(Lnet/selvotro/feather/ScreenStack;)V", at = @At("HEAD"), cancellable = true)
    private void onMount(ScreenStack router, CallbackInfo ci) {
        // Cancelled before mounting, so the original router setup is skipped even when mounting
        // fails.
        ci.cancel();
        try {
            applyStylesheet(getScene(), "wish:ui/menu/shift-menu.css");
            wishShiftPage = new WishShiftMenuPage(this, null);
            router.pushPage(wishShiftPage);
        } catch (Throwable t) {
            System.err.println("[GuiModLayoutMixin] Error mounting Wish Shift Menu: " + t);
            t.printStackTrace();
        }
    }

    @Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
    private void onRender(class_332 DrawContext, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (wishShiftPage != null) {
            wishShiftPage.tick(mouseX, mouseY);
        }
    }
}
