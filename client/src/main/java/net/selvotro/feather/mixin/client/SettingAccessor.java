/*
 * Mixin generates these methods on the option class: one writes field_37868 directly, the other
 * returns the Consumer stored in field_37867.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7172.class)
public interface SettingAccessor<T> {

    @Accessor("field_37868")
    void setValue(T value);

    @Accessor("field_37867")
    Consumer<T> getOnValueUpdate();


}
