/*
 * Predicts the local player's own motion from knockback, push and mace hits by running the vanilla
 * calculation on a shadow server player and copying the result back onto the local player. The
 * predicted effects are recorded as operations with evidence. Knockback and push intents that
 * arrive before HungerTracker reports READY wait in a capped FIFO queue and start the shadow; tick
 * later drains that queue in arrival order. A successful mace application stores a Prediction, and
 * the claim methods match incoming velocity, explosion and sound packets against it. All state is
 * static and shared: start and reset empty both queues and the target, and onProtocolMaskChanged
 * empties only the queue of the feature that was turned off.
 */
package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.class_10707;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_243;
import net.minecraft.class_2664;
import net.minecraft.class_2743;
import net.minecraft.class_2767;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3483;
import net.minecraft.class_5134;
import net.minecraft.class_746;
import net.minecraft.class_9334;
import net.minecraft.class_9362;

/**
 * Owns shadow player-motion and mace prediction.
 *
 * <p>Knockback and push intents are queued until the shadow is ready, keeping their relative
 * order, and the queue is cleared when knockback is disabled. Mace self-effects are applied on
 * the shadow and recorded as predictions that matching server packets can claim.
 */
public final class AttackEventHandler {

    /**
     * One applied mace effect waiting for server packets: center is the local player's position
     * when it was applied, and tick is that player's field_6012 counter, which pruneExpired uses
     * as its age.
     */
    static final class Prediction {
        final class_243 center;
        final int tick;
        final boolean smash;
        final boolean targetOnGround;
        /**
         * Set only by claimVelocityPacket, so each prediction can absorb at most one velocity
         * packet; nothing here clears it again.
         */
        boolean claimed;
        /**
         * Set by claimSound when a sound packet matches this prediction.
         */
        boolean soundMatched;

        Prediction(class_243 center, int tick, boolean smash, boolean targetOnGround) {
            this.center = center;
            this.tick = tick;
            this.smash = smash;
            this.targetOnGround = targetOnGround;
        }
    }

    /**
     * Carries exactly one of the two payload kinds so that knockback and push can share one queue
     * and keep their relative order.
     */
    record MotionIntent(
        ShadowKnockbackIntent knockback,
        ShadowPushPacket push
    ) {
        MotionIntent {
            // The equality rejects both payloads null (true == true) and both payloads set (false
            // == false).
            if ((knockback == null) == (push == null)) {
                throw new IllegalArgumentException("exactly one motion intent is required");
            }
        }

        static MotionIntent ofKnockback(ShadowKnockbackIntent payload) {
            return new MotionIntent(payload, null);
        }

        static MotionIntent ofPush(ShadowPushPacket payload) {
            return new MotionIntent(null, payload);
        }

        public ShadowKnockbackIntent knockbackIntent() {
            return knockback;
        }

        public ShadowPushPacket pushIntent() {
            return push;
        }
    }

    /**
     * With 32 intents queued, enqueuing a 33rd evicts the oldest, so the queue holds 32 again.
     */
    private static final int MAX_PENDING_MOTIONS = 32;
    private static final int MAX_PREDICTIONS = 8;
    /**
     * Expiry is strictly greater-than: a prediction from tick 100 survives a check at tick 300 and
     * is dropped at tick 301.
     */
    private static final int PREDICTION_TTL_TICKS = 200; // 200 ticks = 10 seconds
    /**
     * A velocity packet qualifies only if its y lies within 0.009 to 0.011 inclusive, given
     * Y_TOLERANCE.
     */
    private static final double EXPECTED_Y = 0.01;
    private static final double Y_TOLERANCE = 0.001;
    private static final double ZERO_TOLERANCE = 0.0001;
    /**
     * Squared distance limit used by explosion and sound matching, i.e. within 4 units of the
     * prediction center.
     */
    private static final double MAX_SQUARED_DISTANCE = 16.0;
    private static final float EXPLOSION_STRENGTH = 3.5f;
    /**
     * Serves both as the probe damage passed to the block calculation and as the minimum it must
     * report, so only a full block of the probe counts.
     */
    private static final float SHIELD_DAMAGE_THRESHOLD = 1.0f;
    /**
     * Extra ticks subtracted from the shield delay on top of the measured round trip, which is
     * converted to ticks at 50 ms each.
     */
    private static final int PING_SLACK_TICKS = 2;
    private static final int MILLIS_PER_TICK = 50;

    private static final ArrayDeque<MotionIntent> pendingMotions = new ArrayDeque<>();
    private static final ArrayDeque<Prediction> predictions = new ArrayDeque<>();
    /**
     * Written only through the setters below and cleared by start, reset or a disabled mace
     * feature; it is never read inside the mace path.
     */
    private static class_1297 currentTarget;

    private AttackEventHandler() {}

    /**
     * Identical to reset except that it starts a new OperationRecorder session instead of
     * resetting the recorder.
     */
    public static void start() {
        OperationRecorder.startSession();
        pendingMotions.clear();
        predictions.clear();
        currentTarget = null;
    }

    public static void reset() {
        OperationRecorder.reset();
        pendingMotions.clear();
        predictions.clear();
        currentTarget = null;
    }

    public static void onProtocolMaskChanged(long previousMask, long enabledMask) {
        // Bits set before and cleared now. Example: previous 0b110 and enabled 0b010 give disabled
        // 0b100. Newly enabled features clear nothing.
        long disabled = previousMask & ~enabledMask;
        if ((disabled & ProtocolFeature.KNOCKBACK.protocolBit()) != 0L) {
            pendingMotions.clear();
        }
        if ((disabled & ProtocolFeature.MACE.protocolBit()) != 0L) {
            predictions.clear();
            currentTarget = null;
        }
    }

    public static void setCurrentTarget(class_1297 target) {
        currentTarget = target;
    }

    public static void clearCurrentTarget(class_1297 target) {
        // Compares by identity, so clearing a target that has already been replaced leaves the
        // newer target in place.
        if (currentTarget == target) {
            currentTarget = null;
        }
    }

    public static class_1297 getCurrentTarget() {
        return currentTarget;
    }

    /**
     * Returns cheaply when nothing is queued and keeps the queue while the shadow is not READY.
     * Otherwise it drains every intent oldest first. Each one still passes the readiness and
     * feature checks in applyKnockback or applyPush, so intents drained after knockback was
     * disabled are dropped.
     */
    public static void tick(class_310 client) {
        if (pendingMotions.isEmpty()) {
            return;
        }
        if (HungerTracker.getState() != HungerTracker.ShadowState.READY) {
            return;
        }
        while (!pendingMotions.isEmpty()) {
            MotionIntent intent = pendingMotions.removeFirst();
            FeatureStateCache.execute(ProtocolFeature.KNOCKBACK, "applyPendingMotion", () -> dispatch(intent));
        }
    }

    public static void acceptKnockback(ShadowKnockbackIntent intent) {
        // Must run on the client thread. When knockback is disabled the intent is discarded rather
        // than queued.
        OperationRecorder.checkClientThread("acceptKnockback");
        if (!FeatureRegistry.isEnabled(ProtocolFeature.KNOCKBACK)) {
            return;
        }
        // While the shadow is not READY the intent is queued and HungerTracker.start is called
        // again on every such arrival, not only the first.
        if (HungerTracker.getState() != HungerTracker.ShadowState.READY) {
            enqueue(MotionIntent.ofKnockback(intent));
            HungerTracker.start(class_310.method_1551());
            return;
        }
        FeatureStateCache.execute(ProtocolFeature.KNOCKBACK, "acceptKnockback", () -> applyKnockback(intent));
    }

    public static void acceptPush(ShadowPushPacket intent) {
        OperationRecorder.checkClientThread("acceptPush");
        if (!FeatureRegistry.isEnabled(ProtocolFeature.KNOCKBACK)) {
            return;
        }
        if (HungerTracker.getState() != HungerTracker.ShadowState.READY) {
            enqueue(MotionIntent.ofPush(intent));
            HungerTracker.start(class_310.method_1551());
            return;
        }
        FeatureStateCache.execute(ProtocolFeature.KNOCKBACK, "acceptPush", () -> applyPush(intent));
    }

    // Drops the oldest intents when full; the remaining ones keep their relative order.
    private static void enqueue(MotionIntent intent) {
        while (pendingMotions.size() >= MAX_PENDING_MOTIONS) {
            pendingMotions.removeFirst();
        }
        pendingMotions.addLast(intent);
    }

    private static void dispatch(MotionIntent intent) {
        // Knockback is tested first; the record constructor guarantees that exactly one payload is
        // non-null, so the else branch always has a push.
        if (intent.knockback != null) {
            applyKnockback(intent.knockback);
        } else {
            applyPush(intent.push);
        }
    }

    private static void applyKnockback(ShadowKnockbackIntent intent) {
        // A null context or a disabled feature makes this a silent no-op. This matters for intents
        // queued earlier and applied later from tick.
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        if (context == null || !FeatureRegistry.isEnabled(ProtocolFeature.KNOCKBACK)) {
            return;
        }
        context.requireCapability(ModPermission.VANILLA_KNOCKBACK, "LivingEntity.knockback");
        class_746 local = context.getLocalPlayer();
        class_3222 shadow = context.getServerPlayer();
        // The shadow is synced to the local player first, so the knockback starts from the local
        // player's current state.
        HungerTracker.copyLocalToShadow(local, shadow);

        // Taken before the shadow knockback. The local player is not touched until its velocity is
        // overwritten below, so this is the pre-knockback state.
        OperationRecorder.Snapshot before = OperationRecorder.Snapshot.capture(local, null);
        // Both resistances are read only for the log and the evidence; they do not feed into the
        // knockback call.
        double localResistance = local.method_45325(class_5134.field_23718);
        double shadowResistance = shadow.method_45325(class_5134.field_23718);
        double directionX = intent.offsetXFrom(local.method_23317());
        double directionZ = intent.offsetZFrom(local.method_23321());
        // apply on shadow
        OperationContext.runWithType(ShadowOperationReport.OperationType.KNOCKBACK, () -> {
            shadow.method_6005(intent.strength(), directionX, directionZ);
            return null;
        });
        // This overwrite of velocity with the shadow's result is the only step that changes how
        // the local player moves.
        local.method_18799(shadow.method_18798());

        DebugLog.log("SHADOW_COMBAT", "KNOCKBACK_APPLIED",
            "strength=" + intent.strength()
            + ", localAttributeResistance=" + localResistance
            + ", shadowEffectiveResistance=" + shadowResistance
            + ", velocity=" + before.getVelocity() + "->" + shadow.method_18798());
        // The server's operation id links this record to the server-side operation, and -1 marks
        // that no target entity is involved.
        OperationRecorder.recordOperation(
            ShadowOperationReport.OperationType.KNOCKBACK,
            intent.operationId(),
            -1,
            before,
            OperationRecorder.Snapshot.capture(local, null)
        );
        // Captured again after recordOperation; the player has not changed since the previous
        // capture, so it matches the snapshot passed above.
        OperationRecorder.Snapshot after = OperationRecorder.Snapshot.capture(local, null);
        OperationRecorder.recordWithEvidence(
            ProtocolFeature.KNOCKBACK,
            CalculationReports.ChangeKind.KNOCKBACK,
            "combat/knockback",
            CalculationReports.ReportOutcome.APPLIED,
            null,
            before,
            after,
            evidence -> evidence
                .putLong("combat/server_operation_id", intent.operationId())
                .putDouble("knockback/strength", intent.strength())
                .putBoolean("knockback/source_position", intent.sourcePositioned())
                    .putVec("knockback/horizontal_direction", new class_243(directionX, 0.0, directionZ))
                    .putDouble("knockback/local_resistance", localResistance)
                    .putDouble("knockback/effective_resistance", shadowResistance)
        );
    }

    private static void applyPush(ShadowPushPacket intent) {
        // Same flow as applyKnockback, but the shadow receives a raw x/y/z impulse from the packet
        // instead of a strength and direction.
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        if (context == null || !FeatureRegistry.isEnabled(ProtocolFeature.KNOCKBACK)) {
            return;
        }
        context.requireCapability(ModPermission.VANILLA_KNOCKBACK, "Entity.push");
        class_746 local = context.getLocalPlayer();
        class_3222 shadow = context.getServerPlayer();
        HungerTracker.copyLocalToShadow(local, shadow);

        OperationRecorder.Snapshot before = OperationRecorder.Snapshot.capture(local, null);
        OperationContext.runWithType(ShadowOperationReport.OperationType.KNOCKBACK, () -> {
            shadow.method_5762(intent.pushX(), intent.pushY(), intent.pushZ());
            return null;
        });
        local.method_18799(shadow.method_18798());

        DebugLog.log("SHADOW_COMBAT", "PUSH_APPLIED",
            "impulse=" + intent.toVec3() + ", velocity=" + before.getVelocity() + "->" + shadow.method_18798());
        OperationRecorder.recordOperation(
            ShadowOperationReport.OperationType.KNOCKBACK,
            intent.operationId(),
            -1,
            before,
            OperationRecorder.Snapshot.capture(local, null)
        );
        OperationRecorder.recordWithEvidence(
            ProtocolFeature.KNOCKBACK,
            CalculationReports.ChangeKind.PUSH,
            "combat/push",
            CalculationReports.ReportOutcome.APPLIED,
            null,
            before,
            OperationRecorder.Snapshot.capture(local, null),
            evidence -> evidence
                .putLong("combat/server_operation_id", intent.operationId())
                .putVec("push/impulse", intent.toVec3())
        );
    }

    /**
     * Applies the mace self-effects to the shadow player against a transient copy of the visible
     * target. Returns whether they were applied and a prediction was recorded.
     */
    public static boolean applyMace(class_1297 visibleTarget) {
        return FeatureStateCache.execute(
            ProtocolFeature.MACE, "applyMace", false, () -> applyMaceShadow(visibleTarget));
    }

    /**
     * Returns false without recording anything when the runtime is not ready, the mace feature is
     * off, the held item is not the required item, or any of the three target guards fails. Only a
     * shield block records an outcome on the false path.
     */
    private static boolean applyMaceShadow(class_1297 visibleTarget) {
        OperationRecorder.checkClientThread("applyMace");
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        if (context == null || !FeatureRegistry.isEnabled(ProtocolFeature.MACE)) {
            return false;
        }
        context.requireCapability(ModPermission.VANILLA_MACE, "MaceItem shadow self-effects");
        class_746 local = context.getLocalPlayer();
        class_1799 weapon = local.method_59958();
        if (!weapon.method_31574(class_1802.field_49814)) {
            return false;
        }
        if (!visibleTarget.method_5732()
            || visibleTarget.method_5698(local)
            || visibleTarget.method_5864().method_40124().method_40220(class_3483.field_51503)) {
            return false;
        }

        // Copy the local fall distance to the shadow before checking for a smash attack.
        class_3222 shadow = context.getServerPlayer();
        HungerTracker.copyLocalToShadow(local, shadow);
        shadow.field_6017 = local.field_6017;
        // Evaluated on the shadow after the fall distance copy. The result is used both in the
        // evidence and as the prediction's smash flag, which every claim method requires.
        boolean smashAttack = class_9362.method_58659(shadow);
        // Unlike the knockback snapshots, this one includes the held item, so a change to the
        // stack shows in the before/after comparison.
        OperationRecorder.Snapshot before = OperationRecorder.Snapshot.capture(local, weapon);

        class_1799 shadowWeapon = shadow.method_59958();
        // Built once and reused for the shield test and for the post-hit enchantment call, so both
        // see the same source.
        class_1282 damageSource = shadowWeapon.method_75220(shadow, () ->
            shadow.method_48923().method_48802(shadow));
        // The attacker position given to the shield test is the shadow's position after the sync.
        // On a block the report uses before as both states, and no prediction is stored.
        if (isBlockedByShield(local, visibleTarget, shadow.method_73189(), damageSource)) {
            DebugLog.log("SHADOW_COMBAT", "MACE_SKIPPED_SHIELD_BLOCK",
                "target=" + visibleTarget.method_5628() + ", smash=" + smashAttack);
            OperationRecorder.recordWithEvidence(
                ProtocolFeature.MACE,
                CalculationReports.ChangeKind.MACE,
                "combat/mace_wind_burst",
                CalculationReports.ReportOutcome.BLOCKED,
                visibleTarget,
                before,
                before,
                evidence -> evidence
                    .putBoolean("mace/smash_attack", smashAttack)
                    .putLong("mace/wind_burst_level", class_1890.method_8225(
                        local.method_56673()
                            .method_66874(class_1893.field_50159),
                        weapon))
                    .putBoolean("mace/target_blocking", true)
                    .putVec("mace/target_position", visibleTarget.method_73189())
            );
            return false;
        }
        // Run the weapon hooks against a transient stand-in placed at the visible target.
        class_1531 target = new class_1531(context.getServerLevel(), visibleTarget.method_23317(), visibleTarget.method_23318(), visibleTarget.method_23321());
        // Copying the visible target's on-ground flag and velocity lets the weapon hooks read the
        // same target state the player sees.
        target.method_24830(visibleTarget.method_24828());
        target.method_18799(visibleTarget.method_18798());
        OperationContext.runWithType(ShadowOperationReport.OperationType.MACE, () -> {
            boolean weaponInteraction = shadowWeapon.method_7979(target, shadow);
            class_1890.method_60619(context.getServerLevel(), target, damageSource, shadowWeapon);
            // The second hook runs only if the first one reported an interaction and the shadow's
            // weapon stack is not empty afterwards.
            if (weaponInteraction && !shadowWeapon.method_7960()) {
                shadowWeapon.method_59979(target, shadow);
            }
            shadow.method_7322(0.1F);
            return null;
        });
        // Both velocity and fall distance flow back from the shadow, so the local player ends with
        // whatever fall distance the hooks left.
        local.method_18799(shadow.method_18798());
        local.field_6017 = shadow.field_6017;

        // Reads the held item again, so the snapshot shows the stack as it is after the hooks.
        OperationRecorder.Snapshot after = OperationRecorder.Snapshot.capture(
            local,
            local.method_59958()
        );
        // Recorded with operation id 0L and the visible target's id, unlike knockback and push,
        // which carry a server id and -1.
        OperationRecorder.recordOperation(
            ShadowOperationReport.OperationType.MACE,
            0L,
            visibleTarget.method_5628(),
            before,
            after
        );
        OperationRecorder.recordWithEvidence(
            ProtocolFeature.MACE,
            CalculationReports.ChangeKind.MACE,
            "combat/mace_wind_burst",
            CalculationReports.ReportOutcome.APPLIED,
            visibleTarget,
            before,
            after,
            evidence -> evidence
                .putBoolean("mace/smash_attack", smashAttack)
                .putLong("mace/wind_burst_level", class_1890.method_8225(
                    local.method_56673()
                        .method_66874(class_1893.field_50159),
                    weapon
                ))
                .putBoolean("mace/target_alive", visibleTarget.method_5805())
                .putBoolean("mace/target_invulnerable", visibleTarget.method_5655())
                .putBoolean("mace/target_on_ground", visibleTarget.method_24828())
                .putVec("mace/target_position", visibleTarget.method_73189())
                .putVec("mace/calculated_self_impulse", after.getVelocity().method_1020(before.getVelocity()))
        );
        // Stored only on the applied path. The target's on-ground state decides which sound
        // claimSound expects for this prediction.
        recordPrediction(local.method_73189(), local.field_6012, smashAttack, visibleTarget.method_24828());
        return true;
    }

    private static boolean isBlockedByShield(
        class_746 local,
        class_1297 visibleTarget,
        class_243 attackerPosition,
        class_1282 damageSource
    ) {
        // Only a living target that is currently using an item can block; any other entity falls
        // through as not blocked.
        if (!(visibleTarget instanceof class_1309 target) || !target.method_6115()) {
            return false;
        }
        class_10707 blocksAttacks = target.method_6030().method_58694(class_9334.field_56396);
        // A missing block component or a damage source matched by its predicate both count as not
        // blocked.
        if (blocksAttacks == null || blocksAttacks.comp_3637().map(damageSource::method_48789).orElse(false)) {
            return false;
        }
        // The target must have been blocking for at least the ping-adjusted delay; a shorter use
        // lets the hit through.
        if (target.method_6048() < shieldDelayTicks(local, blocksAttacks)) {
            return false;
        }
        class_243 horizontalToAttacker = attackerPosition.method_1020(target.method_73189());
        // Only horizontal direction matters: y is zeroed before normalizing, so height differences
        // between attacker and target do not change the angle.
        horizontalToAttacker = new class_243(horizontalToAttacker.field_1352, 0.0, horizontalToAttacker.field_1350).method_1029();
        class_243 viewVector = target.method_5631(0.0f, target.method_5791());
        // acos turns the dot product of the two directions into an angle in radians, which the
        // block calculation weighs.
        double angle = Math.acos(horizontalToAttacker.method_1026(viewVector));
        float blockedDamage = blocksAttacks.method_67202(
            damageSource, SHIELD_DAMAGE_THRESHOLD, angle);
        return blockedDamage >= SHIELD_DAMAGE_THRESHOLD;
    }

    private static int shieldDelayTicks(class_746 local, class_10707 blocksAttacks) {
        // Shortens the item's block delay by the player's round trip and slack. Example: a delay
        // of 10 with 120 ms RTT gives ceil(120/50)=3 and 10-3-2=5. A delay of 4 with the same RTT
        // clamps to 0.
        int delayTicks = blocksAttacks.method_67197();
        if (delayTicks <= 0) {
            return 0;
        }
        var playerInfo = local.field_3944.method_2871(local.method_5667());
        // Without a player list entry the delay is taken as 0, so any active blocking counts.
        if (playerInfo == null) {
            return 0;
        }
        // A negative reported latency is clamped to 0 before the ceiling division.
        int rttMillis = Math.max(0, playerInfo.method_2959());
        int rttTicks = Math.ceilDiv(rttMillis, MILLIS_PER_TICK);
        return Math.max(0, delayTicks - rttTicks - PING_SLACK_TICKS);
    }

    // COMBAT TRACKING
    // Each packet below claims a recorded mace prediction only when it matches the expected signature.
    public static boolean claimVelocityPacket(class_2743 packet, class_746 player) {
        // The packet must target the local player's entity id and the prediction queue must be
        // non-empty.
        if (predictions.isEmpty() || packet.method_11818() != player.method_5628()) {
            return false;
        }
        // Only the y component is checked; the packet's x and z are not compared.
        if (Math.abs(packet.method_73085().field_1351 - EXPECTED_Y) > Y_TOLERANCE) {
            return false;
        }
        // Expired predictions are dropped before matching, using the player's current tick
        // counter.
        pruneExpired(player.field_6012);
        // Iteration runs oldest first, so the earliest unclaimed smash prediction is marked. It
        // stays queued for the explosion and sound claims.
        for (Prediction prediction : predictions) {
            // Only an unclaimed smash prediction can claim the velocity packet.
            if (prediction.smash && !prediction.claimed) {
                prediction.claimed = true;
                return true;
            }
        }
        return false;
    }

    public static boolean claimExplosion(class_2664 packet, class_746 player) {
        // An explosion qualifies only with strength 3.5, one specific sound and a present
        // knockback vector.
        if (predictions.isEmpty()
            || Math.abs(packet.comp_4594() - EXPLOSION_STRENGTH) > ZERO_TOLERANCE
            || !packet.comp_2886().equals(class_3417.field_49044)
            || packet.comp_2884().isEmpty()) {
            return false;
        }
        pruneExpired(player.field_6012);
        class_243 knockback = packet.comp_2884().orElseThrow();
        // The knockback must have zero x and z; its y is not checked.
        if (Math.abs(knockback.field_1352) > ZERO_TOLERANCE
            || Math.abs(knockback.field_1350) > ZERO_TOLERANCE) {
            return false;
        }
        Iterator<Prediction> iterator = predictions.iterator();
        while (iterator.hasNext()) {
            Prediction prediction = iterator.next();
            // The oldest smash prediction within range is removed outright, so later sounds can no
            // longer match it.
            if (prediction.smash
                && prediction.center.method_1025(packet.comp_2883()) <= MAX_SQUARED_DISTANCE) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public static boolean claimSound(class_2767 packet, class_746 player) {
        // The packet's method_11888 value must equal the player's method_5634 value before any
        // prediction is considered.
        if (predictions.isEmpty() || packet.method_11888() != player.method_5634()) {
            return false;
        }
        pruneExpired(player.field_6012);
        class_3414 sound = packet.method_11894().comp_349();
        Iterator<Prediction> iterator = predictions.iterator();
        while (iterator.hasNext()) {
            Prediction prediction = iterator.next();
            // Each prediction picks its expected sound from the target's on-ground flag captured
            // at application time.
            class_3414 expected = prediction.targetOnGround
                ? class_3417.field_49785
                : class_3417.field_49784;
            boolean groundSound = sound == class_3417.field_49785
                || sound == class_3417.field_49924;
            // An on-ground prediction also accepts either of the two ground sounds. A match marks
            // soundMatched but keeps the prediction queued, so it can match again.
            if (prediction.smash
                && (sound == expected || (prediction.targetOnGround && groundSound))
                && prediction.center.method_1028(packet.method_11890(), packet.method_11889(), packet.method_11893())
                    <= MAX_SQUARED_DISTANCE) {
                prediction.soundMatched = true;
                return true;
            }
        }
        return false;
    }

    private static void recordPrediction(class_243 center, int tick, boolean smash, boolean targetOnGround) {
        // Pruning with the new tick runs before eviction, so expired entries free space first. The
        // loop then keeps the queue at 8 or fewer.
        pruneExpired(tick);
        while (predictions.size() >= MAX_PREDICTIONS) {
            predictions.removeFirst();
        }
        predictions.addLast(new Prediction(center, tick, smash, targetOnGround));
    }

    private static void pruneExpired(int tick) {
        // Checks only the head: predictions are appended in recording order, so pruning stops at
        // the first entry that has not expired.
        while (!predictions.isEmpty() && tick - predictions.peekFirst().tick > PREDICTION_TTL_TICKS) {
            predictions.removeFirst();
        }
    }
}
