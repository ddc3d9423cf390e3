/*
 * Replaces method_60810 with two growth rules for field_52083, both of which pass the new value to
 * method_60812. The flag starts false and only feather$enableSmartness sets it. After that,
 * SmartCache.computeSize picks the value from the current field and the positive gap to tickTime.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.SmartCache;
import net.selvotro.feather.SmartnessAccessor;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_9799.class)
public abstract class SmartTickMixin implements SmartnessAccessor {

    @Shadow
    private long field_52083;

    @Unique
    private boolean smartEnabled;

    @Shadow
    protected abstract void method_60812(long i);

    @Overwrite
    private void method_60810(long tickTime) {
        if (this.smartEnabled) {
            long timestamp = tickTime - this.field_52083;
            if (timestamp > 0L) {
                method_60812(SmartCache.computeSize(this.field_52083, timestamp, 2L));
            }
        } else if (tickTime > this.field_52083) {
            // The growth step is capped: field 1000 and tickTime 1500 give max(2000, 1500) = 2000,
            // while field 4000000 adds only 2097152.
            long target = Math.min(this.field_52083, 2097152L);
            method_60812(Math.max(this.field_52083 + target, tickTime));
        }
    }

    @Override
    public void feather$enableSmartness() {
        this.smartEnabled = true;
    }
}
