package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ElementRegistry;
import net.selvotro.feather.ElementSupplier;
import net.selvotro.feather.PerformanceModule;
import net.selvotro.feather.Switchable;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Makes class_765 a Switchable. enabledFlag starts false, so enabled() reports false until
 * something assigns the flag.
 */
@Mixin(class_765.class)
public class EnabledStateMixin implements Switchable {
    @Unique
    private static final ElementSupplier<PerformanceModule> compatFeature = ElementRegistry.lazyOf(PerformanceModule.class);

    @Unique
    private boolean enabledFlag = false;

    @Override
    public boolean enabled() {
        return enabledFlag;
    }
}
