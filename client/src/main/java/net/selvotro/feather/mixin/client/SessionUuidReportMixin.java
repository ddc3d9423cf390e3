/*
 * Adds a line with the wish.launch.uuid system property to the StringBuilder given to
 * class_128.method_555, ahead of what that method writes itself.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_128;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_128.class)
public class SessionUuidReportMixin {
    @Inject(method = "method_555(Ljava/lang/StringBuilder;)V", at = @At("HEAD"))
    private void feather$appendSessionUuid(StringBuilder builder, CallbackInfo ci) {
        // If the property is unset, formatted puts the text null in its place.
        builder.append("Wish session UUID: %s\n".formatted(System.getProperty("wish.launch.uuid")));
    }
}
