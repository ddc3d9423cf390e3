/*
 * Registers a mixin on class_638 that adds, changes and injects nothing.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_638.class)
public class ClientLevelMixin2 {

}
