/*
 * Runs the client side of an elytra firework boost. tryLaunchBoost checks that the feature is
 * enabled and that both report channels can send, then spawns a local firework under an allocated
 * projectile id. It records the firework in activeByProjectileId, stores a slot snapshot in
 * pendingByProjectileId, and sends a launch report. tick, onFeatureMaskChanged and reset end
 * active entries; only the first two go through finishFirework, which sends at most one completion
 * report per entry. Until onInventoryAck removes a snapshot or it ages past 60 seconds,
 * restorePendingInventory writes it back over differing slot contents. All methods share one
 * session id and one action counter, and they use a deadline map that lets consumeIgnoredRemoval
 * swallow matching removal packets.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1299;
import net.minecraft.class_1671;
import net.minecraft.class_1781;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2604;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class RenderFeatureHook {
    /**
     * 60 seconds in nanoseconds; tick and restorePendingInventory drop pending snapshots captured
     * longer ago than this.
     */
    private static final long staleTimeoutNanos = 60_000_000_000L;
    /**
     * 10 seconds in nanoseconds; ignoreProjectile adds this to the current time to get each
     * deadline.
     */
    private static final long boostWindowNanos = 10_000_000_000L;
    /**
     * Keyed by the locally allocated projectile id; an entry lives from launch until
     * finishFirework or reset removes it.
     */
    private static final Map<Integer, ActiveFirework> activeByProjectileId = new HashMap<>();
    /**
     * One slot snapshot per launched projectile id, removed by a matching ack, by staleness, or by
     * clearing.
     */
    private static final Map<Integer, PendingInventory> pendingByProjectileId = new HashMap<>();
    /**
     * Server entity id mapped to a System.nanoTime deadline; tick purges an entry once its
     * deadline is not after now.
     */
    private static final Map<Integer, Long> ignoredUntilByProjectileId = new HashMap<>();
    /**
     * Null means no session: tryLaunchBoost creates one lazily, and enabling the feature creates
     * one at once.
     */
    private static UUID sessionId;
    /**
     * Counts launches within the current session; each new session starts it again at 0.
     */
    private static long nextActionSequence;

    private RenderFeatureHook() {
    }

    public static boolean tryLaunchBoost(class_746 player, class_1268 hand) {
        // When player or hand is null, this falls back to field_8037 so source is never null; the
        // null checks below then refuse the launch anyway.
        class_1799 source = player == null || hand == null
                ? class_1799.field_8037
                : player.method_5998(hand);
        // The chain short-circuits, so player and hand are tested for null before any method is
        // called on them, and nothing is changed when it returns false.
        if (!FeatureRegistry.isEnabled(ProtocolFeature.ELYTRA_FIREWORK_USE)
                || player == null
                || hand == null
                || !player.method_5805()
                || player.method_7325()
                || !player.method_6128()
                || !(player.method_73183() instanceof class_638 level)
                || !(source.method_7909() instanceof class_1781)
                || !ProjectileIdAllocator.isAvailable()
                || !ClientPacketSender.canSend(ElytraFireworkLaunchReport.TYPE)
                || !ClientPacketSender.canSend(FireworkCompletionReport.ID)) {
            return false;
        }
        if (sessionId == null) {
            newSession();
        }
        // The id is used three ways: it becomes the spawned entity's id, the key in both maps, and
        // the id in every report for this launch.
        int projectileId = ProjectileIdAllocator.allocate();
        // Post-increment, so the first launch of a session reports sequence 0, the next reports 1.
        long actionSequence = nextActionSequence++;
        // -1 marks the off hand, otherwise the selected inventory slot
        int sourceSlot = hand == class_1268.field_5810
                ? -1
                : player.method_31548().method_67532();
        class_1799 sourceBefore = source.method_7972();
        class_1799 rocketStack = source.method_46651(1);
        // One captured window feeds createLaunchPacket, and every timing field of the launch
        // report comes from the resulting launchTiming.
        TickSync.TickWindow pendingTiming = TickSync.captureTickWindow();
        FrameTiming launchTiming = TickSync.createLaunchPacket(pendingTiming);
        class_1671 firework = new class_1671(level, rocketStack, player);
        // The id is set before the entity is added to the level, so the entity is registered under
        // projectileId.
        firework.method_5838(projectileId);
        level.method_53875(firework);
        // The captured lifetime stays fixed; tick ends the firework once field_7613 exceeds it.
        int lifetime = firework.field_7612;
        player.method_5998(hand).method_57008(1, player);
        // The hand is read again after the change, so sourceAfter reflects the post-launch stack
        // rather than source.
        class_1799 sourceAfter = player.method_5998(hand).method_7972();
        PendingInventory pendingInventory =
                new PendingInventory(actionSequence, sourceSlot, sourceAfter, System.nanoTime());
        // A repeated projectile id would overwrite the earlier snapshot and active entry.
        pendingByProjectileId.put(projectileId, pendingInventory);
        ActiveFirework active = new ActiveFirework(
                sessionId, actionSequence, FeatureRegistry.getRevision(), projectileId, sourceSlot,
                firework, lifetime);
        activeByProjectileId.put(projectileId, active);
        class_243 position = player.method_73189();
        class_243 velocity = player.method_18798();
        class_243 look = player.method_5720();
        ClientPacketSender.send(new ElytraFireworkLaunchReport(
                sessionId, actionSequence, active.startTick(), projectileId,
                level.method_75260(), launchTiming.clientTick(), launchTiming.tickStartNanos(),
                launchTiming.clientLaunchNanos(), launchTiming.firstSimulationNanos(),
                launchTiming.tickDurationNanos(),
                level.method_27983().method_29177(), sourceSlot, sourceBefore, sourceAfter,
                lifetime, 1, position.field_1352,
                position.field_1351, position.field_1350, velocity.field_1352,
                velocity.field_1351, velocity.field_1350, look.field_1352, look.field_1351,
                look.field_1350, true));
        EvidenceReporter.report(ProtocolFeature.ELYTRA_FIREWORK_USE, CalculationReports.ChangeKind.ELYTRA_FIREWORK_LAUNCH,
                "elytra_firework_boost", CalculationReports.ReportOutcome.APPLIED, null, fields -> fields
                        .putLong("firework/projectile_id", projectileId)
                        .putLong("firework/action_sequence", actionSequence)
                        .putLong("firework/lifetime_ticks", lifetime)
                        .putLong("firework/boost_formula_version", 1L)
                        .putVec("firework/start_position", position)
                        .putVec("firework/start_velocity", velocity)
                        .putVec("firework/look", look)
                        .putBoolean("firework/fall_flying", true));
        DebugLog.log("ELYTRA_FIREWORK", "LOCAL_LAUNCH", "projectileId=" + projectileId
                + ", actionSequence=" + actionSequence + ", lifetime=" + lifetime
                + ", sourceSlot=" + sourceSlot
                + ", before=" + describeStack(sourceBefore)
                + ", after=" + describeStack(sourceAfter));
        return true;
    }

    /**
     * Stale purging happens on every call, even when no fireworks are active.
     */
    public static void tick(class_310 client) {
        long now = System.nanoTime();
        pendingByProjectileId.entrySet().removeIf(entry ->
                now - entry.getValue().capturedNanos() > staleTimeoutNanos);
        ignoredUntilByProjectileId.entrySet().removeIf(entry ->
                entry.getValue() <= now);
        if (activeByProjectileId.isEmpty()) {
            return;
        }
        class_746 player = client.field_1724;
        // Iterates over a copy because finishFirework removes entries from activeByProjectileId
        // during the loop.
        for (ActiveFirework active : List.copyOf(activeByProjectileId.values())) {
            class_1671 firework = active.firework();
            // Read once up front, so whichever reason applies reports the same value as elapsed
            // ticks.
            int life = firework.field_7613;
            // A missing, non-living or removed player ends every active firework in that same tick
            // with OWNER_UNAVAILABLE.
            if (player == null || !player.method_5805() || player.method_31481()) {
                finishFirework(active, player,
                        FireworkCompletionReport.CompletionReason.OWNER_UNAVAILABLE, life);
                continue;
            }
            // The comparison is strict: with a lifetime of 30, the firework expires on the tick
            // life reads 31. Expiry is checked first, so an entity that is both over its lifetime
            // and removed reports EXPIRED.
            if (life > active.lifetimeTicks()) {
                // entity status 17 plays the firework explosion
                firework.method_5711((byte) 17);
                finishFirework(active, player,
                        FireworkCompletionReport.CompletionReason.EXPIRED, life);
            } else if (firework.method_31481()) {
                finishFirework(active, player,
                        FireworkCompletionReport.CompletionReason.ENTITY_REMOVED, life);
            }
        }
    }

    /**
     * Acts only when the feature's bit flips; with bit 0b100, masks 0b110 then 0b010 mean the
     * feature was disabled. Enabling starts a fresh session. Disabling finishes each active
     * firework with FEATURE_DISABLED, then clears all state.
     */
    public static void onFeatureMaskChanged(long previousMask, long enabledMask) {
        long bit = ProtocolFeature.ELYTRA_FIREWORK_USE.protocolBit();
        boolean wasEnabled = (previousMask & bit) != 0L;
        boolean enabled = (enabledMask & bit) != 0L;
        if (wasEnabled == enabled) {
            return;
        }
        if (enabled) {
            newSession();
            return;
        }
        // The player may be null here; finishFirework then reports the entity's position and zero
        // velocity.
        class_746 player = class_310.method_1551().field_1724;
        for (ActiveFirework active : List.copyOf(activeByProjectileId.values())) {
            int life = active.firework().field_7613;
            finishFirework(active, player,
                    FireworkCompletionReport.CompletionReason.FEATURE_DISABLED, life);
        }
        pendingByProjectileId.clear();
        ignoredUntilByProjectileId.clear();
        sessionId = null;
        nextActionSequence = 0L;
    }

    /**
     * Unlike disabling, this calls method_31472 on each entity directly and sends no completion
     * reports. No copy is needed because nothing is removed inside the loop.
     */
    public static void reset() {
        for (ActiveFirework active : activeByProjectileId.values()) {
            active.firework().method_31472();
        }
        activeByProjectileId.clear();
        pendingByProjectileId.clear();
        ignoredUntilByProjectileId.clear();
        sessionId = null;
        nextActionSequence = 0L;
    }

    /**
     * After reset, a new session is started only if the feature is currently enabled; otherwise
     * sessionId stays null.
     */
    public static void restartSession() {
        boolean enabled = FeatureRegistry.isEnabled(ProtocolFeature.ELYTRA_FIREWORK_USE);
        reset();
        if (enabled) {
            newSession();
        }
    }

    /**
     * Calling this again for the same server entity id pushes its deadline to now plus 10 seconds.
     */
    public static void ignoreProjectile(ElytraFireworkPayload payload) {
        ignoredUntilByProjectileId.put(payload.getServerEntityId(), System.nanoTime()
                + boostWindowNanos);
    }

    /**
     * The type is checked first, so a packet of another type leaves the entry in place. remove
     * consumes the entry, so only the first matching packet returns true.
     */
    public static boolean consumeIgnoredRemoval(class_2604 packet) {
        return packet.method_11169() == class_1299.field_6133
                && ignoredUntilByProjectileId.remove(packet.method_11167()) != null;
    }

    /**
     * Only the newest snapshot per slot is considered: with seq 4 and seq 5 both pending for slot
     * 3, the seq 5 stack is written. A slot is written only when isSameStack reports a difference.
     * source is used only in the log line.
     */
    public static void restorePendingInventory(class_746 player, String source) {
        if (player == null || pendingByProjectileId.isEmpty()) {
            return;
        }
        long now = System.nanoTime();
        pendingByProjectileId.entrySet().removeIf(entry ->
                now - entry.getValue().capturedNanos() > staleTimeoutNanos);
        Map<Integer, PendingInventory> latestBySlot = new HashMap<>();
        for (PendingInventory pending : pendingByProjectileId.values()) {
            latestBySlot.merge(pending.sourceSlot(), pending,
                    (first, second) -> first.actionSequence() > second.actionSequence()
                            ? first : second);
        }
        for (PendingInventory pending : latestBySlot.values()) {
            class_1799 received = slotStack(player, pending.sourceSlot());
            if (!ElytraFireworkLaunchReport.isSameStack(received, pending.stack())) {
                writeSlotStack(player, pending.sourceSlot(), pending.stack());
                DebugLog.log("ELYTRA_FIREWORK", "PENDING_INVENTORY_PRESERVED",
                        "sourceSlot=" + pending.sourceSlot()
                                + ", actionSequence=" + pending.actionSequence()
                                + ", stale=" + describeStack(received)
                                + ", restored=" + describeStack(pending.stack())
                                + ", packet=" + source);
            }
        }
    }

    /**
     * An unknown id or a slot mismatch leaves everything untouched. Otherwise the entry is removed
     * even if no player exists. If another launch from the same slot is still pending, its stack
     * is written instead of the server's, so that later local change is kept.
     */
    public static void onInventoryAck(ElytraFireworkAck payload) {
        PendingInventory pending = pendingByProjectileId.get(payload.projectileId());
        if (pending == null || pending.sourceSlot() != payload.sourceSlot()) {
            return;
        }
        pendingByProjectileId.remove(payload.projectileId());
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            PendingInventory newer = latestPendingForSlot(payload.sourceSlot());
            writeSlotStack(player, payload.sourceSlot(),
                    newer == null ? payload.serverStack() : newer.stack());
        }
        DebugLog.log("ELYTRA_FIREWORK", payload.playerSource()
                        ? "INVENTORY_ACKNOWLEDGED" : "INVENTORY_REJECTED",
                "projectileId=" + payload.projectileId()
                        + ", actionSequence=" + pending.actionSequence()
                        + ", serverStack=" + describeStack(payload.serverStack()));
    }

    /**
     * Removing from the map first makes repeat calls return early, so an entry is reported at most
     * once. With a null player it reports the entity's position, zero velocity, game time 0 and
     * fallFlying false. If the completion channel cannot send, only the evidence and log entries
     * are produced.
     */
    private static void finishFirework(
            ActiveFirework active,
            class_746 player,
            FireworkCompletionReport.CompletionReason reason,
            int elapsedTicks
    ) {
        if (activeByProjectileId.remove(active.projectileId()) == null) {
            return;
        }
        class_1671 entity = active.firework();
        if (!entity.method_31481()) {
            entity.method_31472();
        }
        class_243 position = player == null ? entity.method_73189() : player.method_73189();
        class_243 velocity = player == null ? class_243.field_1353 : player.method_18798();
        boolean fallFlying = player != null && player.method_6128();
        long gameTime = player == null ? 0L : player.method_73183().method_75260();
        if (ClientPacketSender.canSend(FireworkCompletionReport.ID)) {
            ClientPacketSender.send(new FireworkCompletionReport(
                    active.sessionId(), active.actionSequence(), active.startTick(),
                    active.projectileId(),
                    reason, elapsedTicks, gameTime, position.field_1352, position.field_1351,
                    position.field_1350, velocity.field_1352, velocity.field_1351,
                    velocity.field_1350, fallFlying));
        }
        EvidenceReporter.report(ProtocolFeature.ELYTRA_FIREWORK_USE, CalculationReports.ChangeKind.ELYTRA_FIREWORK_COMPLETION,
                "elytra_firework_boost", CalculationReports.ReportOutcome.APPLIED, null, fields -> fields
                        .putLong("firework/projectile_id", active.projectileId())
                        .putLong("firework/action_sequence", active.actionSequence())
                        .putId("firework/completion_reason",
                                class_2960.method_60655("mcpvp", reason.name().toLowerCase(Locale.ROOT)))
                        .putLong("firework/elapsed_ticks", elapsedTicks)
                        .putVec("firework/final_position", position)
                        .putVec("firework/final_velocity", velocity)
                        .putBoolean("firework/fall_flying", fallFlying));
        DebugLog.log("ELYTRA_FIREWORK", "LOCAL_COMPLETION",
                "projectileId=" + active.projectileId() + ", reason=" + reason
                        + ", elapsedTicks=" + elapsedTicks
                        + ", finalVelocity=" + velocity);
    }

    /**
     * Linear scan over all pending entries. The strict comparison keeps the first one found on
     * equal sequences, and it returns null when the slot has none.
     */
    private static PendingInventory latestPendingForSlot(int sourceSlot) {
        PendingInventory latest = null;
        for (PendingInventory pending : pendingByProjectileId.values()) {
            if (pending.sourceSlot() == sourceSlot
                    && (latest == null || pending.actionSequence() > latest.actionSequence())) {
                latest = pending;
            }
        }
        return latest;
    }

    /**
     * -1 selects the off hand; any other value indexes method_31548 through method_5438.
     */
    private static class_1799 slotStack(class_746 player, int sourceSlot) {
        return sourceSlot == -1 ? player.method_5998(class_1268.field_5810)
                : player.method_31548().method_5438(sourceSlot);
    }

    /**
     * Uses the same -1 convention as slotStack and always writes the result of method_7972 on the
     * given stack.
     */
    private static void writeSlotStack(
            class_746 player,
            int sourceSlot,
            class_1799 stack
    ) {
        if (sourceSlot == -1) {
            player.method_6122(class_1268.field_5810, stack.method_7972());
        } else {
            player.method_31548().method_5447(sourceSlot, stack.method_7972());
        }
    }

    private static String describeStack(class_1799 stack) {
        // "empty" when method_7960 holds; otherwise method_7909 and method_7947 joined by "x".
        return stack.method_7960() ? "empty" : stack.method_7909() + "x" + stack.method_7947();
    }

    /**
     * Every new session pairs a random UUID with a counter starting at 0.
     */
    private static void newSession() {
        sessionId = UUID.randomUUID();
        nextActionSequence = 0L;
    }

    /**
     * At launch, the startTick slot is filled from FeatureRegistry.getRevision(), and that value
     * is what the launch and completion reports send as startTick.
     */
    record ActiveFirework(
            UUID sessionId,
            long actionSequence,
            long startTick,
            int projectileId,
            int sourceSlot,
            class_1671 firework,
            int lifetimeTicks
    ) {
    }

    record PendingInventory(
            long actionSequence,
            int sourceSlot,
            class_1799 stack,
            long capturedNanos
    ) {
        /**
         * Runs on every construction, so a null stack throws a NullPointerException.
         */
        PendingInventory {
            stack = stack.method_7972();
        }

    }
}
