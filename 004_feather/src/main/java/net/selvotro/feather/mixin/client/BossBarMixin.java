/*
 * Adds a start and end pair of calls to class_337 that wrap boss bar drawing in a BossBarFeature's
 * beginManipulation and endManipulation. A per-instance flag records whether the start call
 * actually began manipulation. The end call only ends it when that flag is set, so the calls are
 * meant to come in start-then-end order.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.BossBarFeature;
import net.selvotro.feather.ServiceHandle;
import net.selvotro.feather.ServiceRegistry;
import net.minecraft.class_332;
import net.minecraft.class_337;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = class_337.class, priority = 1)
public abstract class BossBarMixin {

    @Unique
    private static final ServiceHandle<BossBarFeature> bossBarManipulator = ServiceRegistry.lazyOf(BossBarFeature.class);

    /**
     * Set only after beginManipulation has run, so an end call without a matching start sees false
     * and does nothing.
     */
    @Unique
    private boolean bossBarSuppressed = false;

    @Unique
    public void feather$manipulateBossBar$start(class_332 arg) {
        BossBarFeature manipulator = bossBarManipulator.get();
        if (manipulator == null || !manipulator.shouldManipulate()) {
            return;
        }
        manipulator.beginManipulation();
        bossBarSuppressed = true;
    }

    @Unique
    public void feather$manipulateBossBar$end() {
        BossBarFeature manipulator = bossBarManipulator.get();
        if (manipulator == null || !bossBarSuppressed) {
            return;
        }
        // Cleared before endManipulation is called, so the flag is reset even if that call throws.
        bossBarSuppressed = false;
        manipulator.endManipulation();
    }
}
