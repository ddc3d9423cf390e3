/*
 * Reports loaded skin textures for a player to SkinLoadListener. At the head of method_52859 on
 * class_1071, the UUID argument is saved into an instance field. At return, the resulting future
 * is wrapped, and on successful completion skinLoaded is fired for the body texture and, when
 * present, for the cape and elytra textures.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.feather.SkinLoadListener;
import net.minecraft.class_1071;
import net.minecraft.class_2960;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1071.class)
public class SkinManagerMixin {
    @Unique
    private UUID skinUuid;

    /**
     * argsOnly limits the match to method parameters, and the value is returned unchanged, so the
     * target sees the same UUID.
     */
    @ModifyVariable(method = "method_52859", at = @At("HEAD"), argsOnly = true)
    public UUID captureSkinUuid(UUID uuid) {
        skinUuid = uuid;
        return uuid;
    }

    @ModifyReturnValue(method = "method_52859", at = @At("RETURN"))
    public CompletableFuture<class_8685> onRegisterTextures(CompletableFuture<class_8685> future) {
        // whenComplete yields a future with the same outcome. Listeners are skipped on failure or
        // a null skin. The id is read now, since a later call replaces skinUuid before this
        // future completes.
        UUID uuid = skinUuid;
        return future.whenComplete(((skin, throwable) -> {
            if (throwable != null || skin == null) {
                return;
            }

            // Only the exact string "slim" marks a slim model. Any other value from method_15434
            // is reported as WIDE_SKIN.
            boolean isSlim = skin.comp_1629().method_15434().equals("slim");

            {
                class_2960 resourceLocation = skin.comp_1626().comp_3627();
                SkinLoadListener.skinLoadedEvent.get().skinLoaded(uuid, resourceLocation, isSlim ? SkinLoadListener.SkinType.SLIM_SKIN : SkinLoadListener.SkinType.WIDE_SKIN);
            }

            {
                // A missing comp_1627 component and a null location are both treated as no cape,
                // and no event is fired.
                class_2960 resourceLocation = skin.comp_1627() != null ? skin.comp_1627().comp_3627() : null;
                if (resourceLocation != null) {
                    SkinLoadListener.skinLoadedEvent.get().skinLoaded(uuid, resourceLocation, SkinLoadListener.SkinType.CAPE);
                }
            }

            {
                // This follows the same rule for comp_1628, which is reported as ELYTRA. The body
                // event above is always sent first, and then cape and elytra in that order.
                class_2960 resourceLocation = skin.comp_1628() != null ? skin.comp_1628().comp_3627() : null;
                if (resourceLocation != null) {
                    SkinLoadListener.skinLoadedEvent.get().skinLoaded(uuid, resourceLocation, SkinLoadListener.SkinType.ELYTRA);
                }
            }
        }));
    }
}
