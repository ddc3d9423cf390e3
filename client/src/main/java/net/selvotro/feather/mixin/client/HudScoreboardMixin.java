/*
 * Cancels class_329's method_1757 at its start whenever ScoreboardModule is provided and enabled,
 * so the vanilla body does not run; with no module or a disabled one it runs unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ScoreboardModule;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class HudScoreboardMixin {

    /**
     * The provider is fetched once when the class loads, while get() runs on each call.
     */
    @Unique
    private static final Provider<ScoreboardModule> scoreboardProvider = GuiceServices.getProvider(ScoreboardModule.class);

    @Inject(
            method = "method_1757",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private void cancelScoreboard(CallbackInfo ci) {
        ScoreboardModule scoreboard = scoreboardProvider.get();
        // A null module is treated like a disabled one.
        if (scoreboard != null && scoreboard.isEnabled3()) {
            ci.cancel();
        }
    }
}
