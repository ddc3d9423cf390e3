/*
 * For class_1492, feather$getCarryStrength, declared through AbstractHorseMixin, returns the
 * shadowed int method_6702 widened to float.
 */
package net.selvotro.feather.mixin.client;

import net.minecraft.class_1299;
import net.minecraft.class_1492;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Supplies feather$getCarryStrength for class_1492 through AbstractHorseMixin.
 */
@Mixin(class_1492.class)
public abstract class LlamaCarryMixin extends AbstractHorseMixin {
    @Shadow
    public abstract int method_6702();

    /**
     * Present only to satisfy the superclass constructor chain required to compile against
     * AbstractHorseMixin.
     */
    protected LlamaCarryMixin(class_1299<? extends class_1492> type, class_1937 level) {
        super(type, level);
    }

    @Override
    public float feather$getCarryStrength() {
        // An int such as 3 is returned as 3.0f.
        return method_6702();
    }
}
