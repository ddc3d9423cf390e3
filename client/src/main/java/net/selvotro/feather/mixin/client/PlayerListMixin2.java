/*
 * Hands getMaxPlayers and isWhiteListed to ProxyModule at their heads, passing the cancellable
 * callback so the module can set the return value. If it does not, the vanilla result stands.
 */
package net.selvotro.feather.mixin.client;

import java.util.UUID;

import net.selvotro.feather.Bootstrapper;
import net.selvotro.feather.LazyInstance;
import net.selvotro.feather.ProxyModule;
import net.minecraft.class_11560;
import net.minecraft.class_3324;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3324.class)
public abstract class PlayerListMixin2  {
    /**
     * This instance is resolved lazily per player list object, unlike the whitelist hook below.
     */
    @Unique
    private final LazyInstance<ProxyModule> maxPlayersFeature = LazyInstance.of(ProxyModule.class);

    @Inject(
        method = "getMaxPlayers",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onGetMaxPlayers(CallbackInfoReturnable<Integer> cir) {
        maxPlayersFeature.get().overrideMaxPlayers(cir);
    }

    @Inject(
        method = "isWhiteListed",
        at = @At("HEAD"),
        cancellable = true
    )
    private void onIsWhiteListed(class_11560 nameAndId, CallbackInfoReturnable<Boolean> cir) {
        // The value comp_4422 returns is the only thing passed on for the whitelist decision.
        UUID uuid = nameAndId.comp_4422();

        // The module is looked up from the injector on every whitelist check.
        Bootstrapper.getInjector().getInstance(ProxyModule.class).overrideWhitelisted(uuid, cir);
    }
}
