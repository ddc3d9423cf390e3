/*
 * Mixin into the player class that rewrites the float argument of animateHurt at its start,
 * replacing it with zero when two settings checks pass and otherwise leaving it unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.bl;
import net.selvotro.feather.lo;
import net.selvotro.feather.mc;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1657.class)
public abstract class PlayerMixin extends class_1309 {
    @Unique
    private static final bl<mc> featherSettings = lo.ht(mc.class);

    protected PlayerMixin(class_1299<? extends class_1309> entityType, class_1937 level) {
        super(entityType, level);
    }

    @ModifyVariable(method = "animateHurt", at = @At("HEAD"), argsOnly = true)
    public float disableHurtShake(float f) {
        // Both ya().bz() and the UI flag of ya().bo() must be true for zero to be returned; ya()
        // is called again for each check rather than cached.
        if (this.featherSettings.ya().bz() && this.featherSettings.ya().bo().UI) return 0f;
        else return f;
    }
}
