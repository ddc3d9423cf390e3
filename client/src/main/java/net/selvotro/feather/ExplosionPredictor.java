/*
 * Predicts end-crystal and respawn-anchor explosions on the client while the
 * DETERMINISTIC_EXPLOSIONS feature is enabled, writing the expected block changes into the client
 * level before the server answers. Crystals are registered at once by predictCrystalExplosion;
 * anchors go through prepareAnchorExplosion, which validates the click and returns a
 * PreparedExplosion that applyPrepared registers later. registerExplosion samples blocks through
 * ExplosionCalculator, stores original and predicted states in a PendingExplosion keyed by
 * explosion id, and records the blast for consumeMatchingBlast. A later
 * DeterministicExplosionPacket settles the entry via applyCorrections, while
 * cancelCrystalExplosion and onProtocolBitChange put original states back.
 */
package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_12206;
import net.minecraft.class_1268;
import net.minecraft.class_1511;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2664;
import net.minecraft.class_2680;
import net.minecraft.class_2767;
import net.minecraft.class_2806;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3610;
import net.minecraft.class_3965;
import net.minecraft.class_4969;
import net.minecraft.class_5134;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9892;

public final class ExplosionPredictor {
    /**
     * Size caps: when a deque is full its oldest entry is dropped, but once 256 explosions are
     * pending, new ones are not predicted at all.
     */
    private static final int MAX_PENDING = 256, MAX_SOUNDS = 64, MAX_BLASTS = 256;
    /**
     * 120_000_000_000 ns is 120 seconds; older sound and blast records are pruned before each
     * lookup or insert.
     */
    private static final long SOUND_TTL_NANOS = 120_000_000_000L, BLAST_TTL_NANOS = 120_000_000_000L;
    // flags passed with every client-side predicted block change
    private static final int BLOCK_UPDATE_FLAGS = 786;

    /**
     * Insertion-ordered pending predictions keyed by explosion id, which is the seed for crystals
     * and the interaction-mixed seed for anchors.
     */
    private static final Map<Long, PendingExplosion> pendingExplosions = new LinkedHashMap<>();
    /**
     * Maps each crystal source to its pending id, so one crystal entity in one dimension is
     * predicted only once until it is settled or cancelled.
     */
    private static final Map<ExplosionSource, Long> crystalExplosions = new HashMap<>();
    /**
     * Locally played charge sounds, oldest first, so the server's copies of them can be recognised
     * and dropped.
     */
    private static final Deque<RecentSound> recentSounds = new ArrayDeque<>();
    /**
     * Locally predicted blasts, oldest first, matched against incoming blast packets by center and
     * radius.
     */
    private static final Deque<RecentBlast> recentBlasts = new ArrayDeque<>();

    private ExplosionPredictor() {
    }

    /**
     * Registers a crystal prediction immediately; returns without effect when the feature is off
     * or method_31481 is true for the crystal.
     */
    public static void predictCrystalExplosion(class_746 player, class_1511 crystal) {
        if (!isEnabled() || crystal.method_31481()) return;
        class_2338 block = crystal.method_24515();
        // Horizontally centred on the crystal's block at its base height; a crystal in block (10,
        // 64, -3) gives center (10.5, 64, -2.5).
        class_243 center = new class_243(block.method_10263() + .5, block.method_10264(), block.method_10260() + .5);
        int entityId = crystal.method_5628();
        long seed = ExplosionRandom.crystalSeed(center.field_1352, center.field_1351, center.field_1350, entityId);
        // The fixed class_2338.field_10980 position goes into the source key instead of the block,
        // so crystal keys differ only by entity id and dimension; the seed doubles as the
        // explosion id.
        registerExplosion(player, BlastSource.END_CRYSTAL, entityId, class_2338.field_10980, center, seed, seed);
    }

    /**
     * Returns null whenever no explosion should be predicted for this click, including when the
     * feature is off or the level is not a class_638; otherwise the caller passes the result to
     * applyPrepared.
     */
    public static PreparedExplosion prepareAnchorExplosion(class_746 player, class_1268 hand, class_3965 hit, int sequence) {
        if (!isEnabled() || !(player.method_73183() instanceof class_638 level)) return null;
        class_2338 source = hit.method_17777();
        class_2680 state = level.method_8320(source);
        boolean nether = (Boolean) level.method_75728().method_75697(class_12206.field_63757, source);
        // Only an interaction with a class_4969 block, where the boolean looked up at the source
        // is false, can explode.
        if (!(state.method_26204() instanceof class_4969) || nether) return null;

        class_1799 held = player.method_5998(hand);
        int charge = state.method_11654(class_4969.field_23153);
        // Charge levels below 4 can still take another charge; a charge of 0 cannot explode.
        boolean canCharge = charge < 4;
        // charging the anchor only plays the charge sound locally
        if (held.method_31574(class_1802.field_8801) && canCharge) {
            recordSound(level, source);
            return null;
        }
        // No prediction for an uncharged block, for a main-hand click while the other hand's item
        // could still charge it, or for a sneaking player holding anything in either hand.
        if (charge <= 0 || (hand == class_1268.field_5808 && player.method_6079().method_31574(class_1802.field_8801) && canCharge) || (player.method_21823() && (!player.method_6047().method_7960() || !player.method_6079().method_7960())))
            return null;

        class_243 center = class_243.method_24953(source);
        long seed = ExplosionRandom.anchorSeed(center.field_1352, center.field_1351, center.field_1350, source.method_10263(), source.method_10264(), source.method_10260());
        // Mixing the interaction sequence into the id keeps two explosions at the same anchor
        // position, whose seeds are equal, from sharing one pending entry.
        return new PreparedExplosion(player, source.method_10062(), center, seed, ExplosionRandom.mixInteraction(seed, sequence));
    }

    /**
     * Second half of the anchor path; null is accepted so the result of prepareAnchorExplosion can
     * be passed straight through, and the feature is checked again here.
     */
    public static void applyPrepared(PreparedExplosion prepared) {
        if (prepared == null || !isEnabled()) return;
        registerExplosion(prepared.getPlayer(), BlastSource.RESPAWN_ANCHOR, -1, prepared.getPosition(), prepared.getCenter(), prepared.getSeed(), prepared.getExplosionId());
    }

    /**
     * Returns true and removes the record when an incoming blast matches one this client already
     * predicted, letting the caller skip the duplicate.
     */
    public static boolean consumeMatchingBlast(class_2664 packet) {
        if (recentBlasts.isEmpty()) return false;
        pruneBlasts(System.nanoTime());
        for (var iterator = recentBlasts.iterator(); iterator.hasNext(); ) {
            RecentBlast blast = iterator.next();
            boolean radiusMatches = Math.abs(blast.radius() - packet.comp_4594()) <= 1e-4f;
            // The first match in insertion order wins, so two identical predicted blasts are
            // consumed one packet at a time.
            if (blast.getCenter().method_1025(packet.comp_2883()) <= 1e-8 && radiusMatches) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public static boolean consumeMatchingSound(class_2767 packet) {
        // Only the one sound event that recordSound plays, in the class_3419.field_15245 category,
        // can match; anything else returns false before pruning.
        if (recentSounds.isEmpty() || packet.method_11888() != class_3419.field_15245 || packet.method_11894().comp_349() != class_3417.field_23116)
            return false;
        pruneSounds(System.nanoTime());
        // Sound packets carry coordinates, so they are turned into a block position for equality
        // against the stored immutable positions.
        class_2338 position = class_2338.method_49637(packet.method_11890(), packet.method_11889(), packet.method_11893());
        for (var iterator = recentSounds.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getPosition().equals(position)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Settles one pending prediction from the server's correction packet; an unknown id, including
     * a repeated packet, is ignored.
     */
    public static void applyCorrections(DeterministicExplosionPacket payload) {
        class_310 client = class_310.method_1551();
        PendingExplosion pending = pendingExplosions.remove(payload.explosionId());
        if (pending == null) return;
        // The two-argument remove drops the crystal mapping only if it still points to this id.
        crystalExplosions.remove(pending.getSource(), payload.explosionId());
        // With no level loaded, the pending entry is discarded without writing anything.
        if (client.field_1687 == null) return;

        Map<class_2338, class_2680> corrections = new LinkedHashMap<>();
        for (DeterministicExplosionPacket.BlockCorrection correction : payload.corrections()) corrections.put(correction.position(), correction.state());
        Map<class_2338, class_2680> finalStates = corrections;
        // A full-state packet is merged with the stored predicted and original states by
        // StateMerger; otherwise only the listed corrections are written.
        if (payload.isFullState()) finalStates = StateMerger.mergeStates(pending.getPredictedStates(), pending.getOriginals(), corrections);
        for (Map.Entry<class_2338, class_2680> entry : finalStates.entrySet()) {
            // Blocks already in their final state are skipped, avoiding a redundant block update.
            if (!client.field_1687.method_8320(entry.getKey()).equals(entry.getValue()))
                client.field_1687.method_30092(entry.getKey(), entry.getValue(), BLOCK_UPDATE_FLAGS, 512);
        }
    }

    /**
     * Undoes a crystal prediction by scanning for the END_CRYSTAL key with this entity id; nothing
     * happens when none is found.
     */
    public static void cancelCrystalExplosion(int entityId) {
        ExplosionSource matchedKey = null;
        Long id = null;
        for (Map.Entry<ExplosionSource, Long> entry : crystalExplosions.entrySet()) {
            if (entry.getKey().getKind() == BlastSource.END_CRYSTAL && entry.getKey().getSourceEntityId() == entityId) {
                matchedKey = entry.getKey();
                id = entry.getValue();
                break;
            }
        }
        if (matchedKey == null || id == null) return;
        crystalExplosions.remove(matchedKey);
        PendingExplosion pending = pendingExplosions.remove(id);
        class_310 client = class_310.method_1551();
        if (pending == null || client.field_1687 == null) return;
        // Every stored original is written back without checking the current state.
        for (Map.Entry<class_2338, class_2680> original : pending.getOriginals().entrySet())
            client.field_1687.method_30092(original.getKey(), original.getValue(), BLOCK_UPDATE_FLAGS, 512);
    }

    /**
     * Restores all predictions only when the feature bit goes from set to clear; for bit 0b100,
     * previous 0b110 with current 0b010 triggers it, previous 0b010 does not.
     */
    public static void onProtocolBitChange(long previousBits, long currentBits) {
        long bit = ProtocolFeature.DETERMINISTIC_EXPLOSIONS.protocolBit();
        if ((previousBits & bit) != 0 && (currentBits & bit) == 0) restoreAll(class_310.method_1551());
    }

    /**
     * Drops every pending prediction and timed record without touching the level.
     */
    public static void reset() {
        pendingExplosions.clear();
        crystalExplosions.clear();
        recentSounds.clear();
        recentBlasts.clear();
    }

    /**
     * Shared by both paths: computes affected blocks, writes the predicted states, applies
     * knockback and effects, then stores a PendingExplosion under explosionId.
     */
    private static void registerExplosion(class_746 player, BlastSource source, int entityId, class_2338 relative, class_243 center, long seed, long explosionId) {
        if (!(player.method_73183() instanceof class_638 level) || pendingExplosions.size() >= MAX_PENDING) return;
        ExplosionSource key = new ExplosionSource(source, entityId, level.method_27983().method_29177(), relative.method_10062());
        // A second registration for a crystal already pending is ignored, so the first prediction
        // and its originals stay intact.
        if (source == BlastSource.END_CRYSTAL && crystalExplosions.containsKey(key)) return;

        // Originals hold only non-empty prior states, since empty ones need no restore; predicted
        // keeps the order in which blocks were decided.
        Map<class_2338, class_2680> originals = new HashMap<>();
        Map<class_2338, class_2680> predicted = new LinkedHashMap<>();
        // The anchor block is cleared before sampling, so the calculator's probe reads it as
        // empty.
        if (source == BlastSource.RESPAWN_ANCHOR) {
            class_2680 state = level.method_8320(relative);
            if (!state.method_26215()) {
                originals.put(relative.method_10062(), state);
                level.method_30092(relative, class_2246.field_10124.method_9564(), BLOCK_UPDATE_FLAGS, 512);
                predicted.put(relative.method_10062(), class_2246.field_10124.method_9564());
            }
        }

        Set<class_2338> affected;
        try {
            // ExplosionCalculator reads blocks only through probeBlock, which returns null outside
            // the height range or in unloaded chunks.
            affected = ExplosionCalculator.affectedBlocks(center.field_1352, center.field_1351, center.field_1350, source.radius(), seed, (x, y, z) -> probeBlock(level, x, y, z));
        } catch (RuntimeException exception) {
            // If the calculation throws, the cleared anchor block is put back before the exception
            // propagates.
            restoreOriginal(level, source, relative, originals);
            throw exception;
        }

        // Every affected block starts as the cleared state; for anchors ExplosionFireSpread may
        // replace some of these entries.
        Map<class_2338, class_2680> fireCandidates = new LinkedHashMap<>();
        for (class_2338 position : affected) {
            class_2680 previous = level.method_8320(position);
            class_2338 immutable = position.method_10062();
            if (!previous.method_26215()) originals.put(immutable, previous);
            fireCandidates.put(immutable, class_2246.field_10124.method_9564());
            predicted.put(immutable, class_2246.field_10124.method_9564());
        }

        // The blast record and knockback come before the block writes, and the blast is recorded
        // even if no block is affected.
        recordBlast(center, source.radius());
        applyKnockback(player, center, source.radius());
        // Clearing goes by the originals keys, so the anchor block and every non-empty affected
        // block are cleared, while already empty blocks are not written.
        for (class_2338 position : originals.keySet())
            level.method_30092(position, class_2246.field_10124.method_9564(), BLOCK_UPDATE_FLAGS, 512);
        if (source == BlastSource.RESPAWN_ANCHOR) {
            ExplosionFireSpread.spreadFire(seed, affected, fireCandidates, level::method_8320, (state, position) -> state.method_26184(level, position));
            for (class_2338 position : affected) {
                class_2680 state = fireCandidates.get(position);
                // Only entries that became class_2246.field_10036 or class_2246.field_22089 are
                // written; the rest stay cleared.
                if (state == null || (!state.method_27852(class_2246.field_10036) && !state.method_27852(class_2246.field_22089))) continue;
                // putIfAbsent keeps the first recorded original, so a block that was solid before
                // the blast is restored to that state, not to the cleared one.
                originals.putIfAbsent(position.method_10062(), level.method_8320(position));
                level.method_30092(position, state, BLOCK_UPDATE_FLAGS, 512);
                predicted.put(position.method_10062(), state);
            }
        }

        // Immutable copies are stored so later changes to the working maps cannot reach the
        // pending entry.
        PendingExplosion pending = new PendingExplosion(explosionId, key, Map.copyOf(originals), Map.copyOf(predicted));
        pendingExplosions.put(explosionId, pending);
        // The crystal mapping is added only after the pending entry exists, so
        // cancelCrystalExplosion can find its id in pendingExplosions.
        if (source == BlastSource.END_CRYSTAL) crystalExplosions.put(key, explosionId);
        playExplosionEffects(level, center);
    }

    /**
     * Undo for a failed calculation; only the anchor path cleared a block before sampling, so
     * crystals need nothing.
     */
    private static void restoreOriginal(class_638 level, BlastSource source, class_2338 sourcePosition, Map<class_2338, class_2680> originals) {
        if (source != BlastSource.RESPAWN_ANCHOR) return;
        class_2680 original = originals.get(sourcePosition);
        // The original goes back only if the position is still empty, so anything placed there
        // meanwhile is kept.
        if (original != null && level.method_8320(sourcePosition).method_26215())
            level.method_30092(sourcePosition, original, BLOCK_UPDATE_FLAGS, 512);
    }

    /**
     * Turns one block into the calculator's sample: resistance is the larger of the block and
     * fluid values, and empty means neither block nor fluid.
     */
    private static ExplosionCalculator.BlockSample probeBlock(class_638 level, int x, int y, int z) {
        if (y < level.method_31607() || y > level.method_31600()) return null;
        class_2338 position = new class_2338(x, y, z);
        // unloaded chunks are not sampled
        if (level.method_2935().method_2857(x >> 4, z >> 4, class_2806.field_12803, false) == null) return null;
        class_2680 state = level.method_8320(position);
        class_3610 fluid = state.method_26227();
        boolean empty = state.method_26215() && fluid.method_15769();
        float resistance = 0f;
        if (!empty) {
            resistance = state.method_26204().method_9520();
            if (!fluid.method_15769()) resistance = Math.max(resistance, fluid.method_15760());
        }
        // Empty cells and the two block types class_2246.field_10382 and class_2246.field_10164
        // are reported as not destructible.
        boolean destructible = !empty && !state.method_27852(class_2246.field_10382) && !state.method_27852(class_2246.field_10164);
        return new ExplosionCalculator.BlockSample(resistance, empty, destructible);
    }

    private static void playExplosionEffects(class_638 level, class_243 center) {
        // Pitch is 0.7 times one plus 0.2 times the difference of two random draws; draws of 0.9
        // and 0.4 give (1 + 0.1) × 0.7 = 0.77.
        float pitch = (1f + (level.method_8409().method_43057() - level.method_8409().method_43057()) * .2f) * .7f;
        level.method_8486(center.field_1352, center.field_1351, center.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15245, 4f, pitch, false);
        level.method_8406(class_2398.field_11221, center.field_1352, center.field_1351, center.field_1350, 1.0, 0.0, 0.0);
    }

    /**
     * Plays the charge sound locally and remembers its position so consumeMatchingSound can drop
     * the server's copy.
     */
    private static void recordSound(class_638 level, class_2338 position) {
        long now = System.nanoTime();
        pruneSounds(now);
        while (recentSounds.size() >= MAX_SOUNDS) recentSounds.removeFirst();
        recentSounds.addLast(new RecentSound(position.method_10062(), now));
        level.method_45446(position, class_3417.field_23116, class_3419.field_15245, 1f, 1f, false);
    }

    /**
     * Entries are appended in time order, so pruning from the head stops at the first entry young
     * enough to keep.
     */
    private static void pruneSounds(long now) {
        while (!recentSounds.isEmpty() && now - recentSounds.peekFirst().getTimestamp() > SOUND_TTL_NANOS) recentSounds.removeFirst();
    }

    private static void recordBlast(class_243 center, float radius) {
        long now = System.nanoTime();
        pruneBlasts(now);
        while (recentBlasts.size() >= MAX_BLASTS) recentBlasts.removeFirst();
        recentBlasts.addLast(new RecentBlast(center, radius, now));
    }

    /**
     * Same head-only pruning as pruneSounds, relying on timestamps being appended in increasing
     * order.
     */
    private static void pruneBlasts(long now) {
        while (!recentBlasts.isEmpty() && now - recentBlasts.peekFirst().getTimestamp() > BLAST_TTL_NANOS) recentBlasts.removeFirst();
    }

    /**
     * Predicts the push on the local player; skipped when method_7325 is true, or when
     * method_68878 holds together with the method_31549 flag.
     */
    private static void applyKnockback(class_746 player, class_243 center, float radius) {
        if (player.method_7325() || (player.method_68878() && player.method_31549().field_7479)) return;
        // Distance is scaled to the blast diameter: at radius 6 a player 6 blocks away gets 0.5,
        // and anyone past 12 blocks gets no push.
        double distance = Math.sqrt(player.method_5707(center)) / (radius * 2.0);
        if (distance > 1.0) return;
        class_243 direction = player.method_33571().method_1020(center).method_1029();
        // A player exactly at the center has no direction to be pushed along.
        if (direction.method_1027() < 1e-12) return;
        float exposure = class_9892.method_61731(center, player);
        double resistance = player.method_45325(class_5134.field_51580);
        // Impact falls linearly with distance and is reduced by the resistance attribute; distance
        // 0.5, exposure 1 and resistance 0.2 give 0.5 × 1 × 0.8 = 0.4, and resistance of 1 or more
        // gives none.
        double impact = (1.0 - distance) * exposure * Math.max(0.0, 1.0 - resistance);
        if (impact > 0.0) player.method_45319(direction.method_1021(impact));
    }

    /**
     * Only positions now empty or holding one of the two fire-spread block types are restored, so
     * other blocks set meanwhile are kept; all records are cleared even when no level is loaded.
     */
    private static void restoreAll(class_310 client) {
        if (client.field_1687 != null) {
            for (PendingExplosion pending : pendingExplosions.values()) {
                for (Map.Entry<class_2338, class_2680> original : pending.getOriginals().entrySet()) {
                    class_2680 current = client.field_1687.method_8320(original.getKey());
                    if (current.method_26215() || current.method_27852(class_2246.field_10036) || current.method_27852(class_2246.field_22089))
                        client.field_1687.method_30092(original.getKey(), original.getValue(), BLOCK_UPDATE_FLAGS, 512);
                }
            }
        }
        reset();
    }

    private static boolean isEnabled() {
        return FeatureRegistry.isEnabled(ProtocolFeature.DETERMINISTIC_EXPLOSIONS);
    }

    /**
     * Identity of an explosion source, used to detect duplicate crystal predictions.
     */
    record ExplosionSource(BlastSource kind, int sourceEntityId, class_2960 dimension, class_2338 blockPos) {
        public BlastSource getKind() {
            return kind;
        }

        public int getSourceEntityId() {
            return sourceEntityId;
        }

        public class_2960 getDimension() {
            return dimension;
        }

        public class_2338 getBlockPos() {
            return blockPos;
        }
    }

    /**
     * One unsettled prediction: the states before it and the states it wrote, both immutable.
     */
    record PendingExplosion(long id, ExplosionSource source, Map<class_2338, class_2680> originals,
                            Map<class_2338, class_2680> predictedStates) {
        public long getId() {
            return id;
        }

        public ExplosionSource getSource() {
            return source;
        }

        public Map<class_2338, class_2680> getOriginals() {
            return originals;
        }

        public Map<class_2338, class_2680> getPredictedStates() {
            return predictedStates;
        }
    }

    /**
     * Locally played charge sound with its System.nanoTime stamp.
     */
    record RecentSound(class_2338 position, long timestamp) {
        public class_2338 getPosition() {
            return position;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Locally predicted blast with its center, radius and System.nanoTime stamp.
     */
    record RecentBlast(class_243 center, float radius, long timestamp) {
        public class_243 getCenter() {
            return center;
        }

        public float radius() {
            return radius;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Carries a validated anchor click from prepareAnchorExplosion to applyPrepared.
     */
    public record PreparedExplosion(class_746 player, class_2338 position, class_243 center, long seed,
                                    long explosionId) {

        public class_746 getPlayer() {
            return player;
        }

        public class_2338 getPosition() {
            return position;
        }

        public class_243 getCenter() {
            return center;
        }

        public long getSeed() {
            return seed;
        }

        public long getExplosionId() {
            return explosionId;
        }
    }
}
