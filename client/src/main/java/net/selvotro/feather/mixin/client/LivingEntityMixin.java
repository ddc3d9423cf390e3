/*
 * Hooks the living entity class in two ways. For the local player, it snapshots the item, hand,
 * slot and effects before a consumption call and reports the changes to SurvivalReporter at its
 * end. It also forwards stop-flying and jump events. For any entity that PlayerContextRegistry
 * maps to a ShadowPlayerContext, health, absorption, effect and climbing reads and writes go to
 * that context's local player after a capability check. Entities with no context keep their
 * original behavior.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selvotro.feather.ClientSurvivalBridge;
import net.selvotro.feather.ConsumableHelper;
import net.selvotro.feather.DebugLog;
import net.selvotro.feather.PlayerContextRegistry;
import net.selvotro.feather.PlayerSync;
import net.selvotro.feather.ShadowPlayerContext;
import net.selvotro.feather.SurvivalReporter;
import net.selvotro.feather.SurvivalStateReport;
import net.selvotro.feather.ModPermission;
import net.minecraft.class_1268;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {

    /**
     * The consumption fields are set by the head hook and read by the tail hook of the same method
     * on the same entity. consumedItemName is "none" for an empty stack and is used only for
     * logging.
     */
    @Unique
    private String consumedItemName;

    @Unique
    private int consumedItemCount;

    /**
     * The hand is recorded at the start so the tail can read what is left in that same hand.
     */
    @Unique
    private class_1268 consumeHand;

    @Unique
    private int consumeSlot;

    /**
     * Non-null only when a report is pending; onConsumeEnd uses it as the signal to send a report.
     */
    @Unique
    private class_2960 consumedItemId;

    /**
     * Holds the effect ids active before consumption. It is empty unless a report is pending and
     * is never null.
     */
    @Unique
    private Set<class_2960> effectsBefore = Set.of();

    @Inject(method = "method_66281", at = @At("TAIL"))
    private void onTailUpdate(CallbackInfo ci) {
        // Only the local player triggers the stop-flying sync.
        if ((Object) this instanceof class_746 localPlayer) {
            PlayerSync.onStopFlying(localPlayer);
        }
    }

    @Inject(method = "method_6040", at = @At("HEAD"))
    private void onConsumeStart(CallbackInfo ci) {
        if ((Object) this instanceof class_746 localPlayer) {
            // The stack is read before consumption runs, so consumedItemCount holds the count
            // before the call.
            class_1799 beforeStack = localPlayer.method_6030();
            consumedItemName = beforeStack.method_7960() ? "none" :
                class_7923.field_41178.method_10221(beforeStack.method_7909()).toString();
            consumedItemCount = beforeStack.method_7947();
            consumeHand = localPlayer.method_6058();
            // All three conditions must hold to prepare a report. If any fails, the id and
            // snapshot are reset so stale values from an earlier consumption cannot trigger a
            // report.
            if (ConsumableHelper.isClientConsumable(beforeStack)
                    && ClientSurvivalBridge.isFoodAndMilkConsumptionEnabled()
                    && SurvivalReporter.isActive()) {
                // 40 is the off-hand inventory slot
                consumeSlot = consumeHand == class_1268.field_5810 ? 40 :
                    localPlayer.method_31548().method_67532();
                consumedItemId = class_7923.field_41178.method_10221(beforeStack.method_7909());
                effectsBefore = collectEffectIds(localPlayer);
            } else {
                consumedItemId = null;
                effectsBefore = Set.of();
            }
            DebugLog.log("CONSUMPTION", "CONSUME_BEGIN",
                "item=" + consumedItemName + ", count=" + consumedItemCount + ", " + DebugLog.describePlayer(localPlayer, consumeHand));
        }
    }

    @Inject(method = "method_6040", at = @At("TAIL"))
    private void onConsumeEnd(CallbackInfo ci) {
        if ((Object) this instanceof class_746 localPlayer) {
            DebugLog.log("CONSUMPTION", "CONSUME_END",
                "consumed=" + consumedItemName + ", beforeCount=" + consumedItemCount + ", " + DebugLog.describePlayer(localPlayer, consumeHand));
            if (consumedItemId != null) {
                // This stack comes from the hand recorded at the start, not from whatever item is
                // active now.
                class_1799 afterStack = localPlayer.method_5998(consumeHand);
                Set<class_2960> effectsAfter = collectEffectIds(localPlayer);
                // Effects present before but missing now count as removed. They are sorted by
                // string form so the order is stable; for example, before {b, a, c} and after {c}
                // gives [a, b].
                List<class_2960> removedEffects = effectsBefore.stream()
                        .filter(id -> isEffectAbsent(effectsAfter, id))
                        .sorted(Comparator.comparing(class_2960::toString))
                        .toList();
                SurvivalReporter.reportConsumption(new SurvivalStateReport.ConsumptionContext(
                        consumeSlot,
                        consumeHand,
                        consumedItemId,
                        consumedItemCount,
                        class_7923.field_41178.method_10221(afterStack.method_7909()),
                        afterStack.method_7947(),
                        removedEffects
                ));
            }
            // The state is reset after every call, reported or not, so the next consumption starts
            // clean.
            consumedItemName = null;
            consumedItemId = null;
            effectsBefore = Set.of();
        }
    }

    @Unique
    private static Set<class_2960> collectEffectIds(class_746 localPlayer) {
        HashSet<class_2960> effectIds = new HashSet<>();
        for (class_1293 effect : localPlayer.method_6026()) {
            effectIds.add(class_7923.field_41174.method_10221(effect.method_5579().comp_349()));
        }
        return Set.copyOf(effectIds);
    }

    @ModifyReturnValue(method = "method_6032", at = @At("RETURN"))
    private float modifyHealth(float original) {
        // Health reads are left alone when some survival feature is on but isHealthOrFireSyncing
        // is false. Otherwise a mapped entity reports its context's local player's health.
        if (ClientSurvivalBridge.isAnyFeatureEnabled()
                && !ClientSurvivalBridge.isHealthOrFireSyncing()) {
            return original;
        }

        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return original;
        }

        // The capability check runs before the local player is read. The label names the access
        // being checked.
        context.requireCapability(ModPermission.PLAYER_READ, "LivingEntity.getHealth");
        return context.getLocalPlayer().method_6032();
    }

    @Inject(method = "method_6033", at = @At("HEAD"), cancellable = true)
    private void interceptSetHealth(float health, CallbackInfo ci) {
        // Without a context, nothing happens and the original setter runs on this entity.
        PlayerContextRegistry.optionalForEntity((class_1309) (Object) this).ifPresent(context -> setHealthOnContext(health, ci, context));
    }

    @Inject(method = "method_6025", at = @At("HEAD"), cancellable = true)
    private void interceptHeal(float amount, CallbackInfo ci) {
        // Same gate as the health read, but it depends on health sync alone.
        if (ClientSurvivalBridge.isAnyFeatureEnabled() && !ClientSurvivalBridge.isHealthSyncEnabled()) return;
        PlayerContextRegistry.optionalForEntity((class_1309) (Object) this).ifPresent(context -> healOnContext(amount, ci, context));
    }

    @ModifyReturnValue(method = "method_6063", at = @At("RETURN"))
    private float modifyMaxHealth(float original) {
        // Unlike health, max health and absorption reads are redirected for any mapped entity,
        // with no survival-feature gate.
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return original;
        }

        context.requireCapability(ModPermission.PLAYER_READ, "LivingEntity.getMaxHealth");
        return context.getLocalPlayer().method_6063();
    }

    @ModifyReturnValue(method = "method_6067", at = @At("RETURN"))
    private float modifyAbsorption(float original) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return original;
        }

        context.requireCapability(ModPermission.PLAYER_READ, "LivingEntity.getAbsorptionAmount");
        return context.getLocalPlayer().method_6067();
    }

    @Inject(method = "method_6073", at = @At("HEAD"), cancellable = true)
    private void interceptAbsorption(float amount, CallbackInfo ci) {
        // A mapped entity's absorption write goes to the local player, and the original call is
        // cancelled.
        PlayerContextRegistry.optionalForEntity((class_1309) (Object) this).ifPresent(context -> setAbsorptionOnContext(amount, ci, context));
    }

    @ModifyReturnValue(method = "method_6059", at = @At("RETURN"))
    private boolean modifyHasEffect(boolean original, @Local(argsOnly = true) class_6880<class_1291> effect) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return original;
        }

        context.requireCapability(ModPermission.PLAYER_EFFECT_READ, "LivingEntity.hasEffect");
        return context.getLocalPlayer().method_6059(effect);
    }

    @ModifyReturnValue(method = "method_6112", at = @At("RETURN"))
    private @Nullable class_1293 modifyEffect(@Nullable class_1293 original, @Local(argsOnly = true) class_6880<class_1291> effect) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return original;
        }

        context.requireCapability(ModPermission.PLAYER_EFFECT_READ, "LivingEntity.getEffect");
        return context.getLocalPlayer().method_6112(effect);
    }

    @ModifyReturnValue(method = "method_6026", at = @At("RETURN"))
    private Collection<class_1293> modifyActiveEffects(Collection<class_1293> original) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return original;
        }

        context.requireCapability(ModPermission.PLAYER_EFFECT_READ, "LivingEntity.getActiveEffects");
        return context.getLocalPlayer().method_6026();
    }

    @Inject(method = "method_6101", at = @At("HEAD"), cancellable = true)
    private void interceptClimbable(CallbackInfoReturnable<Boolean> cir) {
        ShadowPlayerContext context = PlayerContextRegistry.getForEntity((class_1309) (Object) this);
        if (context == null) {
            return;
        }

        context.requireCapability(ModPermission.WORLD_COLLISION_READ, "LivingEntity.onClimbable");
        cir.setReturnValue(context.getLocalPlayer().method_6101());
    }

    /**
     * Applies the value to the local player and cancels the original call, so this entity's own
     * value is not written.
     */
    private static void setAbsorptionOnContext(float amount, CallbackInfo ci, ShadowPlayerContext context) {
        context.requireCapability(ModPermission.PLAYER_HEALTH_WRITE, "LivingEntity.setAbsorptionAmount");
        context.getLocalPlayer().method_6073(amount);
        ci.cancel();
    }

    private static void healOnContext(float amount, CallbackInfo ci, ShadowPlayerContext context) {
        context.requireCapability(ModPermission.PLAYER_HEALTH_WRITE, "LivingEntity.heal");
        class_746 mcPlayer = context.getLocalPlayer();
        // Healing is capped at max health. With max 20, health 18 and amount 5, the value set is
        // min(20, 23) = 20.
        mcPlayer.method_3138(Math.min(mcPlayer.method_6063(), mcPlayer.method_6032() + amount));
        ci.cancel();
    }

    private static void setHealthOnContext(float health, CallbackInfo ci, ShadowPlayerContext context) {
        // When ClientSurvivalBridge rejects the change from current to new health, no capability
        // check or cancel happens, and the original setter applies the value to this entity.
        if (!ClientSurvivalBridge.shouldAllowHealthChange(context.getLocalPlayer().method_6032(), health)) {
            return;
        }
        context.requireCapability(ModPermission.PLAYER_HEALTH_WRITE, "LivingEntity.setHealth");
        context.getLocalPlayer().method_6033(health);
        ci.cancel();
    }

    @Inject(method = "method_6043", at = @At("TAIL"))
    private void onJumpTail(CallbackInfo ci) {
        // Passes the local player to ClientSurvivalBridge after the jump method has finished.
        if ((Object) this instanceof class_746 localPlayer) {
            ClientSurvivalBridge.captureJumpExhaustion(localPlayer);
        }
    }

    private static boolean isEffectAbsent(Set<class_2960> after, class_2960 effectId) {
        return !after.contains(effectId);
    }
}
