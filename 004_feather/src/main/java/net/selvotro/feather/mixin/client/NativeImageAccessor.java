/*
 * Exposes class_1011's pixels and size fields and its writeToChannel method to the mod's code,
 * which reaches them by casting an image to this interface.
 */
package net.selvotro.feather.mixin.client;

import java.nio.channels.WritableByteChannel;

import net.minecraft.class_1011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1011.class)
public interface NativeImageAccessor {
    @Accessor("pixels")
    long getPixels();

    @Accessor("size")
    long getSize();

    @Invoker("writeToChannel")
    boolean feather$writeToChannel(WritableByteChannel channel);
}
