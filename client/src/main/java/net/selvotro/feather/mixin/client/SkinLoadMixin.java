/*
 * Reports skin, cape and elytra textures to SkinListener once class_1071's method_52859 finishes
 * loading. The HEAD hook records the UUID argument in a field. The RETURN hook copies it into a
 * local and attaches a completion callback to the returned future, which sends one event per
 * texture present.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.selvotro.feather.SkinListener;
import net.minecraft.class_1071;
import net.minecraft.class_2960;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1071.class)
public class SkinLoadMixin {

    /**
     * The profile id of the latest method_52859 call on this instance.
     */
    @Unique
    private UUID skinProfileId;

    @ModifyVariable(method = "method_52859", at = @At("HEAD"), argsOnly = true)
    public UUID setProfileId(UUID id) {
        // Returns the id unchanged, so the stored field is the only effect.
        return this.skinProfileId = id;
    }

    @ModifyReturnValue(method = "method_52859", at = @At("RETURN"))
    public CompletableFuture<class_8685> wrapSkinLoad(CompletableFuture<class_8685> future) {
        // Copied to a local because a later method_52859 call can overwrite the field before this
        // future completes, and the callback must keep this call's id.
        UUID profileId = this.skinProfileId;
        return future.whenComplete((skin, throwable) -> onSkinLoaded(profileId, skin, throwable));
    }

    private void onSkinLoaded(UUID profileId, class_8685 skin, Throwable throwable) {
        // Failed loads and null skins send no events.
        if (throwable != null || skin == null) return;

        // Any model name other than "slim" counts as a wide skin.
        boolean slim = skin.comp_1629().method_15434().equals("slim");

        class_2960 skinTexture = skin.comp_1626().comp_3627();
        class_2960 capeTexture = skin.comp_1627() != null ? skin.comp_1627().comp_3627() : null;
        class_2960 elytraTexture = skin.comp_1628() != null ? skin.comp_1628().comp_3627() : null;

        SkinListener.skinListeners.get().skinLoaded(profileId, skinTexture, slim ? SkinListener.SkinType.SLIM_SKIN : SkinListener.SkinType.WIDE_SKIN );

        if (capeTexture != null) SkinListener.skinListeners.get().skinLoaded(profileId, capeTexture, SkinListener.SkinType.CAPE);
        if (elytraTexture != null) SkinListener.skinListeners.get().skinLoaded(profileId, elytraTexture, SkinListener.SkinType.ELYTRA);
    }
}
