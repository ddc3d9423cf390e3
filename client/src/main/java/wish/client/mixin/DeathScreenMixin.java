/*
 * Restyles class_418 unless the vanilla theme is on. After method_25426 it restacks the screen's
 * buttons into one centered column, and it replaces method_25420 with three two-colour fills.
 * After method_25394 it draws the player's coordinates at y 115 when DeathInfoModule asks for
 * them. Each hook checks the theme on its own, so a theme switch takes effect the next time that
 * hook runs.
 */
package wish.client.mixin;

import java.util.List;

import net.selvotro.feather.DeathInfoModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_418;
import net.minecraft.class_4185;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.config.WishClientConfig;
import wish.client.ui.WishDrawHelper;

@Mixin(class_418.class)
public class DeathScreenMixin {
    @Shadow
    private List<class_4185> field_33809; // Respawn/TitleScreen buttons

    @Shadow
    private class_746 field_63893; // Player

    @Unique
    private static final ValueHolder<DeathInfoModule> deathInfo = ModuleRegistry2.lazy(DeathInfoModule.class);

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void onInitDeathScreen(CallbackInfo ci) {
        if (WishClientConfig.getInstance().isVanillaTheme())
            return;

        class_418 screen = (class_418) (Object) this;

        // Width is 204 but keeps 20 pixels free on each side of narrow screens: a 200-wide screen
        // gets 160 at x 20, and a 300-wide one gets 204 at x 48.
        int buttonW = Math.min(204, screen.field_22789 - 40);
        int buttonH = 26;
        int buttonGap = 8;
        int x = (screen.field_22789 - buttonW) / 2;

        if (field_33809 == null || field_33809.isEmpty())
            return;

        int buttonCount = field_33809.size();
        int totalButtonsHeight = buttonCount * buttonH + (buttonCount - 1) * buttonGap;

        // Move buttons below the coordinates line at ~115, keeping them on screen
        int baseY = Math.max(134, screen.field_22790 / 2 - 8);
        // Two buttons take 2*26 + 8 = 60. On a 240-high screen baseY stays 134, since its bottom
        // of 194 is under the 224 limit. On a 180-high screen 194 passes 164, so baseY becomes 180
        // - 60 - 16 = 104.
        if (baseY + totalButtonsHeight > screen.field_22790 - 16) {
            baseY = screen.field_22790 - totalButtonsHeight - 16;
        }

        for (int i = 0; i < field_33809.size(); i++) {
            class_4185 btn = field_33809.get(i);
            btn.method_46421(x);
            // Each button sits one height plus one gap (34 pixels) below the previous one, in list
            // order.
            btn.method_46419(baseY + i * (buttonH + buttonGap));
            btn.method_25358(buttonW);
            btn.method_53533(buttonH);
        }
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void onRenderDeathBackground(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (WishClientConfig.getInstance().isVanillaTheme())
            return;

        class_418 screen = (class_418) (Object) this;
        int sw = screen.field_22789;
        int sh = screen.field_22790;

        if (context != null) {
            context.method_25296(0, 0, sw, sh, 0x6D450707, 0xA81E0202);
            context.method_25296(0, 0, sw, 45, 0x3D000000, 0x00000000);
            context.method_25296(0, sh - 45, sw, sh, 0x00000000, 0x55000000);
        }

        // Cancelled even when context is null, so the original background never draws while the
        // Wish theme is on.
        ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onRenderDeathScreenTail(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (WishClientConfig.getInstance().isVanillaTheme())
            return;

        class_418 screen = (class_418) (Object) this;
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1772 == null || ctx == null)
            return;

        // The coordinates follow Death Info's death screen flag.
        DeathInfoModule info = deathInfo.getValue();
        // deathInfo resolves the module lazily; a null module or a null player skips the text.
        if (field_63893 != null && info != null && info.showsCoordsInDeathScreen()) {
            try {
                String posTxt = DeathInfoModule.formatCoordinates(field_63893);
                // The text is centered by its measured width: 100 pixels on a 320-wide screen
                // gives tx 110. Any error while formatting or drawing is swallowed, so the rest of
                // the frame still renders.
                int tw = mc.field_1772.method_1727(posTxt);
                // Position slightly above the dynamic buttons
                float tx = (screen.field_22789 - tw) / 2f;
                float ty = 115;
                WishDrawHelper.drawText(ctx, mc.field_1772, posTxt, tx, ty, 0x99CBD5E1, true);
            } catch (Throwable ignored) {
            }
        }
    }
}
