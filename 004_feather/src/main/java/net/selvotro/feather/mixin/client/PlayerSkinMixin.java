/*
 * Replaces the skin that getSkin returns on class_742 with class_1068.method_4648 applied to the
 * player's method_5667 value. This happens only when ChatBubbleRenderer2 is enabled, with separate
 * options for the local player and for all other players.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ChatBubbleRenderer2;
import net.selvotro.feather.LazyInstance;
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
public abstract class PlayerSkinMixin {

    @Unique
    private static final LazyInstance<ChatBubbleRenderer2> skinHolder = LazyInstance.of(ChatBubbleRenderer2.class);

    @Inject(
            method = "getSkin",
            at = @At("HEAD"),
            cancellable = true
    )
    public void onGetSkin(CallbackInfoReturnable<class_8685> cir) {
        ChatBubbleRenderer2 feature = skinHolder.get();
        if (!feature.isEnabled()) return;

        ChatBubbleRenderer2.SkinOptions skinOptions = feature.getSettings();
        // An identity check against the client's field_1724 decides whether this instance is the
        // local player.
        boolean isSelf = (Object) this == class_310.method_1551().field_1724;

        // With applyToSelf off, the local player keeps its original skin, and with applyToOthers
        // off, everyone else does. With both options on, every player gets the replacement.
        if (!skinOptions.applyToSelf && isSelf) return;
        if (!skinOptions.applyToOthers && !isSelf) return;
        cir.setReturnValue(class_1068.method_4648(((class_1657) (Object) this).method_5667()));
    }
}
