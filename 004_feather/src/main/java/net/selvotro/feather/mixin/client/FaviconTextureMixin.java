/*
 * Gives every favicon texture built through forServer its own identifier by rewriting the
 * identifier argument passed to the FaviconTexture constructor.
 */
package net.selvotro.feather.mixin.client;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_2960;
import net.minecraft.class_8573;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(class_8573.class)
public class FaviconTextureMixin {

    /**
     * Shared by all calls and starting at 0, so the first rewritten identifier gets the suffix
     * "_1", the next "_2", and so on.
     */
    @Unique
    private static final AtomicLong faviconCounter = new AtomicLong(0);

    /**
     * Index 1 selects the constructor's second parameter, the Identifier; the texture manager at
     * index 0 is left unchanged.
     */
    @ModifyArg(
            method = "forServer",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/screens/FaviconTexture;<init>(Lnet/minecraft/client/renderer/texture/TextureManager;Lnet/minecraft/resources/Identifier;)V"
            ),
            index = 1
    )
    private static class_2960 uniqueIdentifier(class_2960 args) {
        // incrementAndGet is atomic, so two concurrent calls never receive the same number.
        return args.method_48331("_" + faviconCounter.incrementAndGet());
    }
}
