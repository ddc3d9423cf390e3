/*
 * Predicts crystal placement and breaking on the client while the END_CRYSTAL_INTERACTIONS feature
 * is enabled, then reconciles the prediction with results from the server. Placement takes two
 * calls: preparePlacement checks the interaction and reserves an entity id beforehand, and
 * applyCorrections afterwards adds the local crystal, records a PendingPlacement and sends a
 * report. recordCrystalRemoval removes a crystal locally and reports the break.
 * handleResultPayload matches each result to its pending entry by operation id and keeps or undoes
 * the prediction. shouldSuppressSpawn filters server spawn packets against the same static maps,
 * and clearing the feature bit rolls pending entries back before reset empties all state.
 */
package net.selvotro.feather;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1511;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2604;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class WorldFeatureHook {
    /**
     * Keyed by operation id; an entry leaves the map when its result arrives, on rollback or on
     * reset.
     */
    private static final Map<Long, PendingPlacement> pendingPlacements = new HashMap();
    private static final Map<Long, PendingRemoval> pendingRemovals = new HashMap();
    /**
     * Keyed by entity id; an entry is consumed by the first matching spawn packet or by a failed
     * placement or cancelled break result.
     */
    private static final Map<Integer, ManagedCrystal> managedCrystals = new HashMap();
    /**
     * Bits are offsets from the allocator range's minId; see markOwned.
     */
    private static final BitSet ownedEntityIds = new BitSet();
    /**
     * Shared by placements and removals, so ids are unique across both maps until reset restarts
     * the counter at 1.
     */
    private static long nextOperationId = 1L;

    private WorldFeatureHook() {
    }

    /**
     * Returns null whenever a check fails, so only a fully checked interaction receives an
     * operation id and a reserved entity id. before holds the held stack from before the
     * interaction, which applyCorrections later compares against.
     */
    public static PreparedPlacement preparePlacement(class_746 player, class_1268 hand, class_3965 hit, int interactionSequence) {
        if (!isEnabled()) {
            return null;
        } else if (!(player.method_73183() instanceof class_638 level)) {
            return null;
        } else if (!player.method_7325() && ClientPacketSender.canSend(EndCrystalPlaceReport.TYPE)) {
            class_1799 before = player.method_5998(hand).method_7972();
            // spawn is derived from base and is the corner of the space the crystal must occupy.
            class_2338 base = hit.method_17777().method_10062();
            class_2338 spawn = base.method_10084();
            if (!before.method_31574(class_1802.field_8301)) {
                return null;
            } else if (!level.method_8320(base).method_27852(class_2246.field_10540) && !level.method_8320(base).method_27852(class_2246.field_9987)) {
                return null;
            } else if (level.method_8320(spawn).method_26215() && level.method_24794(spawn)) {
                // The crystal needs a free 1x2x1 space above the base block
                if (player.method_7343(base, class_2350.field_11036, before) && level.method_8335(null, new class_238((double)spawn.method_10263(), (double)spawn.method_10264(), (double)spawn.method_10260(), spawn.method_10263() + 1.0, spawn.method_10264() + 2.0, spawn.method_10260() + 1.0)).isEmpty()) {
                    // The id is reserved only after every check passes; if none is available, null
                    // is returned and no operation id is used up.
                    OptionalInt claimed = ProjectileIdAllocator.tryAllocate();
                    if (claimed.isEmpty()) {
                        return null;
                    } else {
                        long operationId = nextOperationId++;
                        // -1 marks the class_1268.field_5810 hand. heldStack never reads an
                        // inventory slot for that hand, so -1 is never used as a slot index.
                        int sourceSlot = hand == class_1268.field_5810 ? -1 : player.method_31548().method_67532();
                        return new PreparedPlacement(operationId, claimed.getAsInt(), interactionSequence, player, hand, sourceSlot, base, before);
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Goes on only when the held stack changed exactly as one use predicts, and does nothing for a
     * null preparation.
     */
    public static void applyCorrections(PreparedPlacement prepared) {
        if (prepared != null && isEnabled() && !prepared.player().method_31481()) {
            class_746 player = prepared.player();
            class_1799 after = heldStack(player, prepared.hand(), prepared.slot()).method_7972();
            // Example: before holds 5, so after must hold 4 and still match by method_31577.
            // Before holds 1, so after must hold 0 and report method_7960(). With field_7477 set,
            // the count must stay at 5. A before count of 0 gives -1 and stops here.
            int expectedCount = player.method_31549().field_7477 ? prepared.stack().method_7947() : prepared.stack().method_7947() - 1;
            if (expectedCount >= 0 && after.method_7947() == expectedCount && (after.method_7960() || class_1799.method_31577(prepared.stack(), after))) {
                class_638 level = (class_638)player.method_73183();
                // The crystal is placed at an offset of 0.5, 0 and 0.5 from
                // basePosition().method_10084().
                class_243 spawn = class_243.method_49273(prepared.basePosition().method_10084(), (double)0.5F, (double)0.0F, (double)0.5F);
                // The UUID is derived from the player's UUID and the reserved id, so isOwnedBy can
                // recompute it later without storing it.
                UUID entityUuid = EndCrystalIds.reservedEndCrystalUuid(player.method_5667(), prepared.entityId());
                class_1511 crystal = new class_1511(level, spawn.field_1352, spawn.field_1351, spawn.field_1350);
                crystal.method_5838(prepared.entityId());
                crystal.method_5826(entityUuid);
                crystal.method_6839(false);
                level.method_53875(crystal);
                level.method_8486(spawn.field_1352, spawn.field_1351, spawn.field_1350, class_3417.field_14843, class_3419.field_15245, 1.0F, 1.0F, false);
                // Stores the after stack so that applyPrepared can tell whether the held stack
                // changed after the prediction.
                PendingPlacement operation = new PendingPlacement(prepared, after, entityUuid);
                pendingPlacements.put(prepared.operationId(), operation);
                // Registered by entity id so that shouldSuppressSpawn can recognise the server's
                // spawn for the same id and UUID.
                managedCrystals.put(prepared.entityId(), new ManagedCrystal(entityUuid, prepared.operationId()));
                ClientPacketSender.send(new EndCrystalPlaceReport(FeatureRegistry.getRevision(), prepared.operationId(), prepared.entityId(), prepared.sequence(), prepared.hand(), prepared.slot(), prepared.basePosition(), prepared.stack(), after, level.method_75260()));
            }
        }
    }

    /**
     * Returns true only when the break was recorded, reported and applied locally; on false, no
     * state was touched.
     */
    public static boolean recordCrystalRemoval(class_746 player, class_1511 crystal) {
        if (!isEnabled()) {
            return false;
        } else if (!crystal.method_31481() && ClientPacketSender.canSend(EndCrystalBreakReport.TYPE)) {
            long operationId = nextOperationId++;
            // The snapshot is taken before the local removal so that restoreCrystal can rebuild
            // the crystal on rollback.
            CrystalSnapshot snapshot = CrystalSnapshot.snapshotOf(crystal);
            pendingRemovals.put(operationId, new PendingRemoval(operationId, snapshot));
            class_243 eye = player.method_33571();
            class_243 position = crystal.method_73189();
            ClientPacketSender.send(new EndCrystalBreakReport(FeatureRegistry.getRevision(), operationId, crystal.method_5628(), crystal.method_5667(), position.field_1352, position.field_1351, position.field_1350, eye.field_1352, eye.field_1351, eye.field_1350, player.method_73183().method_75260()));
            ((class_638)player.method_73183()).method_2945(crystal.method_5628(), class_1297.class_5529.field_26999);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the spawn packet should be dropped; only packets of type
     * class_1299.field_6110 are considered.
     */
    public static boolean shouldSuppressSpawn(class_2604 packet) {
        if (packet.method_11169() != class_1299.field_6110) {
            return false;
        } else if (isOwnedBy(packet.method_11167(), packet.method_11164())) {
            return true;
        } else {
            ManagedCrystal managed = managedCrystals.get(packet.method_11167());
            boolean locallyBroken = hasPendingRemoval(packet.method_11167(), packet.method_11164());
            // A server spawn for a crystal that was already placed locally is skipped
            if (managed != null && managed.uuid().equals(packet.method_11164())) {
                // The managed entry is consumed here, so any later spawn for this id only passes
                // the pending-removal check. The packet is dropped when the crystal was broken
                // locally or a class_1511 already holds the id.
                managedCrystals.remove(packet.method_11167());
                class_310 client = class_310.method_1551();
                class_1297 existing = client.field_1687 == null ? null : client.field_1687.method_8469(packet.method_11167());
                return locallyBroken || existing instanceof class_1511;
            } else {
                return locallyBroken;
            }
        }
    }

    public static void handleResultPayload(net.selvotro.feather.EndCrystalInteractionResult payload) {
        // Every action other than PLACE is handled as a break result.
        if (payload.action() == EndCrystalInteractionResult.InteractionAction.PLACE) {
            handlePlaceResult(payload);
        } else {
            handleBreakResult(payload);
        }
    }

    public static void onProtocolMaskChanged(long previousMask, long currentMask) {
        long bit = ProtocolFeature.END_CRYSTAL_INTERACTIONS.protocolBit();
        // Rollback happens only on a set-to-clear change. With bit 0b100, previous 0b100 and
        // current 0 roll back; a bit that stays set or stays clear does nothing.
        if ((previousMask & bit) != 0L && (currentMask & bit) == 0L) {
            rollbackAll();
        }
    }

    public static void reset() {
        pendingPlacements.clear();
        pendingRemovals.clear();
        managedCrystals.clear();
        ownedEntityIds.clear();
        // Restarting at 1 cannot collide with old ids because every map has just been cleared.
        nextOperationId = 1L;
    }

    private static void handlePlaceResult(net.selvotro.feather.EndCrystalInteractionResult payload) {
        // Here tick() carries the operation id and damage() the entity id. The entry is removed
        // before the checks, so each result is used once; an entity id mismatch discards the entry
        // without undoing anything.
        PendingPlacement operation = pendingPlacements.remove(payload.tick());
        if (operation != null && operation.prepared().entityId() == payload.damage()) {
            if (payload.success()) {
                // On success, the local crystal and its managed entry stay, and the entry later
                // suppresses the server's matching spawn.
                return;
            }

            managedCrystals.remove(payload.damage());
            class_310 client = class_310.method_1551();
            if (client.field_1687 != null) {
                class_1297 entity = client.field_1687.method_8469(payload.damage());
                // The entity is removed only if its UUID equals the predicted one, so another
                // entity that took the id is left alone.
                if (entity instanceof class_1511 && entity.method_5667().equals(operation.uuid())) {
                    client.field_1687.method_2945(payload.damage(), class_1297.class_5529.field_26999);
                }
            }

            // The held stack is overwritten with the stack the server reports.
            applyPrepared(operation, payload.stack());
        }
    }

    private static void handleBreakResult(net.selvotro.feather.EndCrystalInteractionResult payload) {
        PendingRemoval operation = pendingRemovals.remove(payload.tick());
        if (operation != null && operation.snapshot().entityId() == payload.damage()) {
            // A successful but cancelled break marks the id as owned, so later spawns with the
            // reserved UUID for it are dropped.
            if (payload.success() && payload.cancelled()) {
                managedCrystals.remove(payload.damage());
                markOwned(payload.damage());
            } else {
                // Every other outcome cancels the predicted explosion. A failure also rebuilds the
                // crystal from the payload's values rather than from the stored snapshot.
                ExplosionPredictor.cancelCrystalExplosion(payload.damage());
                if (!payload.success()) {
                    restoreCrystal(new CrystalSnapshot(payload.damage(), payload.playerUuid(), payload.getHitVec(), payload.handled(), payload.crystalPos()));
                }
            }
        }
    }

    /**
     * authoritativeStack is the server's stack after a failed placement, and the pre-interaction
     * stack during rollbackAll.
     */
    private static void applyPrepared(PendingPlacement operation, class_1799 authoritativeStack) {
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        if (player == null) {
            return;
        } else {
            PreparedPlacement prepared = operation.prepared();
            class_1799 current = heldStack(player, prepared.hand(), prepared.slot());
            // Only overwrite the stack if it has not changed since the prediction
            if (!stacksMatch(current, operation.stack())) {
                return;
            } else {
                if (prepared.hand() == class_1268.field_5810) {
                    player.method_6122(class_1268.field_5810, authoritativeStack.method_7972());
                } else {
                    player.method_31548().method_5447(prepared.slot(), authoritativeStack.method_7972());
                }

            }
        }
    }

    private static void rollbackAll() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            // Each placement is undone: the local crystal with the predicted UUID is removed and
            // the held stack is set back to the stack recorded before the interaction.
            for(PendingPlacement operation : pendingPlacements.values()) {
                int entityId = operation.prepared().entityId();
                class_1297 entity = client.field_1687.method_8469(entityId);
                if (entity instanceof class_1511 && entity.method_5667().equals(operation.uuid())) {
                    client.field_1687.method_2945(entityId, class_1297.class_5529.field_26999);
                }

                applyPrepared(operation, operation.prepared().stack());
            }


            for(PendingRemoval operation : pendingRemovals.values()) {
                restoreCrystal(operation.snapshot());
            }


        }
        // reset runs even when the world is null, which drops pending entries without restoring
        // them.
        reset();
    }

    private static void restoreCrystal(CrystalSnapshot snapshot) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        } else if (client.field_1687.method_8469(snapshot.entityId()) != null) {
            return;
        } else {
            class_1511 crystal = new class_1511(client.field_1687, snapshot.position().field_1352, snapshot.position().field_1351, snapshot.position().field_1350);
            crystal.method_5838(snapshot.entityId());
            crystal.method_5826(snapshot.uuid());
            crystal.method_6839(snapshot.showBottom());
            crystal.method_6837(snapshot.beamTarget());
            client.field_1687.method_53875(crystal);
        }
    }

    private static boolean hasPendingRemoval(int entityId, UUID entityUuid) {
        // This is a linear scan, and both the id and the UUID must match.
        for(PendingRemoval operation : pendingRemovals.values()) {
            CrystalSnapshot snapshot = operation.snapshot();
            if (snapshot.entityId() == entityId && snapshot.uuid().equals(entityUuid)) {
                return true;
            }
        }

        return false;
    }

    private static void markOwned(int entityId) {
        ProjectileIdRange range = ProjectileIdAllocator.getRange();
        if (range != null && range.containsId(entityId)) {
            // Bits are relative to minId: with a range starting at 1000, id 1005 sets bit 5. Ids
            // outside the range are not recorded.
            ownedEntityIds.set(entityId - range.minId());
        }
    }

    private static boolean isOwnedBy(int entityId, UUID entityUuid) {
        ProjectileIdRange range = ProjectileIdAllocator.getRange();
        class_310 client = class_310.method_1551();
        // Requires a range, the owned bit and a client player; if any of them is missing, the
        // result is false. Otherwise the UUID must equal the reserved one.
        if (range != null && range.containsId(entityId) && ownedEntityIds.get(entityId - range.minId()) && client.field_1724 != null) {
            UUID reservedUuid = EndCrystalIds.reservedEndCrystalUuid(client.field_1724.method_5667(), entityId);
            return reservedUuid.equals(entityUuid);
        } else {
            return false;
        }
    }

    private static class_1799 heldStack(class_746 player, class_1268 hand, int sourceSlot) {
        // sourceSlot is ignored for the class_1268.field_5810 hand.
        return hand == class_1268.field_5810 ? player.method_6079() : player.method_31548().method_5438(sourceSlot);
    }

    private static boolean stacksMatch(class_1799 left, class_1799 right) {
        // Two stacks that both report method_7960 match and exactly one of them never does.
        // Otherwise the counts must be equal and method_31577 must hold.
        if (!left.method_7960() && !right.method_7960()) {
            return left.method_7947() == right.method_7947() && class_1799.method_31577(left, right);
        } else {
            return left.method_7960() && right.method_7960();
        }
    }

    private static boolean isEnabled() {
        return FeatureRegistry.isEnabled(ProtocolFeature.END_CRYSTAL_INTERACTIONS);
    }

    public static record PreparedPlacement(long operationId, int entityId, int sequence, class_746 player, class_1268 hand, int slot, class_2338 basePosition, class_1799 stack) {
        /**
         * The compact constructor stores stack.method_7972() in place of the argument;
         * PendingPlacement does the same.
         */
        public PreparedPlacement {
            stack = stack.method_7972();
        }
    }

    static record PendingPlacement(PreparedPlacement prepared, class_1799 stack, UUID uuid) {
        PendingPlacement {
            stack = stack.method_7972();
        }
    }

    static record PendingRemoval(long operationId, CrystalSnapshot snapshot) {
    }

    static record ManagedCrystal(UUID uuid, long operationId) {
    }

    static record CrystalSnapshot(int entityId, UUID uuid, class_243 position, boolean showBottom, class_2338 beamTarget) {
        /**
         * Reads the id, UUID, position and the two crystal values that restoreCrystal writes back.
         */
        static CrystalSnapshot snapshotOf(class_1511 crystal) {
            return new CrystalSnapshot(crystal.method_5628(), crystal.method_5667(), crystal.method_73189(), crystal.method_6836(), crystal.method_6838());
        }
    }
}
