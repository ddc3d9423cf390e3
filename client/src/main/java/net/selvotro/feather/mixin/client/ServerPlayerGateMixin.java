/*
 * Diverts server-side behaviour for players that PlayerContextRegistry maps to a
 * ShadowPlayerContext, while any other player runs unchanged. For a registered player, the
 * connection send in the listed methods is dropped after a capability check, and criteria triggers
 * are skipped. Death is cancelled and handed to ShadowDeathHandler, the invulnerability answer
 * comes from the context's local player, and method_20235 is cancelled. Every handler looks the
 * player up again on each call, and the registry is the only shared state.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Optional;

import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.ModPermission;
import net.selvotro.feather.ShadowDeathHandler;
import net.selvotro.feather.ShadowPlayerContext;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1792;
import net.minecraft.class_2027;
import net.minecraft.class_2596;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public abstract class ServerPlayerGateMixin {

    /**
     * Wraps every packet send in the three listed methods. For a registered player, VANILLA_DAMAGE
     * is checked and the packet is not sent; what a failed check does is up to requireCapability.
     */
    @WrapOperation(
            method = {"method_6000", "method_6044", "method_48761"},
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/class_3244;method_14364(Lnet/minecraft/class_2596;)V"))
    private void gateCombatPresentation(
            class_3244 connection,
            class_2596<?> packet,
            Operation<Void> original) {
        Optional<ShadowPlayerContext> player =
                PlayerContextRegistry.optionalForEntity((class_3222) (Object) this);
        if (player.isPresent()) {
            player.get()
                    .requireCapability(
                            ModPermission.VANILLA_DAMAGE,
                            "ServerPlayer combat presentation network gate");
            // Returning without calling original drops this packet for the registered player.
            return;
        }
        original.call(connection, packet);
    }

    /**
     * The same send call in three other methods, gated on VANILLA_SPLASH_POTION instead.
     */
    @WrapOperation(
            method = {"method_6020", "method_6009", "method_6129"},
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/class_3244;method_14364(Lnet/minecraft/class_2596;)V"))
    private void gateEffectPacket(
            class_3244 connection,
            class_2596<?> packet,
            Operation<Void> original) {
        Optional<ShadowPlayerContext> player =
                PlayerContextRegistry.optionalForEntity((class_3222) (Object) this);
        if (player.isPresent()) {
            player.get()
                    .requireCapability(
                            ModPermission.VANILLA_SPLASH_POTION,
                            "ServerPlayer effect network gate");
            return;
        }
        original.call(connection, packet);
    }

    /**
     * Targets the criteria call in those same three methods. For a registered player the trigger
     * is skipped with no capability check at all.
     */
    @WrapOperation(
            method = {"method_6020", "method_6009", "method_6129"},
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/class_2027;method_8863(Lnet/minecraft/class_3222;Lnet/minecraft/class_1297;)V"))
    private void gateCriteriaTrigger(
            class_2027 trigger,
            class_3222 player,
            class_1297 source,
            Operation<Void> original) {
        if (PlayerContextRegistry.optionalForEntity((class_3222) (Object) this).isPresent()) {
            return;
        }
        original.call(trigger, player, source);
    }

    /**
     * Gates the send inside method_6040 on VANILLA_ITEM_USE in the same way.
     */
    @WrapOperation(
            method = "method_6040",
            at =
                    @At(
                            value = "INVOKE",
                            target =
                                    "Lnet/minecraft/class_3244;method_14364(Lnet/minecraft/class_2596;)V"))
    private void gateCompleteUsingItem(
            class_3244 connection,
            class_2596<?> packet,
            Operation<Void> original) {
        Optional<ShadowPlayerContext> player =
                PlayerContextRegistry.optionalForEntity((class_3222) (Object) this);
        if (player.isPresent()) {
            player.get()
                    .requireCapability(
                            ModPermission.VANILLA_ITEM_USE,
                            "ServerPlayer.completeUsingItem network gate");
            return;
        }
        original.call(connection, packet);
    }

    /**
     * Cancelling at HEAD skips the whole vanilla death handling. ShadowDeathHandler receives the
     * cause instead, and no capability is checked here.
     */
    @Inject(method = "method_6078", at = @At("HEAD"), cancellable = true)
    private void injectDeath(class_1282 deathCause, CallbackInfo ci) {
        PlayerContextRegistry.optionalForEntity((class_3222) (Object) this)
                .ifPresent(player -> predictDeath(deathCause, ci, player));
    }

    /**
     * For a registered player, the answer comes from the local player's own method_5679 with the
     * same level and source.
     */
    @Inject(method = "method_5679", at = @At("HEAD"), cancellable = true)
    private void injectInvulnerable(
            class_3218 level, class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        PlayerContextRegistry.optionalForEntity((class_3222) (Object) this)
                .ifPresent(player -> checkInvulnerable(cir, level, source, player));
    }

    @Inject(method = "method_20235", at = @At("HEAD"), cancellable = true)
    private void injectEquippedItemBroken(class_1792 item, class_1304 slot, CallbackInfo ci) {
        PlayerContextRegistry.optionalForEntity((class_3222) (Object) this)
                .ifPresent(player -> cancelEquippedItemBroken(ci, player));
    }

    /**
     * Not cancellable, so the vanilla method still runs afterwards. Its packet send is dropped by
     * gateCombatPresentation, which also lists method_48761. A registered player's damage
     * indication therefore goes to the local player, and VANILLA_DAMAGE is checked twice per call.
     */
    @Inject(method = "method_48761", at = @At("HEAD"))
    private void injectIndicateDamage(double x, double z, CallbackInfo ci) {
        PlayerContextRegistry.optionalForEntity((class_3222) (Object) this)
                .ifPresent(player -> indicateDamage(x, z, player));
    }

    private static void checkInvulnerable(
            CallbackInfoReturnable cir,
            class_3218 level,
            class_1282 source,
            ShadowPlayerContext player) {
        player.requireCapability(ModPermission.PLAYER_READ, "ServerPlayer.isInvulnerableTo");
        // Setting a return value on a cancellable callback also cancels the original, so the
        // vanilla check never runs for this player.
        cir.setReturnValue(player.getLocalPlayer().method_5679(level, source));
    }

    private static void predictDeath(
            class_1282 deathCause, CallbackInfo ci, ShadowPlayerContext player) {
        ShadowDeathHandler.predictShadowDeath(player, deathCause);
        ci.cancel();
    }

    /**
     * Cancels method_20235 entirely once VANILLA_ITEM_USE has been checked.
     */
    private static void cancelEquippedItemBroken(CallbackInfo ci, ShadowPlayerContext player) {
        player.requireCapability(
                ModPermission.VANILLA_ITEM_USE, "ServerPlayer.onEquippedItemBroken");
        ci.cancel();
    }

    private static void indicateDamage(double x, double z, ShadowPlayerContext player) {
        player.requireCapability(ModPermission.VANILLA_DAMAGE, "ServerPlayer.indicateDamage");
        player.getLocalPlayer().method_48761(x, z);
    }
}
