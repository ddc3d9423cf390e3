/*
 * Exposes the two private long fields field_4988 and field_4987 and the private method_24032 of
 * class_1011 through mixin accessor and invoker methods.
 */
package net.selvotro.feather.mixin.client;

import java.nio.channels.WritableByteChannel;

import net.minecraft.class_1011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1011.class)
public interface NativeImageAccessor {

    @Accessor("field_4988")
    long getPixels();

    @Accessor("field_4987")
    long getSize();

    @Invoker("method_24032")
    boolean feather$writeToChannel(WritableByteChannel channel);

}
