/*
 * Replaces the player's skin at the head of getSkin with the value class_1068.method_4648 computes
 * from this player's method_5667, cancelling the normal lookup. It does nothing while the
 * nick-hider feature is disabled. A player counts as local only when it is the same instance as
 * class_310.method_1551().field_1724.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.NickHiderModule;
import net.selvotro.feather.Provider2;
import net.minecraft.class_1068;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public abstract class AbstractClientPlayerMixin {
    @Unique
    private static final Provider2<NickHiderModule> SKIN_FEATURE = ComponentRegistry2.lazyProvider(NickHiderModule.class);

    @Inject(method = "getSkin", at = @At("HEAD"), cancellable = true)
    public void onGetSkin(CallbackInfoReturnable<class_8685> cir) {
        NickHiderModule feature = SKIN_FEATURE.provide();

        if (!feature.isEnabled()) {
            return;
        }

        NickHiderModule.NickHiderSettings o = feature.getSettings();
        boolean isLocalPlayer = ((class_742)(Object)this) == class_310.method_1551().field_1724;

        // The nested checks reduce to this: the local player is replaced only when hideSkin is
        // set, and any other player only when hideOtherSkins is set. For example, with
        // hideSkin=false and hideOtherSkins=true on another player, the outer check passes through
        // !isLocalPlayer and the inner one through hideOtherSkins.
        if (o.hideSkin || !isLocalPlayer) {
            if (o.hideOtherSkins || isLocalPlayer) {
                cir.setReturnValue(class_1068.method_4648(((class_1657)(Object)this).method_5667()));
            }
        }
    }
}
