/*
 * Supplies feather$getCarryStrength for class_1492 from its shadowed method_6702, widening the int
 * result to float. The constructor passes its arguments on to AbstractHorseMixin's constructor.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1299;
import net.minecraft.class_1492;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(class_1492.class)
public abstract class LlamaMixin extends AbstractHorseMixin {
    
    @Shadow
    public abstract int method_6702();

    protected LlamaMixin(class_1299<? extends class_1492> entityType, class_1937 level) {
        super(entityType, level);
    }

    @Override
    public float feather$getCarryStrength() {
        return this.method_6702();
    }

}
