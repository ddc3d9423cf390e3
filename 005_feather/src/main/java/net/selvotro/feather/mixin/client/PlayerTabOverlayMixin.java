/*
 * Adjusts the player list overlay in three ways: it widens the first name-width measurement in
 * render, moves the hearts right, and replaces the first drawString in render with a batched draw
 * shifted by a per-player offset. captureProfileId stores the UUID of the profile read at the
 * second getProfile call in the static lastRenderedPlayerId. drawScoreWithOffset reads that field,
 * so its offset depends on the capture having already run for the row being drawn.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.ChatFormatSettings;
import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.ProviderFactory;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.Services;
import net.selvotro.feather.TextBatchData;
import net.selvotro.feather.TextWrapper;
import net.selvotro.feather.TextureRegistry;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_5348;
import net.minecraft.class_640;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_355.class)
public class PlayerTabOverlayMixin {

    @Unique private static final Provider<GuiBatchRenderer> drawQueueProvider = ProviderFactory.create(GuiBatchRenderer.class);
    @Unique private static final ServiceHandle<ChatFormatSettings> hudModuleProvider = Services.handle(ChatFormatSettings.class);
    /**
     * Static and shared by every overlay; it stays null until the first capture and then holds
     * whichever profile id was read last.
     */
    @Unique private static UUID lastRenderedPlayerId = null;

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Font;width(Lnet/minecraft/network/chat/FormattedText;)I", ordinal = 0))
    private int widenTabName(class_327 instance, class_5348 text, Operation<Integer> original) {
        // Adds 9 to the first width measurement in render, so a name measured at 40 pixels counts
        // as 49.
        return original.call(instance, text) + 9;
    }

    @WrapOperation(
        method = "render",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/PlayerInfo;getProfile()Lcom/mojang/authlib/GameProfile;", ordinal = 1),
        require = 1, allow = 1
    )
    private GameProfile captureProfileId(class_640 instance, Operation<GameProfile> original) {
        com.mojang.authlib.GameProfile profile = original.call(instance);
        // Keeps only the id; the profile is returned unchanged so render continues with it.
        lastRenderedPlayerId = profile.getId();
        return profile;
    }
    @ModifyArg(
        method = "renderTablistScore",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/PlayerTabOverlay;renderTablistHearts(IIILjava/util/UUID;Lnet/minecraft/client/gui/GuiGraphics;I)V"),
        index = 1
    )
    private int shiftHeartsX(int xIn) {
        // Moves the second argument of renderTablistHearts 8 pixels right, e.g. 100 becomes 108.
        return xIn + 8;
    }

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V", ordinal = 0))
    private void drawScoreWithOffset(class_332 instance, class_327 renderer, class_2561 text, int x, int y, int color, Operation<Void> original) {
        ChatFormatSettings settings = hudModuleProvider.get();
        // When no settings are available, the score keeps its original x.
        if(settings != null) {
            // The offset is looked up from the last captured id and the original position, so a
            // null id is passed on as is.
            x += settings.getScoreOffsets().offsetFor(lastRenderedPlayerId, x, y);
        }

        // Raises z by 1 before queuing and lowers it by 1 after, so the surrounding pose ends
        // where it started.
        RenderMatrices.translateDouble(0.0f, 0.0f, 1.0f);
        // The wrapped original drawString is never called. Instead the text is queued to the batch
        // renderer with a copy of the current model matrix and the normalised colour.
        drawQueueProvider.get().renderTextBatch(new TextBatchData(
            TextureRegistry.FONT,
            new Matrix4f(RenderMatrices.currentModelMatrix()),
            x, y,
            TextWrapper.toSequence(text),
            ColorUtil.normalize(color)
        ));
        RenderMatrices.translateDouble(0.0f, 0.0f, -1.0f);
    }
}
