/*
 * At the start of each join on class_500, when the client's method_1562 result is not null, passes
 * an empty literal text to method_10747 on its method_48296 result before the join continues.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.TextUtil2;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_500.class)
public class ServerJoinMixin {

  @Inject(
    method = "join",
    at = @At(value = "HEAD")
  )
  public void onJoin(class_642 serverData, CallbackInfo callbackInfo) {
    class_310 minecraft = class_310.method_1551();
    if (minecraft.method_1562() == null) return;
    minecraft.method_1562().method_48296().method_10747(TextUtil2.literalText(""));
  }
}
