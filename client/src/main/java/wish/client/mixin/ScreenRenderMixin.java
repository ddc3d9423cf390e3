package wish.client.mixin;

import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public class ScreenRenderMixin {

    // Disables the screen blur
    @Inject(method = "method_57734", at = @At("HEAD"), cancellable = true)
    private void onApplyBlur(class_332 guiGraphics, CallbackInfo ci) {
        // This cancel is unconditional, so the vanilla theme setting has no effect on this hook.
        ci.cancel();
    }

    // Replaces the panorama with the Wish background while no world is loaded
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void onRenderPanoramaDelta(class_332 guiGraphics, float delta, CallbackInfo ci) {
        // With the vanilla theme on, returning without cancelling lets the original panorama draw.
        if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) return;
        class_437 self = (class_437)(Object)this;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // When field_1687 is set, nothing is drawn here and the original is still cancelled.
        if (client != null && client.field_1687 != null) {
            ci.cancel();
            return;
        }
        if (guiGraphics != null) {
            // Dark gradient beneath the background image
            wish.client.ui.WishDrawHelper.fillGradient(guiGraphics, 0f, 0f, self.field_22789, self.field_22790, 0xFF06080E, 0x9E0A0C10);
            
            // Fullscreen background image
            wish.client.ui.WishDrawHelper.drawFullscreenBackground(guiGraphics, self.field_22789, self.field_22790);
        }
        // The cancel also runs when guiGraphics is null, so the original never draws past this
        // point.
        ci.cancel();
    }

    // Replaces the panorama with the Wish background, or a translucent overlay while in a world
    @Inject(method = "method_57735", at = @At("HEAD"), cancellable = true)
    private void onRenderPanorama(class_332 guiGraphics, CallbackInfo ci) {
        if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) return;
        class_437 self = (class_437)(Object)this;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // When field_1687 is set, this draws a translucent fill where method_57728 would draw
        // nothing.
        if (client != null && client.field_1687 != null) {
            if (guiGraphics != null) {
                // Translucent dark overlay over the world
                wish.client.ui.WishDrawHelper.fill(guiGraphics, 0f, 0f, self.field_22789, self.field_22790, 0x4D09090B);
            }
            ci.cancel();
            return;
        }
        if (guiGraphics != null) {
            // Dark gradient beneath the background image
            wish.client.ui.WishDrawHelper.fillGradient(guiGraphics, 0f, 0f, self.field_22789, self.field_22790, 0xFF06080E, 0x9E0A0C10);
            
            // Fullscreen background image
            wish.client.ui.WishDrawHelper.drawFullscreenBackground(guiGraphics, self.field_22789, self.field_22790);
        }
        ci.cancel();
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void onScreenRenderBackground(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        class_437 self = (class_437)(Object)this;
        if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) return;
        // class_418 keeps its original background. This check must stay ahead of the
        // loading-screen cancel below.
        if (self instanceof net.minecraft.class_418) {
            return;
        }
        if (wish.client.ui.WishTitleScreenController.isLoadingScreen(self)) {
            ci.cancel();
            return;
        }
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        // When client is null, neither branch runs and the original background draws.
        if (client != null && client.field_1687 == null) {
            wish.client.ui.WishTitleScreenController.renderScreenBackgroundAndContainers(client, guiGraphics, self, self.field_22789, self.field_22790, mouseX, mouseY);
            ci.cancel();
        } else if (client != null && client.field_1687 != null) {
            // Translucent dark overlay over the world
            if (guiGraphics != null) {
                wish.client.ui.WishDrawHelper.fill(guiGraphics, 0f, 0f, self.field_22789, self.field_22790, 0x4D000000);
                // The in-game background this cancel skips is where the screen render event fires
                // under the vanilla look (its method_52752's return), so it fires here in its place.
                net.selvotro.feather.ScreenRenderListener.afterRender.invoker().render(self, ((net.selvotro.feather.FeatherStackProvider) guiGraphics).feather$asFeatherStack());
            }
            ci.cancel();
        }
    }

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void onScreenRender(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        class_437 self = (class_437)(Object)this;
        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        
        // Leave screens alone while an overlay is shown
        if (client != null && client.method_18506() != null) {
            return;
        }

        if (wish.client.ui.WishTitleScreenController.isLoadingScreen(self)) {
            // The vanilla theme check comes after isLoadingScreen, so with that theme on the
            // original loading render still runs.
            if (wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) return;
            if (client != null) {
                // A WishLoadingScreen is not opened if one is already current or while
                // isDisconnecting() is true. This stops later calls from stacking new ones.
                if (!(client.field_1755 instanceof wish.client.ui.WishLoadingScreen) && !wish.client.ui.WishLoadingScreen.isDisconnecting()) {
                    if (client.field_1687 == null || client.field_1724 == null) {
                        client.method_1507(new wish.client.ui.WishLoadingScreen(self, null));
                    }
                }
            }
            // The original render of a loading screen is always skipped, even when no replacement
            // was opened.
            ci.cancel();
            return;
        }
        
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onScreenPostRender(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        class_437 self = (class_437)(Object)this;
        // A TAIL hook draws after the original render, so the overlay sits above class_442's
        // content.
        if (self instanceof net.minecraft.class_442) {
            if (!wish.client.config.WishClientConfig.getInstance().isVanillaTheme()) {
                wish.client.ui.WishWelcomeOverlay.render(guiGraphics, self.field_22789, self.field_22790, mouseX, mouseY, partialTick);
            }
        }
    }
}
