/*
 * Lets an implementing object be handed a class_1282 value through a single feather$-prefixed
 * method.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;

public interface HurtContextProvider {
    void feather$provideHurtContext(class_1282 hurtContext);
}
