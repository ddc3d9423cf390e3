package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.PerformanceModule;
import net.selvotro.feather.Toggleable2;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Makes class_765 a Toggleable2. enabledFlag starts false, so enabled() reports false until
 * something assigns the flag.
 */
@Mixin(class_765.class)
public class EnabledStateMixin implements Toggleable2 {
    @Unique
    private static final Provider<PerformanceModule> compatFeature = GuiceServices.getProvider(PerformanceModule.class);

    @Unique
    private boolean enabledFlag = false;

    @Override
    public boolean enabled() {
        return enabledFlag;
    }
}
