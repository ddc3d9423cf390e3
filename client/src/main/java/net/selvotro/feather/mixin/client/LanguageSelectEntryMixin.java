/*
 * Hooks the head of renderContent on the language selection list entry. For codes accepted by
 * LanguageUtil, it draws a 14 pixel tall icon to the left of the list's center before the entry's
 * own content.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.RenderLayer;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Renderer;
import net.selvotro.feather.LanguageUtil;
import net.selvotro.feather.PlacedElement;
import net.selvotro.feather.Backgrounds;
import net.selvotro.feather.UiResources;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4280;
import net.minecraft.class_437;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws an icon beside language entries that LanguageUtil.shouldShowIcon accepts.
 */
@Mixin(targets = "net.minecraft.client.gui.screens.options.LanguageSelectScreen$LanguageSelectionList$Entry")
public abstract class LanguageSelectEntryMixin extends class_4280.class_4281<LanguageSelectEntryMixin> {
    /**
     * The renderer is fetched from the provider at draw time, not at class load.
     */
    @Unique
    private static final Provider<Renderer> guiRendererProvider = GuiceServices.getProvider(Renderer.class);
    /**
     * Shadows the entry's language code field, which getLanguageCode returns.
     */
    @Shadow
    @Final
    String field_41846;

    @Inject(method = { "renderContent" }, at = { @At("HEAD") })
    private void onRenderContent(class_332 graphics, int mouseX, int mouseY, boolean hovered, float partialTick, CallbackInfo ci) {
        if (!LanguageUtil.shouldShowIcon(this.getLanguageCode())) {
            // Rejected codes return before beginDraw, so there is nothing to pop on that path.
            return;
        }
        final int top = this.method_73382();
        final int height = this.method_73384();
        final class_437 currentScreen = class_310.method_1551().field_1755;
        final int featherIconSize = 14;
        // The left edge is placed 130 units left of the screen center. For a screen 854 wide, that
        // gives 427 minus 130, which is 297.
        final float left = currentScreen.field_22789 / 2.0f - 130.0f;
        // Centres the icon vertically in the entry. For top 40 and height 16, centeredY is 40 plus
        // 8 minus 7, which is 41.
        final float centeredY = top + height / 2.0f - featherIconSize / 2.0f;
        RenderMatrices.beginDraw(graphics);

        // Width is 14 times 0.67315173, about 9.42, so the icon keeps a fixed aspect ratio. The
        // model matrix is copied so later pose changes cannot alter it.
        guiRendererProvider.get().renderElement(new PlacedElement(RenderLayer.PLAIN,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                left,
                centeredY,
                0.0f,
                featherIconSize * 0.67315173F,
                featherIconSize,
                Backgrounds.texture(UiResources.ICON_TEXTURE, -1)));

        // popPose pairs with beginDraw above, and the pair must stay balanced or later GUI drawing
        // inherits a stray transform.
        RenderMatrices.popPose();
    }

    @Unique
    private String getLanguageCode() {
        return field_41846;
    }
}
