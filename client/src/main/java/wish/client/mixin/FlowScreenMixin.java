package wish.client.mixin;

import net.selvotro.feather.FlaggedScreen;
import net.selvotro.feather.FlowScreen;
import net.selvotro.feather.RoutedPanel;
import net.selvotro.feather.ScreenStack;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.ui.WishDrawHelper;
import wish.client.ui.WishTitleScreenController;

/**
 * Draws Wish backgrounds behind Feather flow screens and replaces the
 * vanilla screen background with a light overlay.
 */
@Mixin(value = FlaggedScreen.class)
public class FlowScreenMixin {
    @Inject(method = "method_25394", at = @At("HEAD"))
    private void onPreFlowRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // WISH: Errors are swallowed so rendering continues.
        try {
            boolean isTitleScreen = WishTitleScreenController.isTitleScreen((class_437) (Object) this);
            // The wardrobe screen gets the in-game marker toggle but not the
            // title-screen pre-render hook.
            boolean isSuper = getClass().getName().endsWith(".WardrobeScreen") ||
                    getClass().getSimpleName().equals("WardrobeScreen");

            // WISH: Toggle the 'in-game' marker on the current page depending on whether a world is loaded.
            if (isSuper && (Object) this instanceof FlowScreen) {
                try {
                    FlowScreen fs = (FlowScreen) (Object) this;
                    class_310 mcIn = class_310.method_1551();
                    boolean isInGame = (mcIn != null && mcIn.field_1687 != null);

                    // This runs every frame, so the marker follows world load and unload without a
                    // separate event. Failures are ignored so the background below still draws.
                    ScreenStack router = fs.getRouter();
                    if (router != null) {
                        RoutedPanel current = router.currentPage();
                        if (current != null) {
                            if (isInGame) {
                                current.getStyleSet().addName("in-game");
                            } else {
                                current.getStyleSet().removeName("in-game");
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            if (isTitleScreen && !isSuper) {
                WishTitleScreenController.onPreFlowRender((FlowScreen) (Object) this, context, mouseX, mouseY, delta);
            }

            // Drawn at HEAD, before the screen's own rendering, so it sits underneath. In a world
            // this is only a translucent tint. Outside a world it is the full background plus a
            // tint.
            if (isTitleScreen || isSuper || ((Object) this) instanceof FlowScreen) {
                if (context == null)
                    return;
                FlaggedScreen screen = (FlaggedScreen) (Object) this;
                class_310 mcForBg = class_310.method_1551();
                boolean isInWorld = (mcForBg != null && mcForBg.field_1687 != null);

                if (isInWorld) {
                    WishDrawHelper.fill(context, 0.0F, 0.0F, screen.field_22789, screen.field_22790, 0x28080C16);
                } else {
                    // WISH: Out of a world, draw the full background with a dark tint.
                    WishDrawHelper.drawFullscreenBackground(context, screen.field_22789, screen.field_22790);
                    // The tint is drawn after the background so that it darkens it.
                    WishDrawHelper.fill(context, 0.0F, 0.0F, screen.field_22789, screen.field_22790, 0x3809090B);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onPostFlowRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
    }

    /**
     * WISH: Replaces the vanilla background: a light dim overlay in-game,
     * nothing otherwise.
     */
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void onRenderBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // This always cancels, so the vanilla background never draws on these screens. In a world
        // the dim has alpha 0x4D, about 30%. Outside a world nothing is drawn here, since the
        // pre-render hook supplies the background.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 != null && context != null) {
            // WISH: Render a lightweight dim overlay in-game.
            FlaggedScreen screen = (FlaggedScreen) (Object) this;
            WishDrawHelper.fill(context, 0.0F, 0.0F, screen.field_22789, screen.field_22790, 0x4D000000);
        }
        ci.cancel();
    }

    /**
     * The panorama is skipped only when no world is loaded, because the full background replaces
     * it there. In a world, or when the client instance is null, the original still runs.
     */
    @Inject(method = "method_57735", at = @At("HEAD"), cancellable = true)
    private void onRenderPanorama(class_332 context, CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 == null) {
            ci.cancel();
        }
    }
}
