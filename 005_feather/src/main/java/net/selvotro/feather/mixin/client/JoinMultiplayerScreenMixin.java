/*
 * Extends the multiplayer screen class_500 with feather's server list overlay when the
 * ChatFormatSettings service reports enabled. The init hook adds an overlay widget and can refresh
 * the server list. The render hook draws the title through the GUI batch renderer, then the
 * widget, then stops the rest of the vanilla render. The selection and delete hooks forward the
 * selected entry's info to ServerListHelper and ServerDeleteHelper. Only the init and render hooks
 * check the enabled flag.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.TextureRegistry;
import net.selvotro.feather.ServerEntryAccess;
import net.selvotro.feather.ServerListHelper;
import net.selvotro.feather.ServerDeleteHelper;
import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.TextWrapper;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.MouseHelper;
import net.selvotro.feather.TextDrawer;
import net.selvotro.feather.Services;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.TextBatchData;
import net.selvotro.feather.ColorValue;
import net.selvotro.feather.ProviderFactory;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public abstract class JoinMultiplayerScreenMixin extends class_437 {

    @Unique
    private static final Provider<GuiBatchRenderer> renderPipelineProvider = ProviderFactory.providerOf(GuiBatchRenderer.class);

    @Unique
    private static final ServiceHandle<ChatFormatSettings> featureConfig = Services.getService(ChatFormatSettings.class);

    @Shadow
    protected class_4267 field_3043;

    @Shadow
    private boolean field_3048;

    @Shadow
    private class_4185 field_3047;

    @Shadow
    private class_4185 field_3041;

    /**
     * Stays null until init runs with the feature enabled, which is why render checks it before
     * drawing.
     */
    @Unique
    private class_342 overlayWidget;

    /**
     * Needed for the class to compile, because class_437 has a constructor that takes a class_2561
     * title.
     */
    public JoinMultiplayerScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        if (!featureConfig.get().getSettings().enabled) {
            return;
        }

        // Because the hook is at TAIL, the widget is built after the screen's own init. It is
        // sized from the screen width field_22789 and registered with method_48265.
        this.overlayWidget = ServerListHelper.createOverlayWidget(this.field_22789);
        this.method_48265(overlayWidget);

        // The server list is refreshed only when field_3048 is set.
        if (this.field_3048) {
            ServerListHelper.updateServerList(this.field_3043);
        }
    }

    @Inject(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawCenteredString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V",
                    shift = At.Shift.BEFORE
            ),
            cancellable = true
    )
    private void renderOverlay(class_332 guiGraphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!featureConfig.get().getSettings().enabled) {
            return;
        }

        // The cursor position comes from MouseHelper rather than the mouseX and mouseY arguments,
        // and only the widget uses it.
        int mx = (int) MouseHelper.getMouseX();
        int my = (int) MouseHelper.getMouseY();

        RenderMatrices.beginDraw(guiGraphics);
        ColorValue color = ColorUtil.ofRgb(0xFFFFFF);
        // The title is centred by halving both widths. For a screen width of 400 and a title width
        // of 100, the text starts at x 200 - 50 = 150, and y is fixed at 8.
        renderPipelineProvider.get().renderTextBatch(
                new TextBatchData(
                        TextureRegistry.TEXT_PIPELINE,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        this.field_22789 / 2f - TextDrawer.getTextWidth(this.field_22785) / 2f,
                        8,
                        TextWrapper.getLineHeight(this.field_22785),
                        color
                )
        );

        RenderMatrices.popPose();

        if (this.overlayWidget != null) {
            this.overlayWidget.method_25394(guiGraphics, mx, my, partialTick);
        }

        // Cancelling here returns from render before the drawCenteredString call, so that call and
        // the rest of the vanilla render body never run.
        ci.cancel();
    }

    @Inject(method = "onSelectedChange", at = @At("RETURN"))
    public void onServerSelected(CallbackInfo ci) {
        // Only entries that implement ServerEntryAccess carry the info the helper needs. Any other
        // selection, or no selection, leaves the buttons as the target method left them.
        class_4267.class_504 entry = this.field_3043.method_25334();
        if (!(entry instanceof ServerEntryAccess)) return;

        ServerListHelper.updateButtons(
                ((ServerEntryAccess) entry).feather$getServerlistEntryInfo(),
                this.field_3047,
                this.field_3041
        );
    }

    /**
     * Runs at HEAD, before the target's body, and notifies the helper only when confirmed is true.
     */
    @Inject(method = "deleteCallback", at = @At("HEAD"))
    public void onDeleteConfirmed(boolean confirmed, CallbackInfo ci) {
        if (!confirmed) return;
        class_4267.class_504 entry = this.field_3043.method_25334();
        if (!(entry instanceof ServerEntryAccess)) return;

        ServerDeleteHelper.onDelete(((ServerEntryAccess) entry).feather$getServerlistEntryInfo());
    }

}
