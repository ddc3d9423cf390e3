/*
 * Reports skin textures to SkinLoadListener once registerTextures on class_1071 finishes loading
 * them. The HEAD handler only copies the uuid argument into an instance field and returns it
 * unchanged; the RETURN handler wraps the returned future so that, when it completes normally with
 * a non-null result, one skinLoaded event goes out per texture present.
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
public class SkinTextureMixin {

  @Unique
  private UUID playerUuid;

  @ModifyVariable(method = "registerTextures", at = @At("HEAD"), argsOnly = true)
  public UUID storePlayerUuid(UUID uuid) {
    playerUuid = uuid;
    return uuid;
  }

  /**
   * The listener uses the playerUuid captured when this registerTextures call returns, so each
   * load reports the UUID it was requested for.
   */
  @ModifyReturnValue(method = "registerTextures", at = @At("RETURN"))
  public CompletableFuture<class_8685> onSkinTexturesRegistered(CompletableFuture<class_8685> future) {
    UUID playerUuid = this.playerUuid;
    // whenComplete returns a new future with the same result, so callers still get the textures; a
    // failed or null completion sends no events.
    return future.whenComplete((textures, throwable) -> {
      if (throwable != null || textures == null) return;

      // Example: a slim model with a cape and no elytra yields two events, SLIM_SKIN for the skin
      // and then CAPE.
      boolean isSlim = textures.comp_1629().method_15434().equals("slim");
      class_2960 skinLocation = textures.comp_1626().comp_3627();
      class_2960 capeLocation = textures.comp_1627() != null ? textures.comp_1627().comp_3627() : null;
      class_2960 elytraLocation = textures.comp_1628() != null ? textures.comp_1628().comp_3627() : null;

      SkinLoadListener.skinLoadedEvent.invoker().skinLoaded(playerUuid, skinLocation, isSlim ? SkinLoadListener.SkinType.SLIM_SKIN : SkinLoadListener.SkinType.WIDE_SKIN);
      if (capeLocation != null) {
        SkinLoadListener.skinLoadedEvent.invoker().skinLoaded(playerUuid, capeLocation, SkinLoadListener.SkinType.CAPE);
      }

      if (elytraLocation != null) {
        SkinLoadListener.skinLoadedEvent.invoker().skinLoaded(playerUuid, elytraLocation, SkinLoadListener.SkinType.ELYTRA);
      }
    });
  }

}
