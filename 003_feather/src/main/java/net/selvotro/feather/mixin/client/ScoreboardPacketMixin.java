/*
 * Each hook runs at the tail of its handler, after the packet has been applied, and gets the
 * scoreboard module from a shared lazy provider. Nothing is marked while the module is disabled.
 * require = 1 makes Mixin fail when a handler's injection point is not found, and allow = 1 limits
 * each hook to one injection point.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.ScoreboardModule;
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

/**
 * Marks the scoreboard layout dirty when the server sends scoreboard or team updates.
 */
@Mixin(class_634.class)
public class ScoreboardPacketMixin {
    @Inject(method = "handleAddObjective", at = @At("TAIL"), require = 1, allow = 1)
    private void refreshOnAddObjective(class_2751 packet, CallbackInfo ci) {
        // A packet whose method_11837() is 0 is ignored; any other value marks the layout dirty.
        if (packet.method_11837() != 0) {
            ScoreboardModule module = scoreboardSettings.provide();
            if (module.isEnabled()) module.markLayoutDirty();
        }
    }

    @Inject(method = "handleSetScore", at = @At("TAIL"), require = 1, allow = 1)
    private void refreshOnSetScore(class_2757 packet, CallbackInfo ci) {
        ScoreboardModule module = scoreboardSettings.provide();
        if (module.isEnabled()) module.markLayoutDirty();
    }

    @Inject(method = "handleSetDisplayObjective", at = @At("TAIL"), require = 1, allow = 1)
    private void refreshOnDisplayObjective(class_2736 packet, CallbackInfo ci) {
        // Only slot 1 and slots 3 and above mark the layout dirty. For example, slot 0 or slot 2
        // returns without action.
        int slot = packet.method_11806().method_52621();
        if (slot == 1 || slot >= 3) {
            ScoreboardModule module = scoreboardSettings.provide();
            if (module.isEnabled()) module.markLayoutDirty();
        }
    }

    @Inject(method = "handleSetPlayerTeamPacket", at = @At("TAIL"), require = 1, allow = 1)
    private void refreshOnTeamPacket(class_5900 packet, CallbackInfo ci) {
        ScoreboardModule module = scoreboardSettings.provide();
        if (module.isEnabled()) module.markLayoutDirty();
    }

    @Unique
    private static final Provider2<ScoreboardModule> scoreboardSettings = ComponentRegistry2.lazyProvider(ScoreboardModule.class);
}
