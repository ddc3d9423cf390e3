/*
 * Draws an extra icon at the start of each language list entry's render, but only for entries
 * whose language code LanguageSupport reports as supported. The icon's position comes from the
 * current screen's width and the entry's row. It is queued through the shared GuiBatchRenderer
 * between RenderMatrices.beginDraw and RenderMatrices.popPose, and the vanilla render then runs as
 * usual.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.Brushes;
import net.selvotro.feather.FontIds;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.ItemTexture;
import net.selvotro.feather.LanguageSupport;
import net.selvotro.feather.ProviderFactory;
import net.selvotro.feather.RectBatchData;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.gui.screens.options.LanguageSelectScreen$LanguageSelectionList$Entry")
public abstract class LanguageEntryMixin {

    @Unique
    private static final Provider<GuiBatchRenderer> iconRendererProvider = ProviderFactory.create(GuiBatchRenderer.class);

    @Shadow @Final String field_41846;

    /**
     * @reason Render Feather language icon.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void renderModIcon(class_332 context, int index, int y, int x, int w, int h, int mouseX, int mouseY, boolean hovered, float deltaTicks, CallbackInfo ci) {
        // field_41846 holds the entry's language code; for an unsupported code nothing is drawn
        // and the vanilla render continues untouched.
        if (!LanguageSupport.isSupported(getLanguageCode())) {
            return;
        }

        class_437 currentScreen = class_310.method_1551().field_1755;
        int iconSize = 14;
        // Uses a fixed offset left of the screen centre, e.g. a screen width of 320 gives 160 -
        // 130 = 30.
        float iconX = currentScreen.field_22789 / 2.0f - 130.0f;
        // Centres the 14-pixel icon vertically in the row, e.g. y = 40 and h = 20 give 40 + 10 - 7
        // = 43.
        float iconY = y + h / 2.0f - iconSize / 2.0f;

        RenderMatrices.beginDraw(context);
        // Width is iconSize times 0.67315173, about 9.42 for 14, while height stays 14. The model
        // matrix is copied, so later pose changes do not alter the queued entry.
        iconRendererProvider.get().renderBatchEntry(new RectBatchData(
            ItemTexture.LANGUAGE_ICON,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            iconX, iconY,
            0, iconSize * 0.67315173f, iconSize,
            Brushes.create(FontIds.DEFAULT, -1)
        ));
        // Pairs with beginDraw above, and the early return for unsupported codes happens before
        // either call.
        RenderMatrices.popPose();
    }

    @Unique
    private String getLanguageCode() {
        return field_41846;
    }

}
