/*
 * Handles client-side splash potion throws and shows other throwers' potions in flight. A local
 * throw goes through tryThrowFromHand and throwFromHand. These snapshot the source slot, run
 * SplashPotionShadow.launchSplash, record a PendingResult keyed by projectile id, and spawn a
 * SplashPotionProjectile. That projectile's first tick sends the launch payload, and its impact
 * sends a SplashImpactReport. acknowledgePendingResult and reconcilePending keep the predicted
 * slot contents until the server confirms that throw. Observed throws enter through
 * spawnObservedProjectile and updateObservedProjectile, and ObservedProjectile moves them along a
 * precomputed trajectory on the server's timeline; several entry points throw
 * IllegalStateException off the client thread.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_10691;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_1828;
import net.minecraft.class_1844;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public final class EffectRegistry {
    public static final double IMPACT_RADIUS = 4.0D;
    /**
     * Flight cap in ticks: a local projectile is dropped once its age passes it, an observed one
     * once its progress passes it, and interpolateAt clamps progress to it.
     */
    public static final int MAX_FLIGHT_TICKS = 200;

    // Gravity, inertia and tick limit of a splash-potion trajectory.
    static final FlightSettings TRAJECTORY_MODEL = new FlightSettings(0.05D, 0.99D, MAX_FLIGHT_TICKS);

    // Projectile ids whose impact was already shown locally, mapped to the nanoTime until which server impacts are skipped.
    static final Map<Integer, Long> predictedExpiries = new HashMap<>();

    // Pending results older than this are dropped (60s).
    private static final long PENDING_TIMEOUT_NANOS = 60_000_000_000L;

    private EffectRegistry() {
    }

    /**
     * Returns false without throwing when the throw can't be taken here: simulation off, a null
     * argument, the player failing the method_7325 or method_5805 check, a held item that isn't a
     * class_1828, no free projectile id, or a server that can't receive either splash payload.
     * Otherwise it returns what FeatureStateCache.execute gives, true when throwFromHand completes
     * and false as the fallback. The cooldown is checked only inside throwFromHand.
     */
    public static boolean tryThrowFromHand(class_746 player, class_1268 hand) {
        if (!clientSimulationEnabled || player == null || hand == null) return false;
        if (player.method_7325() || !player.method_5805() || !(player.method_5998(hand).method_7909() instanceof class_1828)) return false;

        if (!ProjectileIdAllocator.isAvailable()
                || !ClientPacketSender.canSend(SplashPotionThrowPayload.ID)
                || !ClientPacketSender.canSend(SplashImpactReport.TYPE)) {
            return false;
        }

        // The shadow runtime is not ready yet; the throw is not handled here.
        if (!SplashPotionShadow.isVanillaSplashEnabled()) {
            HungerTracker.start(class_310.method_1551());
            return false;
        }

        return FeatureStateCache.execute(
                ProtocolFeature.SPLASH_POTION,
                "throwFromHand",
                false,
                () -> {
                    throwFromHand(player, hand);
                    return true;
                }
        );
    }

    /// 双端协作投掷：发送投掷报告并在客户端模拟投掷物。
    public static int throwFromHand(class_746 player, class_1268 hand) {
        // All validation runs before any state changes, so a thrown exception leaves the
        // inventory, the id allocator and the pending map untouched; unlike tryThrowFromHand,
        // every failed precondition is an exception rather than false.
        if (player == null) throw new NullPointerException("player");
        if (hand == null) throw new NullPointerException("hand");

        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("throwFromHand must run on the Minecraft client thread");
        }
        if (client.field_1724 != player || !(player.method_73183() instanceof class_638 level)) {
            throw new IllegalArgumentException("player must be the active local player");
        }
        if (!ClientPacketSender.canSend(SplashImpactReport.TYPE)) {
            throw new IllegalStateException("The connected server does not accept MCPVP splash reports");
        }
        if (!ClientPacketSender.canSend(SplashPotionThrowPayload.ID)) {
            throw new IllegalStateException("The connected server does not accept MCPVP splash throws");
        }
        if (!clientSimulationEnabled) {
            throw new IllegalStateException("Client-side splash-potion simulation is disabled");
        }
        if (!SplashPotionShadow.isVanillaSplashEnabled()) {
            throw new IllegalStateException("The shadow splash runtime is not ready");
        }

        class_1799 sourceStack = player.method_5998(hand);
        if (sourceStack.method_7960() || !(sourceStack.method_7909() instanceof class_1828)) {
            throw new IllegalArgumentException("The selected hand must hold a splash potion");
        }
        if (player.method_7325() || !player.method_5805()) {
            throw new IllegalStateException("The local player cannot throw right now");
        }
        if (player.method_7357().method_7904(sourceStack)) {
            throw new IllegalStateException("The splash potion is on cooldown");
        }

        // The allocated id serves as entity id, pending-result key and payload id, so later server
        // packets about this throw are matched through it.
        int projectileId = ProjectileIdAllocator.allocate();
        long spawnGameTime = level.method_75260();
        TickSync.TickWindow pendingLaunch = TickSync.captureTickWindow();
        // Slot -1 encodes hand field_5810; any other hand is recorded as the index from
        // method_31548().method_67532(), the same encoding readSourceStack and writeSourceStack
        // use.
        int sourceSlot = hand == class_1268.field_5810 ? -1 : player.method_31548().method_67532();
        class_1799 sourceBefore = sourceStack.method_7972();
        SplashPotionShadow.SplashLaunchResult simulation;
        // The launch is simulated with the stack from method_46651(1) before method_57008 alters
        // the held stack, and sourceAfter is read only after that change, so sourceBefore and
        // sourceAfter bracket the throw.
        class_1799 thrownStack = sourceStack.method_46651(1);
        simulation = SplashPotionShadow.launchSplash(projectileId, thrownStack);
        player.method_5998(hand).method_57008(1, player);
        class_1799 sourceAfter = player.method_5998(hand).method_7972();
        // Pre-increment gives the first throw after reset sequence 1; sequences rise with each
        // throw so reconcilePending and findLatestPending can pick the latest throw per slot.
        long inventoryActionSequence = ++actionSequence;
        // Recording the post-throw stack lets reconcilePending write it back if an inventory
        // packet arrives before this throw is acknowledged.
        pendingResults.put(projectileId, new PendingResult(
                inventoryActionSequence, sourceSlot, sourceAfter, System.nanoTime()));
        SplashPotionProjectile projectile = new SplashPotionProjectile(
                level,
                player,
                thrownStack,
                simulation,
                new PendingReport(
                        spawnGameTime, pendingLaunch, sourceSlot,
                        sourceBefore, sourceAfter,
                        simulation.getPosition(), simulation.getVelocity()));
        // Giving the entity the allocated id lets renderImpact, removeProjectile and
        // updateObservedProjectile find it by the id carried in payloads.
        projectile.method_5838(projectileId);
        // Position, velocity and facing come from the simulation and are set before the entity
        // joins the level.
        applyTrajectoryState(projectile, simulation.getPosition(), simulation.getVelocity());
        projectile.method_22862();
        level.method_53875(projectile);
        // For a random value r from method_43057 the pitch is 0.4 / (0.4r + 0.8): 0.5 at r = 0 and
        // about 0.33 at r = 1.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14910, class_3419.field_15248, 0.5F,
            0.4F / (level.method_8409().method_43057() * 0.4F + 0.8F));

        DebugLog.log("SPLASH_INVENTORY", "LOCAL_RESULT_APPLIED",
                "projectileId=" + projectileId + ", actionSequence=" + inventoryActionSequence
                        + ", sourceSlot=" + sourceSlot
                        + ", before=" + describeStack(sourceBefore)
                        + ", after=" + describeStack(sourceAfter));
        return projectileId;
    }

    public static boolean isClientSimulationEnabled() {
        return clientSimulationEnabled;
    }

    /// 会话重置清除所有活动投掷物状态。
    public static void reset() {
        // clientSimulationEnabled keeps its value; only per-session throw state is cleared.
        predictedExpiries.clear();
        pendingResults.clear();
        actionSequence = 0;
    }


    /// 重新写回尚未被服务器确认的本地库存结果。
    public static void reconcilePending(class_746 player, String source) {
        if (player == null || pendingResults.isEmpty()) return;
        long now = System.nanoTime();
        // Results older than 60 s are dropped first, so a throw that is never acknowledged stops
        // pinning its slot; subtracting nanoTime values keeps the age correct across counter
        // wraparound.
        pendingResults.entrySet().removeIf(entry ->
                now - entry.getValue().capturedNanos() > PENDING_TIMEOUT_NANOS);

        // Only the highest actionSequence per slot is kept: after throws from one slot with
        // sequence 5 (two left) and 6 (one left), only the one-left snapshot is compared and
        // written back.
        Map<Integer, PendingResult> latestBySlot = new HashMap<>();
        for (PendingResult pending : pendingResults.values()) {
            latestBySlot.merge(pending.sourceSlot(), pending,
                    (first, second) -> first.actionSequence() > second.actionSequence() ? first : second);
        }
        for (PendingResult pending : latestBySlot.values()) {
            class_1799 received = readSourceStack(player, pending.sourceSlot());
            // Nothing is written when the slot already matches according to
            // SplashPotionThrowPayload.isSameStack.
            if (SplashPotionThrowPayload.isSameStack(received, pending.snapshotStack())) continue;

            writeSourceStack(player, pending.sourceSlot(), pending.snapshotStack());

            DebugLog.log("SPLASH_INVENTORY", "PENDING_RESULT_PRESERVED",
                    "sourceSlot=" + pending.sourceSlot()
                            + ", actionSequence=" + pending.actionSequence()
                            + ", stale=" + describeStack(received)
                            + ", restored=" + describeStack(pending.snapshotStack())
                            + ", packet=" + source);
        }
    }

    /// 只确认匹配本次投掷，旧包不能影响新的原始库存基线。
    public static void acknowledgePendingResult(SplashInventoryAck payload) {
        PendingResult pending = pendingResults.get(payload.projectileId());
        // An ack with an unknown projectile id, or a slot other than the one recorded at throw
        // time, is ignored and leaves the pending entry in place.
        if (pending == null || pending.sourceSlot() != payload.sourceSlot()) return;
        pendingResults.remove(payload.projectileId());

        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            // While other throws from the same slot are still pending, the one with the highest
            // sequence among them is written instead of the server stack. With sequences 5 and 6
            // pending, the ack for 5 writes 6's snapshot; the server stack is applied only once no
            // pending entry for the slot remains.
            PendingResult newer = findLatestPending(payload.sourceSlot());
            writeSourceStack(client.field_1724, payload.sourceSlot(),
                    newer == null ? payload.stack() : newer.snapshotStack());
        }

        // consumed only selects the log label; the slot is written the same way in both cases.
        DebugLog.log("SPLASH_INVENTORY", payload.consumed() ? "RESULT_ACKNOWLEDGED" : "RESULT_REJECTED",
                "projectileId=" + payload.projectileId()
                        + ", actionSequence=" + pending.actionSequence()
                        + ", sourceSlot=" + payload.sourceSlot()
                        + ", serverStack=" + describeStack(payload.stack()));
    }

    /**
     * Returns the remaining pending result for the slot with the highest actionSequence, or null
     * when none is left.
     */
    private static PendingResult findLatestPending(int sourceSlot) {
        PendingResult latest = null;
        for (PendingResult pending : pendingResults.values()) {
            if (pending.sourceSlot() == sourceSlot
                    && (latest == null || pending.actionSequence() > latest.actionSequence())) {
                latest = pending;
            }
        }
        return latest;
    }

    /**
     * Slot -1 reads hand field_5810, matching the encoding in throwFromHand; other values index
     * method_31548().
     */
    private static class_1799 readSourceStack(class_746 player, int sourceSlot) {
        return sourceSlot == -1
                ? player.method_5998(class_1268.field_5810)
                : player.method_31548().method_5438(sourceSlot);
    }

    private static void writeSourceStack(class_746 player, int sourceSlot, class_1799 stack) {
        // Writes method_7972 of the given stack rather than the instance itself, the same call the
        // records apply to stored stacks.
        if (sourceSlot == -1) player.method_6122(class_1268.field_5810, stack.method_7972());
        else player.method_31548().method_5447(sourceSlot, stack.method_7972());
    }

    private static String describeStack(class_1799 stack) {
        // Log form is "empty" or the item followed by x and the method_7947 value, for example x3.
        return stack.method_7960() ? "empty" : stack.method_7909() + "x" + stack.method_7947();
    }

    /**
     * Writes happen only on the client thread, and the volatile field lets other threads read the
     * flag through isClientSimulationEnabled. Disabling drops every pending result, so
     * reconcilePending stops overriding inventory packets; predicted impacts are kept.
     */
    public static void setClientSimulationEnabled(boolean enabled) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("setClientSimulationEnabled must run on the Minecraft client thread");
        }
        clientSimulationEnabled = enabled;
        if (!enabled) pendingResults.clear();
    }

    public static void renderImpact(SplashImpactPayload payload) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("renderImpact must run on the Minecraft client thread");
        }
        if (client.field_1687 == null) return;

        class_1297 projectile = client.field_1687.method_8469(payload.projectileId());
        // Any class_10691 with this id is discarded, which covers both the local and the observed
        // projectile classes.
        if (projectile instanceof class_10691) projectile.method_31472();

        // The expiry entry is removed whether or not it is used. If ObservedProjectile played this
        // impact less than 15 s ago, the server's impact is skipped so the effect isn't shown
        // twice; an absent or expired entry lets it play.
        Long predictedExpiry = predictedExpiries.remove(payload.projectileId());
        if (predictedExpiry != null && predictedExpiry >= System.nanoTime()) {
            return;
        }
        playImpactEffects(client.field_1687, payload.getPotionStack(), payload.getImpact());
    }

    /**
     * Both maps lose the id even when no world is loaded; the entity is then discarded whatever
     * its type.
     */
    public static void removeProjectile(int projectileId) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("removeProjectile must run on the Minecraft client thread");
        }
        predictedExpiries.remove(projectileId);
        pendingResults.remove(projectileId);
        if (client.field_1687 == null) return;

        class_1297 projectile = client.field_1687.method_8469(projectileId);
        if (projectile != null) projectile.method_31472();
    }

    /// 生成仅用于显示的观察投掷物，按服务器时间线插值。
    public static void spawnObservedProjectile(SplashPotionProjectilePayload payload) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("spawnObservedProjectile must run on the Minecraft client thread");
        }
        if (client.field_1687 == null) return;

        long now = System.nanoTime();
        // Expired predictions are pruned here, since renderImpact removes entries only for ids it
        // receives.
        predictedExpiries.entrySet().removeIf(entry -> entry.getValue() < now);

        ObservedProjectile projectile = new ObservedProjectile(client.field_1687, payload);
        projectile.method_5838(payload.projectileId());
        projectile.start();
        if (!projectile.method_31481()) {
            projectile.method_22862();
            client.field_1687.method_53875(projectile);
        }
    }

    /// 用服务器推送的时间线和撞击结果更新观察投掷物。
    public static void updateObservedProjectile(VirtualProjectileState payload) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("updateObservedProjectile must run on the Minecraft client thread");
        }
        if (client.field_1687 == null) return;

        class_1297 entity = client.field_1687.method_8469(payload.projectileId());
        // Updates for ids that aren't an ObservedProjectile, such as a local
        // SplashPotionProjectile or an entity already gone, are ignored.
        if (entity instanceof ObservedProjectile projectile) projectile.applyUpdate(payload);
    }

    /**
     * Yaw is atan2(field_1352, field_1350) and pitch atan2(field_1351, horizontal speed), both in
     * degrees: velocity (1, 0, 1) gives yaw 45 and pitch 0, and velocity (0, 1, 1) gives yaw 0 and
     * pitch 45.
     */
    static void applyTrajectoryState(class_10691 projectile, class_243 position, class_243 velocity) {
        projectile.method_33574(position);
        projectile.method_18799(velocity);
        double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352
                + velocity.field_1350 * velocity.field_1350);
        projectile.method_36456((float) (Math.atan2(velocity.field_1352, velocity.field_1350)
                * 180.0D / Math.PI));
        projectile.method_36457((float) (Math.atan2(velocity.field_1351, horizontal)
                * 180.0D / Math.PI));
    }

    /**
     * Plays the effects locally, sends the report, then records evidence from that same report's
     * selfApplication, so the logged figures match what was sent. The caller passes the simulated
     * impact point, or method_73189 when that point is null.
     */
    static void reportImpact(SplashPotionProjectile projectile, class_243 impact) {
        class_638 level = (class_638) projectile.method_73183();
        playImpactEffects(level, projectile.method_7495(), impact);
        SplashImpactReport report = new SplashImpactReport(
                projectile.method_5628(),
                level.method_75260(),
                level.method_27983().method_29177(),
                impact.field_1352, impact.field_1351, impact.field_1350,
                projectile.simulation.getEffectResult());

        ClientPacketSender.send(report);

        SplashImpactReport.SelfApplication self = report.selfApplication();
        EvidenceReporter.report(
                ProtocolFeature.SPLASH_POTION,
                CalculationReports.ChangeKind.SPLASH_IMPACT,
                "splash/attenuation_and_application",
                CalculationReports.ReportOutcome.APPLIED,
                projectile.method_24921(),
                evidence -> evidence
                        .putLong("splash/projectile_id", report.projectileId())
                        .putLong("splash/flight_ticks", projectile.field_6012)
                        .putVec("splash/impact", report.toVec3())
                        .putVec("splash/pre_impact_velocity", projectile.simulation.getVelocity())
                        .putDouble("splash/intensity", self.intensity())
                        .putDouble("splash/health_before", self.healthBefore())
                        .putDouble("splash/health_after", self.healthAfter())
                        .putDouble("splash/absorption_before", self.absorptionBefore())
                        .putDouble("splash/absorption_after", self.absorptionAfter())
                        .putLong("splash/effect_count", self.effects().size())
                        .putDouble("splash/duration_scale",
                                projectile.method_7495().method_58695(class_9334.field_55879, 1.0f)));
    }

    /**
     * Reads component field_49651, defaulting to class_1844.field_49274. The instant flag is
     * method_8050 of the holder in comp_2378, or false when that Optional is empty. The flag
     * selects level event 2007 over 2002, placed at class_2338.method_49638(impact) with
     * method_8064 as data.
     */
    static void playImpactEffects(class_638 level, class_1799 potionStack, class_243 impact) {
        class_1844 contents = potionStack.method_58695(
                class_9334.field_49651,
                class_1844.field_49274
        );
        boolean instant = contents.comp_2378()
                .map(holder -> holder.comp_349().method_8050())
                .orElse(false);
        level.method_8444(null, instant ? 2007 : 2002,
                class_2338.method_49638(impact), contents.method_8064());
    }


    /**
     * Locally simulated throw whose tick replaces the parent's without calling super, so motion
     * comes only from simulation. finished turns every later tick into a no-op after an impact,
     * the age limit or a failed step.
     */
    final static class SplashPotionProjectile extends class_10691 {
        /**
         * Package-visible so reportImpact can read the effect result and the pre-impact velocity.
         */
        final SplashPotionShadow.SplashLaunchResult simulation;
        /**
         * Launch data captured in throwFromHand, read once on the first tick.
         */
        private final PendingReport pendingReport;
        private boolean launchReported;
        private boolean finished;

        SplashPotionProjectile(class_638 level,
                               class_746 owner,
                               class_1799 potionStack,
                               SplashPotionShadow.SplashLaunchResult simulation,
                               PendingReport pendingReport) {
            super(level, owner, potionStack);
            this.simulation = simulation;
            this.pendingReport = pendingReport;
        }

        @Override
        public void method_5773() {
            if (finished) return;
            // The launch payload is built on the first tick rather than in throwFromHand, with
            // timing from TickSync.createLaunchPacket applied to the window captured at throw
            // time; launchReported keeps it to one send.
            if (!launchReported) {
                launchReported = true;
                FrameTiming timing = TickSync.createLaunchPacket(pendingReport.pendingLaunch());
                class_243 spawn = pendingReport.spawnPosition();
                class_243 velocity = pendingReport.launchVelocity();
                SplashPotionThrowPayload report = new SplashPotionThrowPayload(
                        method_5628(),
                        pendingReport.spawnGameTime(),
                        timing.clientTick(), timing.tickStartNanos(),
                        timing.clientLaunchNanos(), timing.firstSimulationNanos(),
                        timing.tickDurationNanos(),
                        method_73183().method_27983().method_29177(),
                        pendingReport.sourceSlot(),
                        pendingReport.sourceBefore(), pendingReport.sourceAfter(),
                        spawn.field_1352, spawn.field_1351, spawn.field_1350,
                        velocity.field_1352, velocity.field_1351, velocity.field_1350);
                ClientPacketSender.send(report);
                EvidenceReporter.report(
                        ProtocolFeature.SPLASH_POTION,
                        CalculationReports.ChangeKind.SPLASH_THROW,
                        "projectile/splash_launch",
                        CalculationReports.ReportOutcome.APPLIED,
                        null,
                        evidence -> evidence
                                .putLong("splash/projectile_id", report.projectileId())
                                .putLong("splash/source_slot", report.sourceSlot())
                                .putId("splash/item",
                                        class_7923.field_41178.method_10221(
                                                report.sourceBefore().method_7909()))
                                .putLong("splash/source_count_before", report.sourceBefore().method_7947())
                                .putLong("splash/source_count_after", report.sourceAfter().method_7947())
                                .putVec("splash/spawn", report.positionVector())
                                .putVec("splash/velocity", report.velocityVector())
                                .putLong("timing/client_tick", report.stateSeedA())
                                .putLong("timing/client_tick_start_nanos", report.stateSeedB())
                                .putLong("timing/client_launch_nanos", report.stateSeedC())
                                .putLong("timing/client_first_simulation_nanos", report.stateSeedD())
                                .putLong("timing/client_tick_nanos", report.stateSeedE())
                                .putDouble("trajectory/gravity", TRAJECTORY_MODEL.getGravity())
                                .putDouble("trajectory/inertia", TRAJECTORY_MODEL.getInertia()));
            }
            // Each tick runs simulation.removeFromWorld through FeatureStateCache.execute; a false
            // result, the fallback, ends the flight with no impact report.
            boolean advanced = FeatureStateCache.execute(
                    ProtocolFeature.SPLASH_POTION,
                    "splashSimulationTick",
                    false,
                    () -> {
                        simulation.removeFromWorld();
                        return true;
                    }
            );
            if (!advanced) {
                finished = true;
                simulation.discardProjectile();
                method_31472();
                return;
            }
            applyTrajectoryState(this, simulation.getPosition(), simulation.getVelocity());

            // Impact is checked before age; with no impact the flight ends at age 201, since the
            // test is strictly greater than MAX_FLIGHT_TICKS.
            if (simulation.hasImpacted()) {
                finished = true;
                reportImpact(this, simulation.getImpactPosition() == null
                        ? method_73189() : simulation.getImpactPosition());
                method_31472();
            } else if (field_6012 > MAX_FLIGHT_TICKS) {
                finished = true;
                simulation.discardProjectile();
                method_31472();
            }
        }

    }

    /**
     * Last assigned throw sequence; reset sets it back to 0.
     */
    private static long actionSequence;
    /**
     * Written only on the client thread; volatile so isClientSimulationEnabled sees the latest
     * value from any thread.
     */
    private static volatile boolean clientSimulationEnabled;
    /**
     * Unacknowledged local inventory results keyed by projectile id: added per throw, removed by
     * acknowledgement, removeProjectile, the 60 s timeout, reset or disabling simulation.
     */
    private static final Map<Integer, PendingResult> pendingResults = new HashMap<>();

    /**
     * Expected slot contents after one throw; capturedNanos feeds the timeout in reconcilePending.
     */
    record PendingResult(
            long actionSequence,
            int sourceSlot,
            class_1799 snapshotStack,
            long capturedNanos
    ) {
        PendingResult {
            snapshotStack = snapshotStack.method_7972();
        }
    }

    /**
     * Everything the first tick of SplashPotionProjectile needs to build the launch payload.
     */
    record PendingReport(
            long spawnGameTime,
            TickSync.TickWindow pendingLaunch,
            int sourceSlot,
            class_1799 sourceBefore,
            class_1799 sourceAfter,
            class_243 spawnPosition,
            class_243 launchVelocity
    ) {
        PendingReport {
            sourceBefore = sourceBefore.method_7972();
            sourceAfter = sourceAfter.method_7972();
        }
    }

    /// 另一玩家投掷物；只做结果驱动的显示，不运行本地战斗模拟。
    final static class ObservedProjectile extends class_10691 {
        /**
         * While no impact is known, the segment ends this many ticks ahead: with tickNanos of
         * 50,000,000 the horizon is 200,000,000 ns after the anchor.
         */
        private static final int LAG_TICKS = 4;

        /**
         * Per-tick samples computed once from the payload's origin and velocity with
         * TRAJECTORY_MODEL; interpolateAt reads them by tick.
         */
        private final ProjectileTrajectory trajectoryTable;
        /**
         * localStartNanos and baseServerTime form the fallback clock in currentServerTime.
         */
        private final long localStartNanos;
        private final long baseServerTime;
        /**
         * Server timeline used by elapsedTicksAt and impactServerTime; applyUpdate replaces it and
         * re-anchors when it changes.
         */
        private long timelineStart;
        private long tickNanos;
        /**
         * Lower bound on progress while no impact is known; it only grows.
         */
        private int floorTicks;
        /**
         * Negative until an impact is known; once set, progress is driven exactly to it.
         */
        private int impactTick;
        private class_243 impactPosition;
        /**
         * Current segment: progress moves from anchorProgress at anchorServerTime toward
         * progressLimit at horizonServerTime.
         */
        private long anchorServerTime;
        private double anchorProgress;
        private long horizonServerTime;
        private double progressLimit;
        private boolean finished;

        ObservedProjectile(class_638 level, SplashPotionProjectilePayload payload) {
            super(level, payload.getOriginX(), payload.getOriginY(), payload.getOriginZ(),
                    payload.getPotionStack());
            this.trajectoryTable = ProjectileTrajectory.create(
                    payload.origin(), payload.velocity(), TRAJECTORY_MODEL);
            // Payload getters are used as they stand: getElapsedTicks supplies tickNanos,
            // getTargetId the impact tick and getEndTime the fallback clock base.
            this.timelineStart = payload.getStartTime();
            this.tickNanos = payload.getElapsedTicks();
            this.floorTicks = payload.getTicksAlive();
            this.impactTick = payload.getTargetId();
            this.impactPosition = payload.target();
            this.localStartNanos = System.nanoTime();
            this.baseServerTime = payload.getEndTime();
        }

        @Override
        public void method_5773() {
            // Every tick derives its state from server time alone; the parent's tick is never
            // called.
            advanceSimulation();
        }

        /**
         * spawnObservedProjectile calls this before adding the entity; it anchors the segment at
         * progress 0 and places the entity on tick 0's sample.
         */
        void start() {
            long serverNow = currentServerTime();
            anchorTimeline(serverNow, 0.0D);
            field_6012 = 0;
            interpolateAt(0.0D);
        }

        void applyUpdate(VirtualProjectileState payload) {
            long serverNow = currentServerTime();
            // Progress is read under the old timeline before any field changes, so a re-anchor
            // continues from where the projectile is shown instead of jumping.
            double currentProgress = progressAt(serverNow);
            long previousFirstSimulation = timelineStart;
            long previousTickNanos = tickNanos;
            int previousImpactElapsedTicks = impactTick;

            timelineStart = payload.ownerIdMsb();
            tickNanos = payload.ownerIdLsb();
            // floorTicks never decreases, so a late update can't pull progress back.
            floorTicks = Math.max(floorTicks, payload.lifetimeTicks());
            if (payload.hasImpacted()) {
                impactTick = payload.impactTick();
                impactPosition = payload.getAcceleration();
            }

            boolean timelineChanged = previousFirstSimulation != timelineStart
                    || previousTickNanos != tickNanos;
            boolean impactChanged = previousImpactElapsedTicks != impactTick;
            // With an impact known, the segment is rebuilt only when the timeline or impact tick
            // changed. Without one, the segment stays and only its end may rise, never fall.
            if (impactTick >= 0 && (timelineChanged || impactChanged)) {
                anchorTimeline(serverNow, currentProgress);
            } else if (impactTick < 0) {
                progressLimit = Math.max(progressLimit, Math.max(floorTicks, elapsedTicksAt(horizonServerTime)));
            }
        }

        private void advanceSimulation() {
            if (finished) return;
            double progress = progressAt(currentServerTime());
            // field_6012 mirrors whole ticks of progress and never drops below 0.
            field_6012 = Math.max(0, (int) Math.floor(progress));
            // Reaching the impact tick plays the effects here and marks the id in
            // predictedExpiries for 15 s (15,000,000,000 ns), so renderImpact skips the server's
            // impact for this id within that time.
            if (impactTick >= 0 && progress >= impactTick) {
                finished = true;
                playImpactEffects((class_638) method_73183(), method_7495(), impactPosition);
                predictedExpiries.put(method_5628(), System.nanoTime() + 15_000_000_000L);
                method_31472();
            } else if (progress > MAX_FLIGHT_TICKS) {
                finished = true;
                method_31472();
            } else {
                interpolateAt(progress);
            }
        }

        /**
         * With an impact, the segment ends at impactTick at impactServerTime, and its start is
         * clamped so it can't pass that tick. Without one, it ends LAG_TICKS ahead at the elapsed
         * ticks of that time, but not below floorTicks. multiplyExact throws ArithmeticException
         * instead of wrapping on overflow.
         */
        private void anchorTimeline(long serverNow, double currentProgress) {
            anchorServerTime = serverNow;
            anchorProgress = Math.max(0.0D, currentProgress);
            if (impactTick >= 0) {
                anchorProgress = Math.min(anchorProgress, impactTick);
                horizonServerTime = impactServerTime();
                progressLimit = impactTick;
            } else {
                horizonServerTime = serverNow + Math.multiplyExact((long) LAG_TICKS, tickNanos);
                progressLimit = Math.max(floorTicks, elapsedTicksAt(horizonServerTime));
            }
        }

        /**
         * Past the horizon with no impact known, progress follows the raw elapsed ticks, at least
         * floorTicks, instead of the segment; otherwise Interpolation.interpolate maps now onto
         * the current segment.
         */
        private double progressAt(long serverNow) {
            if (impactTick < 0 && serverNow >= horizonServerTime) {
                return Math.max(floorTicks, elapsedTicksAt(serverNow));
            }
            return Interpolation.interpolate(anchorServerTime, anchorProgress,
                    horizonServerTime, progressLimit, serverNow);
        }

        private double elapsedTicksAt(long serverNow) {
            return Interpolation.getTickProgress(timelineStart, serverNow, tickNanos);
        }

        /**
         * Tick n is scheduled at timelineStart + (n - 1) * tickNanos, with n below 1 treated as 1:
         * impactTick 10 and tickNanos 50,000,000 give timelineStart + 450,000,000.
         */
        private long impactServerTime() {
            int scheduledTick = Math.max(1, impactTick);
            return timelineStart + Math.multiplyExact(scheduledTick - 1L, tickNanos);
        }

        /**
         * Long.MIN_VALUE from TickSync.getElapsedNanos means no synchronized time is available;
         * the fallback adds non-negative local elapsed time to baseServerTime.
         */
        private long currentServerTime() {
            long synchronizedNow = TickSync.getElapsedNanos();
            if (synchronizedNow != Long.MIN_VALUE) return synchronizedNow;
            return baseServerTime + Math.max(0L, System.nanoTime() - localStartNanos);
        }

        private void interpolateAt(double progress) {
            // Progress is clamped to 0..MAX_FLIGHT_TICKS, so at 200 both samples are tick 200 and
            // fraction is 0.
            double clampedProgress = Math.max(0.0D, Math.min(MAX_FLIGHT_TICKS, progress));
            int lowerTick = (int) Math.floor(clampedProgress);
            int upperTick = Math.min(MAX_FLIGHT_TICKS, lowerTick + 1);
            double fraction = clampedProgress - lowerTick;
            MotionSample lower = trajectoryTable.stateAt(lowerTick);
            MotionSample upper = trajectoryTable.stateAt(upperTick);
            class_243 position;
            // In the last tick before impact the position blends toward impactPosition instead of
            // the next sample, so the path ends at the reported point. With impactTick 12 and
            // progress 11.25, sample 11 blends toward impactPosition with fraction 0.25.
            // impactTick 0 has no earlier tick, hence the > 0 test; velocity always blends between
            // samples.
            if (impactTick > 0 && lowerTick == impactTick - 1) {
                position = lower.position().method_35590(impactPosition, fraction);
            } else {
                position = lower.position().method_35590(upper.position(), fraction);
            }
            class_243 velocity = lower.velocity().method_35590(upper.velocity(), fraction);
            applyTrajectoryState(this, position, velocity);
        }
    }

}
