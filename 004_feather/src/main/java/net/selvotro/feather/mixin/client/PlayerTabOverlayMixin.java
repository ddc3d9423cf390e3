/*
 * Alters the render method of class_355 so it widens its entries and submits the text of the first
 * drawString call to the GuiRenderManager queue instead of drawing it directly. The second
 * getProfile call stores that entry's id in the static currentUuid. The wrapped drawString then
 * passes this id to the ColorCodes tab icons and moves the text right by the width the icon draw
 * returns, so the id has to be captured before that draw reads it.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.selvotro.feather.Injector2;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.HashedKey;
import net.selvotro.feather.ColorCodes;
import net.selvotro.feather.StyledLabel;
import net.selvotro.feather.GuiRenderManager;
import net.selvotro.feather.GameAccess;
import net.selvotro.feather.TextComponents;
import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.MatrixHolder;
import net.selvotro.feather.IconFactory;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_355;
import net.minecraft.class_5348;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_355.class)
public class PlayerTabOverlayMixin {
  @Unique
  private static final Provider<GuiRenderManager> renderQueueProvider = Injector2.getProvider(GuiRenderManager.class);

  @Unique
  private static final ElementSupplier<ColorCodes> tablistModule = ElementRegistry.lazyOf(ColorCodes.class);

  /**
   * Static and shared by every instance; it holds the id from the most recently captured profile
   * and is null before the first capture.
   */
  @Unique
  private static UUID currentUuid = null;

  @WrapOperation(
    method = "render",
    at = @At(
      value = "INVOKE",
      target = "Lnet/minecraft/client/gui/Font;width(Lnet/minecraft/network/chat/FormattedText;)I",
      ordinal = 0
    )
  )
  private int adjustTabWidth(class_327 instance, class_5348 text, Operation<Integer> original) {
    // Example: a measured width of 40 becomes 49.
    return (Integer) original.call(instance, text) + 9;
  }

  /**
   * A require and allow of 1 make the injection fail unless exactly one getProfile call matches at
   * ordinal 1.
   */
  @WrapOperation(
    method = "render",
    at = @At(
      value = "INVOKE",
      target = "Lnet/minecraft/client/multiplayer/PlayerInfo;getProfile()Lcom/mojang/authlib/GameProfile;",
      ordinal = 1
    ),
    require = 1,
    allow = 1
  )
  private GameProfile captureProfile(class_640 playerInfo, Operation<GameProfile> original) {
    GameProfile profile = original.call(playerInfo);
    currentUuid = GameAccess.getProfileId(profile);
    return profile;
  }

  @ModifyArg(
    method = "renderTablistScore",
    at = @At(
      value = "INVOKE",
      target = "Lnet/minecraft/client/gui/components/PlayerTabOverlay;renderTablistHearts(IIILjava/util/UUID;Lnet/minecraft/client/gui/GuiGraphics;I)V"
    ),
    index = 1
  )
  private int adjustHeartsOffset(int offset) {
    // Index 1 is the second int argument of renderTablistHearts; for example, 100 becomes 108.
    return offset + 8;
  }

  @WrapOperation(
    method = "render",
    at = @At(
      value = "INVOKE",
      target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;III)V",
      ordinal = 0
    )
  )
  private void drawPingAndBadge(
      class_332 instance,
      class_327 font,
      class_2561 component,
      int i, int j, int k,
      Operation<Void> original
  ) {
    ColorCodes colors = tablistModule.get();
    // When no ColorCodes element is returned, the text keeps its original x.
    if (colors != null) {
      // Example: with i at 20 and an icon draw returning 9, the text starts at 29.
      i += colors.getTabIcons().draw(currentUuid, i, j);
    }


    // The matrix is shifted by 1 on z for the submitted label and shifted back afterward, so later
    // draws keep the original depth.
    ErrorGuard.translate(0.0F, 0.0F, 1.0F);
    GuiRenderManager queue = renderQueueProvider.get();
    StyledLabel text = new StyledLabel(
        HashedKey.PRIMARY,
        new MatrixHolder(ErrorGuard.getMatrix()),
        i,
        j,
        TextComponents.toText(component),
        IconFactory.solidWithShadow(k)
    );
    // original is not called here, so the label submitted to the queue takes the place of the
    // plain draw.
    queue.submit(text);
    ErrorGuard.translate(0.0F, 0.0F, -1.0F);
  }
}
