/*
 * Runs a client-side survival simulation that follows a negotiated feature set, keeping all of its
 * state in static fields. tick drives it: it clears state when there is no player or world, holds
 * the death lock, waits for the HungerTracker shadow to reach READY, and rebuilds the
 * MovementTracker and reporter session when the player's UUID changes. It then feeds movement,
 * fire and food ticks to HungerTracker and reports the reason for each to SurvivalReporter. The
 * negotiation entry points swap the mask and flags, hand the old and new values to
 * HungerTracker.applyOwnershipTransition, and extinguish the player when fire handling is dropped.
 * DeathState follows death and spectating from local prediction to server confirmation.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_11653;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2749;
import net.minecraft.class_310;
import net.minecraft.class_3481;
import net.minecraft.class_3928;
import net.minecraft.class_746;

import org.apache.logging.log4j.Logger;

public final class ClientSurvivalBridge {

    /**
     * Used only by runsOnClientThread.
     */
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ClientSurvivalBridge");
    /**
     * Set after the first off-thread warning, so any later off-thread call is skipped without
     * logging.
     */
    private static boolean warnedOffThread;

    private ClientSurvivalBridge() {}

    /**
     * Null until a tick sees a READY shadow; resetState sets it back to null.
     */
    private static MovementTracker movementTracker;
    /**
     * True when the mask or either the fire or food flag is on; setEnabled derives it from the
     * mask alone.
     */
    private static boolean enabled;
    /**
     * Its health, hunger and saturation flags decide which local values acceptHealthPacket leaves
     * alone and which regeneration ticks run.
     */
    private static SurvivalUpdateMask features = SurvivalUpdateMask.NONE;
    private static boolean fireAndLavaDamage;
    private static boolean foodAndMilkConsumption;
    /**
     * Last revision passed to onFeaturesChanged; resetNegotiation sets it back to 0.
     */
    private static long revision;
    /**
     * Becomes ACTIVE only in tick, onDeathRejected and resumeAfterSpectatorExit; resetState
     * returns it to INACTIVE.
     */
    private static DeathState deathState = DeathState.INACTIVE;
    private static boolean naturalRegenerationEnabled = true;
    /**
     * Highest accepted event id; starting at -1 lets an id of 0 pass the strict greater-than
     * check.
     */
    private static long lastDetailedHealthSequence = -1L;

    public static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        // With no player or world, clearSurvivalState tears the session down and extinguishes the
        // player if fire handling was running.
        if (player == null || mc.field_1687 == null) {
            clearSurvivalState();
            return;
        }

        if (!enabled) {
            return;
        }

        // While death presentation is locked, the tick only pins method_6032 to zero in the two
        // dead states and keeps the player extinguished; nothing is tracked or reported.
        if (deathState.isDeathPresentationLocked()) {
            if (deathState.isHealthLockedAtZero() && player.method_6032() > 0.0f) {
                player.method_3138(0.0f);
            }
            if (fireAndLavaDamage) {
                extinguishPlayer(player);
            }
            return;
        }

        // A false method_5805 while ACTIVE goes to onLocalDeath; later ticks then take the lock
        // branch above because deathState is LOCALLY_DEAD.
        if (!player.method_5805()) {
            if (deathState == DeathState.ACTIVE) {
                onLocalDeath();
            }
            return;
        }

        // The tracker and session are dropped here and rebuilt on the first tick where the world
        // is ready again.
        if (!isWorldReady(mc)) {
            clearSurvivalState();
            return;
        }

        // An OFF or FAILED shadow is started and this tick ends, so a FAILED shadow is retried on
        // every tick it is seen.
        if (HungerTracker.getState() == HungerTracker.ShadowState.OFF
                || HungerTracker.getState() == HungerTracker.ShadowState.FAILED) {
            HungerTracker.start(mc);
            return;
        }

        if (HungerTracker.getState() != HungerTracker.ShadowState.READY) {
            return;
        }

        // A new or changed UUID starts a tracker at the current position, so this tick's movement
        // delta is zero; it also activates death tracking and opens a reporter session. Otherwise
        // the change from the previous tick is reported before this tick's updates.
        if (movementTracker == null || !movementTracker.isSamePlayer(player)) {
            movementTracker = MovementTracker.create(player);
            deathState = DeathState.ACTIVE;
            SurvivalReporter.startSession();
        } else if (features.hasAny()) {
            SurvivalReporter.reportLocalChange();
        }

        if (features.hasAny()) {
            movementTracker.updateMovement(player);
        }

        if (fireAndLavaDamage) {
            movementTracker.updateFireState(player);
        }

        // Re-checked because updateFireState can leave method_5805 false; food and regeneration
        // are then skipped for this tick.
        if (!player.method_5805() || deathState.isDeathPresentationLocked()) {
            return;
        }

        // The food tick follows the natural regeneration flag, and the regeneration effect ticks
        // only when the health flag is set; one local change is reported after both.
        if (features.hasAny()) {
            HungerTracker.tickFood(naturalRegenerationEnabled);
            SurvivalReporter.reportReason(SurvivalStateReport.ReportReason.NATURAL_REGENERATION);
            if (features.health()) {
                HungerTracker.tickRegeneration();
                SurvivalReporter.reportReason(SurvivalStateReport.ReportReason.REGENERATION_EFFECT);
            }
            SurvivalReporter.reportLocalChange();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True only when health or fire handling is on and a session has started, that is, deathState
     * is not INACTIVE.
     */
    public static boolean isBridgeActive() {
        return (features.health() || fireAndLavaDamage) && deathState != DeathState.INACTIVE;
    }

    /**
     * All-or-nothing switch: enabling sets all three mask flags but always turns fire and food
     * off. Any fire or food ownership held before is released, the player is extinguished if fire
     * was on, and the state is cleared so the next tick starts a new session.
     */
    @Deprecated(forRemoval = false)
    public static void setEnabled(boolean newEnabled) {
        requireClientThread("setEnabled");
        SurvivalUpdateMask next = newEnabled ? new SurvivalUpdateMask(true, true, true) : SurvivalUpdateMask.NONE;
        SurvivalUpdateMask previous = features;
        features = next;
        enabled = next.hasAny();
        boolean previousFire = fireAndLavaDamage;
        boolean previousFoodAndMilkConsumption = foodAndMilkConsumption;
        fireAndLavaDamage = false;
        foodAndMilkConsumption = false;
        // Vanilla consumption is released before applyOwnershipTransition is given the old and new
        // flags.
        if (previousFoodAndMilkConsumption) {
            HungerTracker.releaseVanillaConsumption();
        }
        HungerTracker.applyOwnershipTransition(previous, next, previousFire, fireAndLavaDamage,
                previousFoodAndMilkConsumption, foodAndMilkConsumption);
        if (previousFire) {
            class_746 player = class_310.method_1551().field_1724;
            if (player != null) extinguishPlayer(player);
        }
        clearSurvivalState();
    }

    /**
     * previous is decoded from the previousMask argument, not taken from the stored features. The
     * fire and food flags come straight from their protocol bits, so a newMask carrying only the
     * fire bit still sets enabled.
     */
    public static void onFeaturesChanged(long previousMask, long newMask, long newRevision) {
        requireClientThread("featuresChanged");
        SurvivalUpdateMask previous = SurvivalUpdateMask.fromLegacyMask(previousMask);
        SurvivalUpdateMask next = SurvivalUpdateMask.fromLegacyMask(newMask);
        boolean wasEnabled = enabled;
        boolean previousFire = fireAndLavaDamage;
        boolean previousFoodAndMilkConsumption = foodAndMilkConsumption;
        boolean nextFire = (newMask & ProtocolFeature.FIRE_AND_LAVA_DAMAGE.protocolBit()) != 0L;
        boolean nextFoodAndMilkConsumption =
                (newMask & ProtocolFeature.FOOD_AND_MILK_CONSUMPTION.protocolBit()) != 0L;
        features = next;
        fireAndLavaDamage = nextFire;
        foodAndMilkConsumption = nextFoodAndMilkConsumption;
        enabled = next.hasAny() || nextFire || nextFoodAndMilkConsumption;
        revision = newRevision;
        // Consumption is released and the player extinguished only on a true-to-false change; a
        // feature that stays on keeps its state.
        if (previousFoodAndMilkConsumption && !nextFoodAndMilkConsumption) {
            HungerTracker.releaseVanillaConsumption();
        }
        HungerTracker.applyOwnershipTransition(previous, next, previousFire, nextFire,
                previousFoodAndMilkConsumption, nextFoodAndMilkConsumption);
        if (previousFire && !nextFire) {
            class_746 player = class_310.method_1551().field_1724;
            if (player != null) extinguishPlayer(player);
        }

        // Three outcomes: disabled clears everything; newly enabled resets the state so tick
        // builds a fresh session; still enabled keeps the tracker and only refreshes the reporter
        // session.
        if (!enabled) {
            clearSurvivalState();
        } else if (!wasEnabled) {
            resetState();
        } else {
            SurvivalReporter.refreshSession();
        }
    }

    /**
     * Drops every feature and sets the revision back to 0, handing ownership back the same way as
     * a change to an empty mask.
     */
    public static void resetNegotiation() {
        requireClientThread("resetNegotiation");
        SurvivalUpdateMask previous = features;
        boolean previousFire = fireAndLavaDamage;
        boolean previousFoodAndMilkConsumption = foodAndMilkConsumption;
        features = SurvivalUpdateMask.NONE;
        enabled = false;
        fireAndLavaDamage = false;
        foodAndMilkConsumption = false;
        revision = 0L;
        if (previousFoodAndMilkConsumption) {
            HungerTracker.releaseVanillaConsumption();
        }
        HungerTracker.applyOwnershipTransition(previous, features, previousFire, false,
                previousFoodAndMilkConsumption, false);
        class_746 player = class_310.method_1551().field_1724;
        // The player is extinguished here because clearSurvivalState checks the fire flag, which
        // is already false.
        if (player != null && previousFire) extinguishPlayer(player);
        clearSurvivalState();
    }

    public static boolean isHealthSyncEnabled() {
        return features.health();
    }

    public static boolean isSaturationSyncEnabled() {
        return features.hunger();
    }

    public static boolean isExhaustionSyncEnabled() {
        return features.saturation();
    }

    public static boolean isFireAndLavaDamageEnabled() {
        return fireAndLavaDamage;
    }

    public static boolean isFoodAndMilkConsumptionEnabled() {
        return foodAndMilkConsumption;
    }

    /**
     * Health is owned only by the health feature or by fire/lava damage.
     */
    public static boolean isHealthOrFireSyncing() {
        return features.health() || fireAndLavaDamage;
    }

    /**
     * With no feature on, every change is allowed; with health on, any change; with only fire on,
     * only decreases (current 20, requested 15 allowed; 20 to 20 refused). With only food on,
     * every change is refused.
     */
    public static boolean shouldAllowHealthChange(float currentHealth, float requestedHealth) {
        if (!isAnyFeatureEnabled()) {
            return true;
        }
        return features.health()
                || (fireAndLavaDamage && requestedHealth < currentHealth);
    }

    public static boolean isAnyFeatureEnabled() {
        return features.hasAny() || fireAndLavaDamage || foodAndMilkConsumption;
    }

    public static long getRevision() {
        return revision;
    }

    /**
     * Builds the local and server triples and merges them with features.merge. With fire on and
     * health off, a server health lower than the local one is ignored (local 20, server 14 keeps
     * 20). Only the slots whose flag is off are written to the player; HungerTracker then receives
     * the whole accepted triple.
     */
    public static void acceptHealthPacket(class_2749 packet) {
        requireClientThread("acceptAuthoritativeHealthPacket");
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;

        SurvivalUpdateMask.SurvivalState local = new SurvivalUpdateMask.SurvivalState(
                player.method_6032(),
                player.method_7344().method_7586(),
                player.method_7344().method_7589());
        SurvivalUpdateMask.SurvivalState server = new SurvivalUpdateMask.SurvivalState(
                packet.method_11833(), packet.method_11831(), packet.method_11834());
        SurvivalUpdateMask.SurvivalState accepted = features.merge(local, server);
        if (fireAndLavaDamage && !features.health() && server.health() < local.health()) {
            accepted = new SurvivalUpdateMask.SurvivalState(local.health(), accepted.foodLevel(),
                    accepted.saturation());
        }
        if (!features.health()) player.method_3138(accepted.health());
        if (!features.hunger()) player.method_7344().method_7580(accepted.foodLevel());
        if (!features.saturation()) player.method_7344().method_7581(accepted.saturation());
        HungerTracker.applyAuthoritativeState(accepted, features);
    }

    public static void setNaturalRegenerationEnabled(boolean enabled) {
        requireClientThread("setNaturalRegenerationEnabled");
        naturalRegenerationEnabled = enabled;
    }

    /**
     * True only while a session is ACTIVE and the shadow is READY.
     */
    public static boolean isReadyForSurvivalState() {
        return enabled && deathState == DeathState.ACTIVE
                && HungerTracker.getState() == HungerTracker.ShadowState.READY;
    }

    /**
     * Does nothing when disabled. Otherwise it locks presentation with the value pinned to zero,
     * drops pending reports and extinguishes the player if fire is handled.
     */
    public static void onLocalDeath() {
        requireClientThread("onLocalDeath");
        if (!enabled) return;
        deathState = DeathState.LOCALLY_DEAD;
        SurvivalReporter.reset();
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && fireAndLavaDamage) extinguishPlayer(player);
    }

    /**
     * Same as onLocalDeath, but LOCALLY_SPECTATING locks presentation without pinning the value to
     * zero.
     */
    public static void onLocalSpectatorDeath() {
        requireClientThread("onLocalSpectatorDeath");
        if (!enabled) return;
        deathState = DeathState.LOCALLY_SPECTATING;
        SurvivalReporter.reset();
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && fireAndLavaDamage) extinguishPlayer(player);
    }

    /**
     * Switches from any state except INACTIVE, so a confirmation that arrives after a reset does
     * not lock anything.
     */
    public static void onServerDeathConfirmed() {
        requireClientThread("onServerDeathConfirmed");
        if (deathState != DeathState.INACTIVE) deathState = DeathState.SERVER_DEAD_CONFIRMED;
    }

    public static void onServerSpectatorDeathConfirmed() {
        requireClientThread("onServerSpectatorDeathConfirmed");
        if (deathState != DeathState.INACTIVE) {
            deathState = DeathState.SERVER_SPECTATOR_CONFIRMED;
        }
    }

    /**
     * Unlocks without touching movementTracker; a new reporter session starts only when enabled.
     */
    public static void onDeathRejected() {
        requireClientThread("onDeathRejected");
        if (enabled) {
            deathState = DeathState.ACTIVE;
            SurvivalReporter.startSession();
        } else {
            deathState = DeathState.INACTIVE;
        }
    }

    /**
     * The shadow is resynced even when disabled. When enabled and a player exists, the session
     * restarts here instead of on a later tick, and tick then keeps this tracker because the UUID
     * matches.
     */
    public static void resumeAfterSpectatorExit() {
        requireClientThread("resumeAfterSpectatorExit");
        resetState();
        HungerTracker.resyncShadow();
        if (!enabled) return;
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            movementTracker = MovementTracker.create(player);
            deathState = DeathState.ACTIVE;
            SurvivalReporter.startSession();
        }
    }

    public static void resetForRespawn() {
        requireClientThread("resetForRespawn");
        clearSurvivalState();
    }

    /**
     * Off the client thread the call is dropped with a single warning rather than throwing.
     * Exhaustion counts only while ACTIVE, with method_5805 true and field_7480 false.
     */
    public static void captureActionExhaustion(class_746 player, float exhaustion) {
        if (!runsOnClientThread("captureActionExhaustion")) return;
        if (deathState == DeathState.ACTIVE && player.method_5805()
                && !player.method_31549().field_7480) {
            HungerTracker.addExhaustion(exhaustion);
            SurvivalReporter.reportReason(SurvivalStateReport.ReportReason.ACTION_EXHAUSTION);
        }
    }

    /**
     * Same gate as captureActionExhaustion, but records a jump event instead of an amount.
     */
    public static void captureJumpExhaustion(class_746 player) {
        if (!runsOnClientThread("captureJumpExhaustion")) return;
        if (deathState == DeathState.ACTIVE && player.method_5805()
                && !player.method_31549().field_7480) {
            HungerTracker.recordJump();
            SurvivalReporter.reportReason(SurvivalStateReport.ReportReason.ACTION_EXHAUSTION);
        }
    }

    /**
     * Ignored unless health or fire is handled; ids must rise strictly, so duplicate or
     * out-of-order events are dropped. The id is stored before the lock and environmental checks,
     * so an event skipped there can't be applied later.
     */
    public static void acceptDetailedHealthChange(DetailedDamagePacket payload) {
        requireClientThread("acceptDetailedHealthChange");
        if ((!features.health() && !fireAndLavaDamage)
                || payload.getEventId() <= lastDetailedHealthSequence) return;

        lastDetailedHealthSequence = payload.getEventId();
        if (deathState.isDeathPresentationLocked()) return;
        if (fireAndLavaDamage && payload.isEnvironmentalDamage()) return;

        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !player.method_5805()) return;
        // Only events that lower health or absorption go on; for example, health +2 with
        // absorption 0 is ignored.
        if (payload.getHealthChange() >= 0.0f && payload.getAbsorptionChange() >= 0.0f) return;

    if (!player.method_31549().field_7480) HungerTracker.addExhaustion(payload.getFoodExhaustion());
        // DamageResult.calculate spreads the changes over the current health and absorption; the
        // results go to the player and are mirrored into HungerTracker.
        DamageResult deltas = DamageResult.calculate(
                player.method_6032(),
                player.method_6067(),
                payload.getHealthChange(),
                payload.getAbsorptionChange());
        player.method_6073(deltas.getRemainingAbsorption());
        player.method_6033(deltas.getRemainingHealth());
        HungerTracker.syncHealth(deltas.getRemainingHealth(), deltas.getRemainingAbsorption());

        // A value at or below zero predicts a shadow death of the payload's type; otherwise the
        // server's fire and cooldown ticks are taken.
        if (player.method_6032() <= 0.0f) {
            ShadowDeathHandler.predictShadowDeathOfType(payload.getDamageType());
        } else {
            HungerTracker.acceptExternalFire(payload.getRemainingFireTicks(), payload.getDamageCooldownTicks());
        }
    }

    /**
     * After this reset, an id of 0 is accepted again.
     */
    public static void resetDetailedHealthEvents() {
        requireClientThread("resetDetailedHealthEvents");
        lastDetailedHealthSequence = -1L;
    }

    public static void reset() {
        requireClientThread("reset");
        clearSurvivalState();
    }

    /**
     * Floors both corners of the box from method_1011(1.0e-7d) and scans every cell in the
     * inclusive range, keeping the highest value: 2.0 for field_22089, 1.0 for the field_21952
     * tag. A box from x 0.7 to 1.3 covers cells 0 and 1.
     */
    static float computeContactDamage(class_746 player) {
        class_238 box = player.method_5829().method_1011(1.0e-7d);
        int minX = (int) Math.floor(box.field_1323);
        int minY = (int) Math.floor(box.field_1322);
        int minZ = (int) Math.floor(box.field_1321);
        int maxX = (int) Math.floor(box.field_1320);
        int maxY = (int) Math.floor(box.field_1325);
        int maxZ = (int) Math.floor(box.field_1324);

        float damage = 0.0f;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    class_2680 state = player.method_73183().method_8320(new class_2338(x, y, z));
                    if (state.method_27852(class_2246.field_22089)) {
                        damage = Math.max(damage, 2.0f);
                    } else if (state.method_26164(class_3481.field_21952)) {
                        damage = Math.max(damage, 1.0f);
                    }
                }
            }
        }
        return damage;
    }


    /**
     * Returns true on the client thread; one shared flag limits the warning to once across all
     * operations.
     */
    private static boolean runsOnClientThread(String operation) {
        if (class_310.method_1551().method_18854()) return true;
        if (!warnedOffThread) {
            warnedOffThread = true;
            LOGGER.warn("{} called on {} instead of the client thread (another mod driving the local player); skipped",
                    operation, Thread.currentThread().getName());
        }
        return false;
    }

    private static void requireClientThread(String operation) {
        if (class_310.method_1551().method_18854()) return;
        throw new IllegalStateException(operation + " must run on the Minecraft client thread");
    }

    /**
     * No connection means not ready; when field_61723 exists its method_72902 decides; otherwise
     * it is ready unless the screen is a class_3928.
     */
    private static boolean isWorldReady(class_310 mc) {
        if (mc.method_1562() == null) return false;
        class_11653 tracker = mc.method_1562().field_61723;
        if (tracker != null) return tracker.method_72902();
        return !(MinecraftHelper.getScreenOf(mc) instanceof class_3928);
    }

    /**
     * The extinguish runs before resetState because it needs deathState before it goes back to
     * INACTIVE; features, enabled and revision are kept.
     */
    private static void clearSurvivalState() {
        class_746 player = class_310.method_1551().field_1724;
        if (player != null && deathState != DeathState.INACTIVE && fireAndLavaDamage) {
            extinguishPlayer(player);
        }
        resetState();
    }

    private static void resetState() {
        movementTracker = null;
        deathState = DeathState.INACTIVE;
        SurvivalReporter.reset();
    }

    /**
     * Clears the shadow fire first, then calls method_5646 and method_33572(false) on the player.
     */
    static void extinguishPlayer(class_746 player) {
        HungerTracker.clearFireState();
        player.method_5646();
        player.method_33572(false);
    }

    /**
     * Tracks one player by UUID and last position; each updateMovement passes on the delta since
     * the previous call.
     */
    static final class MovementTracker {
        private final UUID playerId;
        private double lastX;
        private double lastY;
        private double lastZ;

        private MovementTracker(class_746 player) {
            this.playerId = player.method_5667();
            this.lastX = player.method_23317();
            this.lastY = player.method_23318();
            this.lastZ = player.method_23321();
        }

        static MovementTracker create(class_746 player) {
            return new MovementTracker(player);
        }

        boolean isSamePlayer(class_746 player) {
            return playerId.equals(player.method_5667());
        }

        /**
         * Last (0, 64, 0) and now (1, 64, 2) send the delta (1, 0, 2) and store the new position.
         */
        void updateMovement(class_746 player) {
            double dx = player.method_23317() - lastX;
            double dy = player.method_23318() - lastY;
            double dz = player.method_23321() - lastZ;
            lastX = player.method_23317();
            lastY = player.method_23318();
            lastZ = player.method_23321();
            HungerTracker.recordMovement(dx, dy, dz);
            SurvivalReporter.reportReason(SurvivalStateReport.ReportReason.MOVEMENT_EXHAUSTION);
        }

        /**
         * Advances the fire timer, then applies lava 4.0, contact damage and a 1.0 burn in that
         * order, reporting each only when hurtShadow returns true. It stops and extinguishes as
         * soon as method_5805 is false.
         */
        void updateFireState(class_746 player) {
            boolean inLava = player.method_5771();
            float contactDamage = computeContactDamage(player);
            boolean waterInsulated = player.method_5721();
            HungerTracker.FireTickResult fire = HungerTracker.tickFireState(
                    inLava, contactDamage > 0.0f, waterInsulated);
            if (inLava) {
                if (HungerTracker.hurtShadow(DamageCause.LAVA, 4.0f)) {
                    SurvivalReporter.reportDamageDetailed(SurvivalStateReport.DamageKind.LAVA, 4.0f,
                            inLava, contactDamage > 0.0f, waterInsulated, fire.getFireTicks());
                }
                if (!player.method_5805()) {
                    extinguishPlayer(player);
                    return;
                }
            }
            if (contactDamage > 0.0f) {
                if (HungerTracker.hurtShadow(DamageCause.IN_FIRE, contactDamage)) {
                    SurvivalReporter.reportDamageDetailed(SurvivalStateReport.DamageKind.IN_FIRE,
                            contactDamage, inLava, true, waterInsulated, fire.getFireTicks());
                }
                if (!player.method_5805()) {
                    extinguishPlayer(player);
                    return;
                }
            }
            if (fire.isDamageDue()) {
                if (HungerTracker.hurtShadow(DamageCause.ON_FIRE, 1.0f)) {
                    SurvivalReporter.reportDamageDetailed(SurvivalStateReport.DamageKind.ON_FIRE, 1.0f,
                            inLava, contactDamage > 0.0f, waterInsulated, fire.getFireTicks());
                }
                if (!player.method_5805()) {
                    extinguishPlayer(player);
                    return;
                }
            }

            // Contact fire is shown only when there is contact damage, method_5721 is false and
            // method_5753 is false; remaining fire ticks also turn the flag on.
            boolean visibleContactFire = contactDamage > 0.0f && !waterInsulated
                    && !player.method_5753();
            player.method_20803(fire.getFireTicks());
            player.method_33572(fire.getFireTicks() > 0 || visibleContactFire);
        }
    }

    /**
     * ACTIVE is normal play; LOCALLY_* states are predicted and SERVER_* states confirmed.
     */
    enum DeathState {
        INACTIVE,
        ACTIVE,
        LOCALLY_DEAD,
        SERVER_DEAD_CONFIRMED,
        LOCALLY_SPECTATING,
        SERVER_SPECTATOR_CONFIRMED;

        /**
         * True for every state except INACTIVE and ACTIVE.
         */
        boolean isDeathPresentationLocked() {
            return this == LOCALLY_DEAD
                    || this == SERVER_DEAD_CONFIRMED
                    || this == LOCALLY_SPECTATING
                    || this == SERVER_SPECTATOR_CONFIRMED;
        }

        boolean isHealthLockedAtZero() {
            return this == LOCALLY_DEAD || this == SERVER_DEAD_CONFIRMED;
        }
    }
}
