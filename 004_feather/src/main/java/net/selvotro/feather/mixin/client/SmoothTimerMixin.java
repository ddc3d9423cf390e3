/*
 * Overwrites method_60810 of class_9799 to choose the value passed to method_60812 from
 * field_52083 and nsPerFrame. Once feather$enableSmartness is called, the alignUp path is used
 * from then on, since nothing shown clears the flag.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.SmartValue;
import net.selvotro.feather.SmartnessEnabler;
import net.minecraft.class_9799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_9799.class)
public abstract class SmoothTimerMixin implements SmartnessEnabler {
    @Shadow
    protected abstract void method_60812(long time);

    @Shadow
    private long field_52083;

    @Unique
    private boolean smoothnessEnabled;

    @Overwrite
    private void method_60810(long nsPerFrame) {
        if (smoothnessEnabled) {
            // With the flag set, only a positive gap leads to a call. SmartValue.alignUp receives
            // field_52083, the gap and 2.
            long delta = nsPerFrame - field_52083;
            if (delta > 0) {
                method_60812(SmartValue.alignUp(field_52083, delta, 2L));
            }

            return;
        }

        if (nsPerFrame > field_52083) {
            // The step is field_52083 plus the smaller of itself and 2097152, raised to nsPerFrame
            // if that is larger. For example, 1000000 and 1500000 give max(2000000, 1500000) =
            // 2000000.
            long p = Math.min(field_52083, 2097152L);
            method_60812(Math.max(field_52083 + p, nsPerFrame));
        }
    }

    @Override
    public void feather$enableSmartness() {
        this.smoothnessEnabled = true;
    }
}
