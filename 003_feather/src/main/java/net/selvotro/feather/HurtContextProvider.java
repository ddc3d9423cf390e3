/*
 * Lets an implementer receive a class_1282 value through `feather$provideHurtContext`.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;

public interface HurtContextProvider {

    void feather$provideHurtContext(class_1282 damageSource);

}
