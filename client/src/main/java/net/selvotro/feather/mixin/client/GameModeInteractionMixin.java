/*
 * Hooks class_636 so that client-side predictions and item-use packets run alongside its
 * method_2896 and method_2919 calls. At the head of method_2896, resetBlockUseState clears all
 * per-call fields and fills them again: player, hand and hit for anchor and crystal prediction
 * when those features are on, and a stored held stack plus a target position for the shulker
 * cache. wrapBlockUseAction swaps the action given to method_41931 for predictUseAction, which
 * reads the sequence number, prepares predictions from those fields and clears them.
 * finishBlockUse then consumes the shulker data and resets everything. handleItemUseRequest may
 * cancel method_2919 and send its own class_2886 packet through sendUseItemRequest.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.HungerTracker;
import net.selvotro.feather.ClientSurvivalBridge;
import net.selvotro.feather.ClientTrace;
import net.selvotro.feather.ConsumableHelper;
import net.selvotro.feather.ParticleFeatureHook;
import net.selvotro.feather.EffectRegistry;
import net.selvotro.feather.WorldFeatureHook;
import net.selvotro.feather.ExplosionPredictor;
import net.selvotro.feather.FeatureRegistry;
import net.selvotro.feather.RenderFeatureHook;
import net.selvotro.feather.ProtocolFeature;
import net.selvotro.feather.ShadowProjectileBridge;
import net.selvotro.feather.SurvivalReporter;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1511;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2596;
import net.minecraft.class_2886;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_636;
import net.minecraft.class_638;
import net.minecraft.class_7204;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public abstract class GameModeInteractionMixin {
    /**
     * class_1799.field_8037 marks "nothing pending"; together with pendingShulkerPos and
     * pendingSequence this forms one capture that finishBlockUse consumes and then clears.
     */
    @Unique
    private class_1799 pendingShulkerStack = class_1799.field_8037;
    @Unique
    private class_2338 pendingShulkerPos;
    /**
     * Stays -1 unless predictUseAction records the sequence handed to the block-use action, which
     * it does only while a stack is pending.
     */
    @Unique
    private int pendingSequence = -1;
    /**
     * Filled at the head of method_2896 while DETERMINISTIC_EXPLOSIONS is on; a non-null player is
     * what makes predictUseAction prepare an anchor explosion.
     */
    @Unique
    private class_746 predictedAnchorPlayer;
    @Unique
    private class_1268 predictedAnchorHand;
    @Unique
    private class_3965 predictedAnchorHit;
    /**
     * Filled only when END_CRYSTAL_INTERACTIONS is on and the used stack matches
     * class_1802.field_8301; a non-null crystalPlayer makes predictUseAction prepare a placement.
     */
    @Unique
    private class_746 crystalPlayer;
    @Unique
    private class_1268 crystalHand;
    @Unique
    private class_3965 crystalHit;

    @Inject(method = "method_2906", at = @At("RETURN"))
    private void refreshContainerAfterClose(CallbackInfo callback, @Local(argsOnly = true, ordinal = 0) int containerId, @Local(argsOnly = true, ordinal = 0) class_1657 player) {
        // The local menu is refreshed only when the id passed to method_2906 equals the player's
        // current field_7512 id; any other id leaves it alone.
        if (player.field_7512.field_7763 == containerId) {
            ParticleFeatureHook.refreshFromLocalMenu(player.field_7512);
        }
    }

    @Inject(method = "method_2896", at = @At("RETURN"))
    private void finishBlockUse(
        class_746 player,
        class_1268 hand,
        class_3965 hit,
        CallbackInfoReturnable<class_1269> callback
    ) {
        // When this holds, openPredicted is skipped even if the result passes method_23665, so no
        // menu is predicted for that interaction.
        boolean bypassedBlockUse = !player.method_7325()
            && player.method_21823()
            && (!player.method_6047().method_7960() || !player.method_6079().method_7960());
        if (!bypassedBlockUse && callback.getReturnValue().method_23665()) {
            ParticleFeatureHook.openPredicted(class_310.method_1551(), hit.method_17777());
        }

        // Capture needs every condition: a pending stack, a position, a passing result, and a
        // class_2480 block actually present at the computed position after the call.
        // pendingSequence can still be -1 here if the wrapped action never ran.
        if (!this.pendingShulkerStack.method_7960()
            && this.pendingShulkerPos != null
            && callback.getReturnValue().method_23665()
            && player.method_73183().method_8320(this.pendingShulkerPos).method_26204() instanceof class_2480
        ) {
            ParticleFeatureHook.captureShulkerContents(
                pendingShulkerStack,
                player.method_73183().method_27983().method_29177(),
                pendingShulkerPos,
                pendingSequence
            );
        }

        // Clearing here keeps state from this call from reaching a later interaction.
        this.pendingShulkerStack = class_1799.field_8037;
        this.pendingShulkerPos = null;
        this.pendingSequence = -1;
        this.predictedAnchorPlayer = null;
        this.predictedAnchorHand = null;
        this.predictedAnchorHit = null;
        this.crystalPlayer = null;
        this.crystalHand = null;
        this.crystalHit = null;
    }

    @Inject(method = "method_2896", at = @At("HEAD"))
    private void resetBlockUseState(
        class_746 player,
        class_1268 hand,
        class_3965 hit,
        CallbackInfoReturnable<class_1269> callback
    ) {
        // The reset at the head covers calls that left by an exception, since a RETURN injection
        // does not run then and finishBlockUse would leave its fields set.
        this.pendingShulkerStack = class_1799.field_8037;
        this.pendingShulkerPos = null;
        this.pendingSequence = -1;
        this.predictedAnchorPlayer = null;
        this.predictedAnchorHand = null;
        this.predictedAnchorHit = null;
        this.crystalPlayer = null;
        this.crystalHand = null;
        this.crystalHit = null;

        // Anchor state is captured on every block use while the feature is on, whatever the held
        // item; ExplosionPredictor gets to decide whether anything applies.
        if (FeatureRegistry.isEnabled(ProtocolFeature.DETERMINISTIC_EXPLOSIONS)) {
            this.predictedAnchorPlayer = player;
            this.predictedAnchorHand = hand;
            this.predictedAnchorHit = hit;
        }

        var stack = player.method_5998(hand);
        if (FeatureRegistry.isEnabled(ProtocolFeature.END_CRYSTAL_INTERACTIONS)
            && stack.method_31574(class_1802.field_8301)
        ) {
            this.crystalPlayer = player;
            this.crystalHand = hand;
            this.crystalHit = hit;
        }

        // Returning here skips only the shulker capture; anchor and crystal state set above stay
        // in place.
        if (!FeatureRegistry.isEnabled(ProtocolFeature.SHULKER_BOX_CACHE)) {
            return;
        }

        if (stack.method_7909() instanceof class_1747 blockItem
            && blockItem.method_7711() instanceof class_2480
        ) {
            this.pendingShulkerStack = stack.method_7972();
            // The position comes from a class_1750 context built from the same player, hand, stack
            // and hit, so it follows that context's method_8037 result, not the hit position
            // directly.
            this.pendingShulkerPos = new class_1750(player, hand, stack, hit).method_8037().method_10062();
        }
    }

    @Inject(method = "method_2918", at = @At("HEAD"))
    private void recordCrystalAttack(class_1657 player, class_1297 target, CallbackInfo callback) {
        // Runs at the head, so the explosion prediction and removal record happen before the
        // original method_2918 body; only local players hitting a class_1511 count.
        if (player instanceof class_746 localPlayer && target instanceof class_1511 crystal) {
            ExplosionPredictor.predictCrystalExplosion(localPlayer, crystal);
            WorldFeatureHook.recordCrystalRemoval(localPlayer, crystal);
        }
    }

    @WrapOperation(
        method = "method_2896",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_636;method_41931(Lnet/minecraft/class_638;Lnet/minecraft/class_7204;)V"
        )
    )
    private void wrapBlockUseAction(
        class_636 gameMode,
        class_638 level,
        class_7204 action,
        Operation<Void> original
    ) {
        // One-element arrays let the lambda pass its prepared objects back out, because a lambda
        // can capture only effectively final locals. Crystal corrections are applied inside
        // predictUseAction right after the original prediction, while the anchor result is applied
        // here after original.call returns; the slot is still null if no anchor was prepared.
        var preparedAnchor = new ExplosionPredictor.PreparedExplosion[1];
        var preparedCrystal = new WorldFeatureHook.PreparedPlacement[1];
        class_7204 customAction = sequence -> this.predictUseAction(preparedAnchor, preparedCrystal, action, sequence);
        original.call(gameMode, level, customAction);
        ExplosionPredictor.applyPrepared(preparedAnchor[0]);
    }

    @Inject(method = "method_2919", at = @At("HEAD"), cancellable = true)
    private void handleItemUseRequest(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> callback) {
        // Logs every local-player request before any branch below may cancel the call; an empty
        // stack is reported as item=none.
        if (player instanceof class_746) {
            var stack = player.method_5998(hand);
            ClientTrace.log("ITEM_USE", "USE_REQUEST", "item=" +
                (stack.method_7960() ? "none" : class_7923.field_41178.method_10221(stack.method_7909())) +
                ", count=" + stack.method_7947() +
                ", shadowConsumable=" + ConsumableHelper.isClientConsumable(stack) +
                ", " + ClientTrace.describePlayer(player, hand));
        }

        // The branches are tried in order and the first match cancels method_2919 with its own
        // result: consumable, boost, instant item or crossbow, then throw. The consumable branch
        // returns HungerTracker's result only while SurvivalReporter is active and
        // class_1269.field_5814 otherwise, and the other three return field_5812. Players that are
        // not class_746 always reach the original body.
        if (player instanceof class_746 localPlayer) {
            var stack = player.method_5998(hand);
            if (ConsumableHelper.isClientConsumable(stack) && ClientSurvivalBridge.isFoodAndMilkConsumptionEnabled()) {
                class_1269 result = SurvivalReporter.isActive() ? HungerTracker.startVanillaConsumption(hand) : class_1269.field_5814;
                ClientTrace.log("ITEM_USE", "USE_RESULT",
                    "result=" + result + ", executor=shadow_server, " + ClientTrace.describePlayer(player, hand));
                sendUseItemRequest(localPlayer, hand);
                callback.setReturnValue(result);
                return;
            }
        }

        if (player instanceof class_746 boostPlayer) {
            if (RenderFeatureHook.tryLaunchBoost(boostPlayer, hand)) {
                sendUseItemRequest(boostPlayer, hand);
                callback.setReturnValue(class_1269.field_5812);
                return;
            }
        }

        if (player instanceof class_746 crossbowPlayer) {
            if (ShadowProjectileBridge.tryUseInstantItem(crossbowPlayer, hand) || ShadowProjectileBridge.tryFireCrossbow(crossbowPlayer, hand)) {
                sendUseItemRequest(crossbowPlayer, hand);
                callback.setReturnValue(class_1269.field_5812);
                return;
            }
        }

        if (player instanceof class_746 localPlayer) {
            if (EffectRegistry.tryThrowFromHand(localPlayer, hand)) {
                sendUseItemRequest(localPlayer, hand);
                callback.setReturnValue(class_1269.field_5812);
            }
        }
    }

    @Inject(method = "method_2897", at = @At("HEAD"))
    private void tickPlayerInteraction(class_1657 player, CallbackInfo callback) {
        if (player instanceof class_746 localPlayer) {
            ShadowProjectileBridge.tryReleaseWeapon(localPlayer);
        }

        // The condition is evaluated only for the release call's side effect.
        if (player instanceof class_746
            && ClientSurvivalBridge.isFoodAndMilkConsumptionEnabled()
            && HungerTracker.releaseVanillaConsumption()
        ) {
        }
    }

    @Unique
    private void sendUseItemRequest(class_746 player, class_1268 hand) {
        // Nothing is sent unless the player's method_73183 is a class_638, yet the caller still
        // sets its return value. method_2911 runs before method_41931 so it happens ahead of the
        // packet being built.
        if (player.method_73183() instanceof class_638 level) {
            class_636 gameMode = (class_636) (Object) this;
            gameMode.method_2911();
            gameMode.method_41931(level, sequence -> buildUseItemPacket(hand, player, sequence));
        }
    }

    /**
     * A cancelled HEAD callback returns early without reaching this injection, so it logs only
     * calls where method_2919 ran its own body.
     */
    @Inject(method = "method_2919", at = @At("RETURN"))
    private void logItemUseResult(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> callback) {
        if (player instanceof class_746) {
            ClientTrace.log("ITEM_USE", "USE_RESULT", "result=" + callback.getReturnValue() +
                ", " + ClientTrace.describePlayer(player, hand));
        }
    }

    private static class_2596 buildUseItemPacket(class_1268 hand, class_746 player, int sequence) {
        // The packet carries the hand, the sequence number from method_41931, and the player's
        // method_36454 and method_36455 values read when the packet is built.
        return new class_2886(hand, sequence, player.method_36454(), player.method_36455());
    }

    private class_2596 predictUseAction(
        ExplosionPredictor.PreparedExplosion[] preparedAnchor,
        WorldFeatureHook.PreparedPlacement[] preparedCrystal,
        class_7204 action,
        int sequence
    ) {
        // The sequence is kept only for a pending capture, so finishBlockUse can pass it on to
        // captureShulkerContents.
        if (!this.pendingShulkerStack.method_7960()) {
            this.pendingSequence = sequence;
        }

        try {
            if (this.predictedAnchorPlayer != null) {
                preparedAnchor[0] = ExplosionPredictor.prepareAnchorExplosion(
                    this.predictedAnchorPlayer,
                    this.predictedAnchorHand,
                    this.predictedAnchorHit,
                    sequence
                );
            }

            if (this.crystalPlayer != null) {
                preparedCrystal[0] = WorldFeatureHook.preparePlacement(
                    this.crystalPlayer,
                    this.crystalHand,
                    this.crystalHit,
                    sequence
                );
            }

            // The inner finally applies crystal corrections even when action.predict throws, and
            // it runs only after the original prediction.
            try {
                return action.predict(sequence);
            } finally {
                WorldFeatureHook.applyCorrections(preparedCrystal[0]);
            }
        } finally {
            // Anchor and crystal fields are cleared here, and the shulker fields are not, so a
            // second run of the action in the same call prepares nothing. finishBlockUse still
            // needs the shulker data.
            this.predictedAnchorPlayer = null;
            this.predictedAnchorHand = null;
            this.predictedAnchorHit = null;
            this.crystalPlayer = null;
            this.crystalHand = null;
            this.crystalHit = null;
        }
    }
}
