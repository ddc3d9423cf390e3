/*
 * Gives typed access to two private fields of class_7172: setValue writes field_37868 directly,
 * and getOnValueUpdate returns field_37867 as a Consumer<T>. Writing through setValue only assigns
 * the field; calling the returned Consumer is left to the caller.
 */
package net.selvotro.feather.mixin.client;

import java.util.function.Consumer;

import net.minecraft.class_7172;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_7172.class)
public interface SettingValueAccessor<T> {

    @Accessor("field_37868")
    void setValue(T t);

    @Accessor("field_37867")
    Consumer<T> getOnValueUpdate();

}
