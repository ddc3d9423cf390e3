/*
 * Marks ScoreboardModule dirty after four packet handlers of class_634 finish, and skips the mark
 * while the module is disabled. The class_2757 and class_5900 handlers mark it whenever the module
 * is enabled. The class_2751 handler marks it only when method_11837 is non-zero, and the
 * class_2736 handler only for slot 1 or slots 3 and above.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ScoreboardModule;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_2736;
import net.minecraft.class_2751;
import net.minecraft.class_2757;
import net.minecraft.class_5900;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ScoreboardPacketMixin {

    @Unique
    private static final ValueHolder<ScoreboardModule> scoreboardHolder = ModuleRegistry2.lazy(ScoreboardModule.class);

    /**
     * require = 1 and allow = 1 make Mixin fail unless each hook matches exactly one injection
     * point.
     */
    @Inject(method = "method_11144", at = @At("TAIL"), require = 1, allow = 1)
    private void markScoreboardDirty(class_2751 packet, CallbackInfo ci) {
        if (packet.method_11837() != 0) {
            ScoreboardModule scoreboard = scoreboardHolder.getValue();
            if (scoreboard.isEnabled()) {
                scoreboard.markDirty();
            }
        }
    }

    @Inject(method = "method_11118", at = @At("TAIL"), require = 1, allow = 1)
    private void markScoreboardDirty(class_2757 packet, CallbackInfo ci) {
        ScoreboardModule scoreboard = scoreboardHolder.getValue();
        if (scoreboard.isEnabled()) {
            scoreboard.markDirty();
        }
    }

    @Inject(method = "method_11159", at = @At("TAIL"), require = 1, allow = 1)
    private void markScoreboardDirty(class_2736 packet, CallbackInfo ci) {
        int slot = packet.method_11806().method_52621();
        // Slots 0 and 2 are ignored; for example, slot 4 passes and slot 2 does not.
        if (slot == 1 || slot >= 3) {
            ScoreboardModule scoreboard = scoreboardHolder.getValue();
            if (scoreboard.isEnabled()) {
                scoreboard.markDirty();
            }
        }
    }

    @Inject(method = "method_11099", at = @At("TAIL"), require = 1, allow = 1)
    private void markScoreboardDirty(class_5900 packet, CallbackInfo ci) {
        ScoreboardModule scoreboard = scoreboardHolder.getValue();
        if (scoreboard.isEnabled()) {
            scoreboard.markDirty();
        }
    }
}
