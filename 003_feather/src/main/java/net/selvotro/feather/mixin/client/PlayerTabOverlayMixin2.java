/*
 * Adjusts class_355 tab list drawing. The first name width measured in render is padded by 9, the
 * hearts' start x is moved by 8, and the first drawString in render is replaced by a draw through
 * GuiBatchRenderer, shifted by a ModuleConfig score offset. The captureTabProfile wrapper stores
 * the entry's UUID in static lastPlayerUuid, and drawTabScoreString reads it back. This relies on
 * the wrapped getProfile call running before the draw for the same entry.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.GlobalInjector;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.ModuleConfig;
import net.selvotro.feather.Placement;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.TextureFactory;
import net.selvotro.feather.ValueKey;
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
public class PlayerTabOverlayMixin2 {

    /**
     * The renderer is fetched with get() on every draw.
     */
    @Unique
    private static final Provider<GuiBatchRenderer> renderQueueProvider  = GlobalInjector.getProvider(GuiBatchRenderer.class);

    @Unique
    private static final Provider2<ModuleConfig> playerScoreHolder = ComponentRegistry2.lazyProvider(ModuleConfig.class);

    /**
     * Static, so it is shared by all overlay instances; it is null until a profile has been
     * captured, and then getScoreOffset receives null.
     */
    @Unique
    private static UUID lastPlayerUuid = null;

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/Font;width(Lnet/minecraft/network/chat/FormattedText;)I", ordinal = 0))
    private int padTabTextWidth(class_327 instance, class_5348 component, Operation<Integer> original) {
        // For example, a 50-pixel name is measured as 59, leaving room for the 9 extra pixels.
        return original.call(instance, component) + 9;
    }

    // Remembers the UUID of the player whose entry is being drawn, for the score offset below.
    @WrapOperation(
        method = "render",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/PlayerInfo;getProfile()Lcom/mojang/authlib/GameProfile;", ordinal = 1),
        require = 1,
        allow = 1
    )
    private GameProfile captureTabProfile(final class_640 playerInfo, final Operation<GameProfile> original) {
        // require and allow of 1 make mixin application fail unless exactly one call matches, here
        // the second getProfile call in render.
        GameProfile profile = original.call(playerInfo);
        // Stored before returning, so the following name draw can look up this entry's offset.
        lastPlayerUuid = profile.id();
        return profile;
    }

    @ModifyArg(
        method = "renderTablistScore",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/PlayerTabOverlay;renderTablistHearts(IIILjava/util/UUID;Lnet/minecraft/client/gui/GuiGraphics;I)V"),
        index = 1
    )
    private int shiftTablistHearts(int startX) {
        // index 1 is the second int argument of renderTablistHearts; for example, 100 becomes 108.
        return startX + 8;
    }

    // Draws the entry name through Feather's text renderer instead of the vanilla call.
    @WrapOperation(
            method = "render",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V",
                    ordinal = 0
            )
    )
    private void drawTabScoreString(
            final class_332 instance,
            final class_327 font,
            final class_2561 component,
            final int x,
            final int y,
            final int color,
            final Operation<Void> original
    ) {
        ModuleConfig config = playerScoreHolder.provide();
        int offsetX = x;
        if (config != null) {
            // The offset is added to the incoming x, so x 20 with an offset of 5 draws at 25;
            // without a config, x is kept.
            offsetX += config.getScores().getScoreOffset(lastPlayerUuid, offsetX, y);
        }

        // z is raised by 1 before the model matrix is copied into the placement, so the copy keeps
        // the raised z after the translate is undone.
        RenderMatrices.translate(0, 0, 1);
        // original is never called, so this replaces the vanilla draw, and the color is passed as
        // a repeated color texture.
        renderQueueProvider.get().renderText(
                new Placement(
                        ValueKey.DEFAULT_PRIMARY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        offsetX,
                        y,
                        FormattedText.fromComponent(component),
                        TextureFactory.fromColorRepeated(color)
                )
        );
        // Undoes the translate so later drawing in render keeps its original z.
        RenderMatrices.translate(0, 0, -1);
    }

}
