/*
 * Reports changes in the local player's vitals to the server and to an evidence log. The vitals
 * are health, absorption, food, saturation, exhaustion, food timer and damage cooldown. All state
 * is static and shared: a session id, a legacy-packet sequence, one sequence per field channel, a
 * correlation counter and the last reported snapshot. startSession must run before anything is
 * sent, because isActive needs a session id, and reset clears that id again. Every public report
 * method funnels into reportInternal. It diffs a fresh snapshot against the stored one, may send
 * field packets, a legacy state packet and an evidence record, then stores the new snapshot.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;

import net.selvotro.feather.SurvivalFieldReportPacket.SurvivalFieldChannel;
import net.selvotro.feather.SurvivalFieldReportPacket.SurvivalFieldReason;
import net.selvotro.feather.SurvivalStateReport.ConsumptionContext;
import net.selvotro.feather.SurvivalStateReport.DamageKind;
import net.selvotro.feather.SurvivalStateReport.ReportReason;

public final class SurvivalReporter {
    /**
     * Null means no session, and while it is null isActive is false and updateLastState does
     * nothing.
     */
    private static UUID sessionId;
    /**
     * Numbers legacy state packets only; it advances only when such a packet is actually sent.
     */
    private static long sequence;
    /**
     * One counter per field channel, indexed by ordinal, so each channel numbers its packets from
     * 0 on its own.
     */
    private static final long[] channelSequences =
        new long[SurvivalFieldChannel.values().length];
    /**
     * Shared by all field packets emitted from one reportInternal call, so they carry the same id.
     */
    private static long correlationCounter;
    /**
     * Baseline for the next diff; when it is null, the next report becomes INITIAL_STATE with
     * every mask bit set.
     */
    private static VitalsSnapshot lastState;

    private SurvivalReporter() {}

    public static void startSession() {
        sessionId = UUID.randomUUID();
        sequence = 0L;
        Arrays.fill(channelSequences, 0L);
        correlationCounter = 0L;
        // An empty capture leaves the baseline null, so the first report becomes INITIAL_STATE.
        lastState = HungerTracker.captureVitals()
            .map(VitalsSnapshot::fromPlayer)
            .orElse(null);
        DebugLog.log("SURVIVAL", "REPORT_SESSION_START", "session=" + sessionId);
    }

    public static void refreshSession() {
        // A new id and legacy sequence are issued only if a session exists. Channel sequences, the
        // correlation counter and the baseline are reset either way, so refreshing without a
        // session does not start one.
        if (sessionId != null) {
            sessionId = UUID.randomUUID();
            sequence = 0L;
        }
        Arrays.fill(channelSequences, 0L);
        correlationCounter = 0L;
        lastState = HungerTracker.captureVitals()
            .map(VitalsSnapshot::fromPlayer)
            .orElse(null);
    }

    public static void reset() {
        if (sessionId != null) {
            DebugLog.log("SURVIVAL", "REPORT_SESSION_RESET", "session=" + sessionId);
        }
        sessionId = null;
        sequence = 0L;
        Arrays.fill(channelSequences, 0L);
        correlationCounter = 0L;
        lastState = null;
    }

    public static boolean isActive() {
        // Needs a session and permission to send at least one of the two packet types;
        // reportInternal still checks each type separately.
        return sessionId != null
            && (ClientPacketSender.canSend(SurvivalFieldReportPacket.TYPE)
            || ClientPacketSender.canSend(SurvivalStateReport.TYPE));
    }

    public static void reportReason(ReportReason reason) {
        reportInternal(reason, null, null, null);
    }

    public static void reportDamage(DamageKind kind) {
        // Basic damage report: zero raw damage, no lava, fire or extinguish flags, and no
        // remaining fire ticks.
        reportDamageDetailed(kind, 0.0F, false, false, false, 0);
    }

    public static void reportDamageDetailed(DamageKind kind, float rawDamage, boolean inLava,
                                            boolean inFire, boolean wasExtinguished,
                                            int fireTicksAfter) {
        // A kind is required because reportInternal uses a non-null kind to apply the health or
        // absorption check.
        if (kind == null) {
            throw new IllegalArgumentException("damageKind is required");
        }
        // Negative fire ticks are clamped to 0, while a NaN, infinite or negative rawDamage makes
        // DamageEvidence throw.
        reportInternal(ReportReason.DAMAGE, null, kind,
            new DamageEvidence(rawDamage, inLava, inFire, wasExtinguished, Math.max(0, fireTicksAfter)));
    }

    public static void reportConsumption(ConsumptionContext consumption) {
        reportInternal(ReportReason.CONSUMPTION, consumption, null, null);
    }

    /**
     * Moves the baseline without reporting, so the next diff ignores changes made up to now.
     * Unlike startSession, an empty capture keeps the old baseline.
     */
    public static void updateLastState() {
        if (sessionId == null) {
            return;
        }
        lastState = HungerTracker.captureVitals()
            .map(VitalsSnapshot::fromPlayer)
            .orElse(lastState);
    }

    private static void reportInternal(
        ReportReason reason, ConsumptionContext consumption, DamageKind damageKind,
        DamageEvidence damageEvidence
    ) {
        if (!isActive()) {
            return;
        }
        VitalsSnapshot current = HungerTracker.captureVitals()
            .map(VitalsSnapshot::fromPlayer)
            .orElse(null);
        // A missing player, or health at or below 0, drops the report and leaves the baseline
        // untouched.
        if (current == null || current.getHealth() <= 0F) {
            return;
        }
        // With no baseline, the field diff compares current with itself, so no field packets go
        // out on the initial report even though mask is 0x7F.
        VitalsSnapshot previous = lastState == null ? current : lastState;
        // Passing true for a consumption forces the timer bits to be compared, and a consumption
        // continues past the next check even when mask is 0.
        int mask = current.diffMask(lastState, consumption != null);
        // No change and no consumption: nothing is sent and the baseline stays as it is.
        if (mask == 0 && consumption == null) {
            return;
        }
        // A damage report with neither the health nor the absorption bit is logged and dropped. lastState still
        // advances, so the next diff starts from here.
        if (damageKind != null && (mask & (SurvivalStateReport.HEALTH_BIT | SurvivalStateReport.ABSORPTION_BIT)) == 0) {
            DebugLog.log("SURVIVAL", "FIRE_DAMAGE_REPORT_SKIPPED",
                "damageKind=" + damageKind + ", reason=no health or absorption loss");
            lastState = current;
            return;
        }
        // A consumption takes priority, then a missing baseline; only when neither applies does
        // resolveReason refine the caller's reason.
        ReportReason finalReason = consumption != null ? ReportReason.CONSUMPTION
            : lastState == null ? ReportReason.INITIAL_STATE
            : resolveReason(reason, current, lastState);
        // Post-increment, so the first report of a session gets correlation id 0.
        long correlationId = correlationCounter++;
        HungerTracker.pushShadowFood();

        boolean fieldReportSupported = ClientPacketSender.canSend(SurvivalFieldReportPacket.TYPE);
        if (fieldReportSupported) {
            emitFieldChanges(previous, current, finalReason, correlationId);
        }
        // When field packets are supported, the legacy packet keeps bits 0x73 (health, absorption,
        // exhaustion, food timer and damage cooldown, in writeState's layout) and only for damage
        // reports. Otherwise it gets the full mask. For example, a non-damage report with field
        // support gets legacy mask 0.
        int legacyMask = fieldReportSupported
            ? (damageKind == null ? 0 : mask & 0x73)
            : mask;
        // The legacy packet is skipped when its mask is empty, unless it carries a consumption.
        boolean legacyReportSupported =
            ClientPacketSender.canSend(SurvivalStateReport.TYPE)
                && (legacyMask != 0 || consumption != null);
        // A value of -1 in the log means no legacy packet used a sequence number.
        long packetSequence = legacyReportSupported ? sequence++ : -1L;
        String consumptionContext = consumption == null ? ""
            : ", consumptionItem=" + consumption.itemId()
            + ", consumptionSlot=" + consumption.slot()
            + ", consumptionHand=" + consumption.hand()
            + ", observedCount=" + consumption.observedStackCount()
            + ", resultingItem=" + consumption.resultingItemId()
            + ", resultingCount=" + consumption.resultingStackCount()
            + ", removedEffects=" + consumption.removedEffects();

        String damageContext = damageKind == null
            ? ""
            : ", damageKind=" + damageKind;
        DebugLog.log("SURVIVAL", "SURVIVAL_REPORT_SENT",
            "session=" + sessionId + ", sequence=" + packetSequence + ", reason=" + finalReason
                + ", mask=0x" + Integer.toHexString(mask)
                + ", health=" + current.getHealth()
                + ", absorption=" + current.getAbsorption()
                + ", food=" + current.getFood()
                + ", saturation=" + current.getSaturation()
                + ", exhaustion=" + current.getExhaustion()
                + ", foodTimer=" + current.getFoodTimer()
                + ", damageCooldown=" + current.getDamageCooldown()
                + consumptionContext
                + damageContext);
        if (legacyReportSupported) {
            ClientPacketSender.send(SurvivalStateReport.create(
                sessionId, packetSequence, finalReason, legacyMask,
                current.getHealth(), current.getAbsorption(), current.getFood(),
                current.getSaturation(), current.getExhaustion(), current.getFoodTimer(),
                current.getDamageCooldown(), consumption, damageKind));
        }
        // Evidence gets lastState rather than previous, so on the initial report before is null
        // and before_present is recorded as false.
        sendEvidence(finalReason, mask, lastState, current, consumption,
            damageKind, damageEvidence);
        // Storing current makes the next diff relative to what was just reported.
        lastState = current;
    }

    private static void emitFieldChanges(
        VitalsSnapshot previous, VitalsSnapshot current, ReportReason reason,
        long correlationId
    ) {
        SurvivalFieldReason fieldReason = toFieldReason(reason);
        // Uses the world's tick value clamped to at least 0, or 0 when there is no world.
        long tick = class_310.method_1551().field_1687 == null
            ? 0L
            : Math.max(0L, class_310.method_1551().field_1687.method_75260());
        // Health is sent only when it rises; a loss never produces a POSITIVE_HEALTH packet here.
        if (ClientSurvivalBridge.isHealthSyncEnabled()
            && current.getHealth() > previous.getHealth()) {
            emitChange(SurvivalFieldChannel.POSITIVE_HEALTH, correlationId, fieldReason,
                tick, previous.getHealth(), current.getHealth());
        }
        // Food level changes go out on the HUNGER channel, gated by isSaturationSyncEnabled.
        if (ClientSurvivalBridge.isSaturationSyncEnabled()
            && current.getFood() != previous.getFood()) {
            emitChange(SurvivalFieldChannel.HUNGER, correlationId, fieldReason,
                tick, previous.getFood(), current.getFood());
        }
        // Saturation is compared by bit pattern, so 0.0 versus -0.0 counts as a change while two
        // NaNs do not. This channel is gated by isExhaustionSyncEnabled.
        if (ClientSurvivalBridge.isExhaustionSyncEnabled()
            && Float.floatToIntBits(current.getSaturation())
            != Float.floatToIntBits(previous.getSaturation())) {
            emitChange(SurvivalFieldChannel.SATURATION, correlationId, fieldReason,
                tick, previous.getSaturation(), current.getSaturation());
        }
    }

    private static void emitChange(
        SurvivalFieldChannel channel, long correlationId, SurvivalFieldReason reason,
        long tick, float before, float after
    ) {
        // Takes the channel's current number, then advances it; the third HUNGER packet of a
        // session carries 2.
        long packetSequence = channelSequences[channel.ordinal()]++;
        ClientPacketSender.send(new SurvivalFieldReportPacket(
            FeatureRegistry.getRevision(), channel, packetSequence, correlationId,
            reason, tick, before, after));
    }

    private static SurvivalFieldReason toFieldReason(ReportReason reason) {
        // toEvidenceAction lists all nine reasons, so default here covers INITIAL_STATE, DAMAGE,
        // HEALING and OTHER_LOCAL_CHANGE.
        return switch (reason) {
            case NATURAL_REGENERATION -> SurvivalFieldReason.NATURAL_REGENERATION;
            case REGENERATION_EFFECT -> SurvivalFieldReason.REGENERATION_EFFECT;
            case CONSUMPTION -> SurvivalFieldReason.FOOD_CONSUMPTION;
            case MOVEMENT_EXHAUSTION -> SurvivalFieldReason.MOVEMENT_EXHAUSTION;
            case ACTION_EXHAUSTION -> SurvivalFieldReason.ACTION_EXHAUSTION;
            default -> SurvivalFieldReason.OTHER_LOCAL_CHANGE;
        };
    }

    private static void sendEvidence(
        ReportReason reason, int changeMask, VitalsSnapshot before,
        VitalsSnapshot after, ConsumptionContext consumption, DamageKind damageKind,
        DamageEvidence damageEvidence
    ) {
        // A damage kind takes precedence over a consumption, and only when both are absent does
        // the reason choose the action.
        ProtocolFeature feature = damageKind != null ? ProtocolFeature.FIRE_AND_LAVA_DAMAGE
            : consumption != null ? ProtocolFeature.FOOD_AND_MILK_CONSUMPTION : ProtocolFeature.SURVIVAL;
        CalculationReports.ChangeKind action = damageKind != null ? CalculationReports.ChangeKind.FIRE_AND_LAVA_DAMAGE
            : consumption != null ? CalculationReports.ChangeKind.FOOD_AND_MILK_CONSUMPTION : toEvidenceAction(reason);
        EvidenceReporter.report(feature, action,
            evidenceName(reason, damageKind), CalculationReports.ReportOutcome.APPLIED, null, fields -> {
                // The callback fills the fields. The before and after states write only the fields
                // whose bits are set in changeMask.
                fields.putLong("survival/change_mask", changeMask)
                    .putBoolean("survival/before_present", before != null);
                if (before != null) {
                    writeState(fields, "survival/before", before, changeMask);
                }
                writeState(fields, "survival/after", after, changeMask);
                ShadowPlayerContext ready = HungerTracker.getReadyRuntime();
                // Remaining fire ticks come from the ready runtime's server player, clamped to 0.
                // They are written whenever the final reason is DAMAGE, which resolveReason can
                // also produce without a damage kind.
                if (ready != null && reason == ReportReason.DAMAGE) {
                    fields.putLong("survival/remaining_fire_ticks",
                        Math.max(0, ready.getServerPlayer().method_20802()));
                }
                if (damageKind != null) {
                    // The identifier is built from the damage kind's enum name in lower case.
                    fields.putId("survival/damage_kind",
                        class_2960.method_60656(damageKind.name().toLowerCase(Locale.ROOT)));
                }
                // Present only for damage reports; the basic reportDamage path records raw damage
                // 0 with all flags false.
                if (damageEvidence != null) {
                    fields.putDouble("survival/raw_damage", damageEvidence.getRawDamage())
                        .putBoolean("survival/in_lava", damageEvidence.isInLava())
                        .putBoolean("survival/in_fire", damageEvidence.isInFire())
                        .putBoolean("survival/extinguished", damageEvidence.isExtinguished())
                        .putLong("survival/fire_ticks_after", damageEvidence.getRemainingFireTicks());
                }
                if (consumption != null) {
                    fields.putId("consumption/item", consumption.itemId())
                        .putLong("consumption/inventory_slot", consumption.slot())
                        .putLong("consumption/hand", consumption.hand().ordinal())
                        .putLong("consumption/count_before", consumption.observedStackCount())
                        .putId("consumption/result_item", consumption.resultingItemId())
                        .putLong("consumption/count_after", consumption.resultingStackCount())
                        .putLong("consumption/removed_effect_count",
                            consumption.removedEffects().size());
                }
            });
    }

    private static void writeState(
        EvidenceReporter.FieldBuilder fields, String prefix, VitalsSnapshot state,
        int changeMask
    ) {
        // Same bit layout as diffMask: 0x01 health, 0x02 absorption, 0x04 food, 0x08 saturation,
        // 0x10 exhaustion, 0x20 food timer, 0x40 damage cooldown. The initial mask 0x7F writes all
        // seven.
        if ((changeMask & 0x01) != 0) {
            fields.putDouble(prefix + "/health", state.getHealth());
        }
        if ((changeMask & 0x02) != 0) {
            fields.putDouble(prefix + "/absorption", state.getAbsorption());
        }
        if ((changeMask & 0x04) != 0) {
            fields.putLong(prefix + "/food", state.getFood());
        }
        if ((changeMask & 0x08) != 0) {
            fields.putDouble(prefix + "/saturation", state.getSaturation());
        }
        if ((changeMask & 0x10) != 0) {
            fields.putDouble(prefix + "/exhaustion", state.getExhaustion());
        }
        if ((changeMask & 0x20) != 0) {
            fields.putLong(prefix + "/food_tick_timer", state.getFoodTimer());
        }
        if ((changeMask & 0x40) != 0) {
            fields.putLong(prefix + "/damage_cooldown", state.getDamageCooldown());
        }
    }

    private static CalculationReports.ChangeKind toEvidenceAction(ReportReason reason) {
        // Exhaustive switch with no default, so adding a reason constant requires a case here for
        // this to compile.
        return switch (reason) {
            case NATURAL_REGENERATION -> CalculationReports.ChangeKind.SURVIVAL_NATURAL_REGENERATION;
            case REGENERATION_EFFECT -> CalculationReports.ChangeKind.SURVIVAL_REGENERATION_EFFECT;
            case CONSUMPTION -> CalculationReports.ChangeKind.SURVIVAL_CONSUMPTION;
            case MOVEMENT_EXHAUSTION -> CalculationReports.ChangeKind.SURVIVAL_MOVEMENT_EXHAUSTION;
            case ACTION_EXHAUSTION -> CalculationReports.ChangeKind.SURVIVAL_ACTION_EXHAUSTION;
            case INITIAL_STATE -> CalculationReports.ChangeKind.SURVIVAL_INITIAL;
            case DAMAGE -> CalculationReports.ChangeKind.SURVIVAL_DAMAGE;
            case HEALING -> CalculationReports.ChangeKind.SURVIVAL_HEALING;
            case OTHER_LOCAL_CHANGE -> CalculationReports.ChangeKind.SURVIVAL_OTHER_CHANGE;
        };
    }

    /**
     * NATURAL_REGENERATION gives "survival/natural_regeneration", and a DAMAGE without a damage
     * kind falls through to "survival/damage".
     */
    private static String evidenceName(ReportReason reason, DamageKind damageKind) {
        if (reason == ReportReason.DAMAGE && damageKind != null) {
            return "damage/fire_and_lava/" + damageKind.name().toLowerCase(Locale.ROOT);
        }
        if (reason == ReportReason.CONSUMPTION) {
            return "consumption/food_and_milk/native_completion";
        }
        return "survival/" + reason.name().toLowerCase(Locale.ROOT);
    }

    public static void reportLocalChange() {
        // The unspecified reason goes to resolveReason, which turns it into DAMAGE or HEALING when
        // health moved.
        reportReason(ReportReason.OTHER_LOCAL_CHANGE);
    }

    private static ReportReason resolveReason(
        ReportReason requested, VitalsSnapshot current, VitalsSnapshot previous
    ) {
        // Only OTHER_LOCAL_CHANGE is refined: health 20 to 18 yields DAMAGE, 18 to 20 yields
        // HEALING, and equal health keeps OTHER_LOCAL_CHANGE.
        if (requested != ReportReason.OTHER_LOCAL_CHANGE) {
            return requested;
        }
        if (current.getHealth() < previous.getHealth()) {
            return ReportReason.DAMAGE;
        }
        if (current.getHealth() > previous.getHealth()) {
            return ReportReason.HEALING;
        }
        return requested;
    }

    /**
     * Vitals captured at one moment; the get methods mirror the record accessors for the callers
     * above.
     */
    record VitalsSnapshot(
        float health, float absorption, int food, float saturation,
        float exhaustion, int foodTimer, int damageCooldown
    ) {
        private static VitalsSnapshot fromPlayer(HungerTracker.VitalsSnapshot player) {
            // The player's invulnerable time becomes damageCooldown, and the food tick timer
            // becomes foodTimer.
            return new VitalsSnapshot(player.getHealth(), player.getAbsorption(),
                player.getFoodLevel(), player.getSaturation(), player.getExhaustion(),
                player.getFoodTickTimer(), player.getInvulnerableTime());
        }

        int diffMask(VitalsSnapshot previous, boolean includeTimers) {
            if (previous == null) {
                // With no baseline, all seven bits count as changed.
                return 0x7F;
            }
            int mask = 0;
            // Floats are compared by bit pattern, matching the saturation check in
            // emitFieldChanges.
            if (Float.floatToIntBits(health) != Float.floatToIntBits(previous.health)) {
                mask |= 0x01;
            }
            if (Float.floatToIntBits(absorption) != Float.floatToIntBits(previous.absorption)) {
                mask |= 0x02;
            }
            if (food != previous.food) {
                mask |= 0x04;
            }
            if (Float.floatToIntBits(saturation) != Float.floatToIntBits(previous.saturation)) {
                mask |= 0x08;
            }
            if (Float.floatToIntBits(exhaustion) != Float.floatToIntBits(previous.exhaustion)) {
                mask |= 0x10;
            }
            // Timer bits count only alongside another change or when requested. If only foodTimer
            // moves from 10 to 11, the mask is 0, so plain timer ticks never trigger a report.
            if (mask != 0 || includeTimers) {
                if (foodTimer != previous.foodTimer) {
                    mask |= 0x20;
                }
                if (damageCooldown != previous.damageCooldown) {
                    mask |= 0x40;
                }
            }
            return mask;
        }

        public float getHealth() {
            return health;
        }

        public float getAbsorption() {
            return absorption;
        }

        public int getFood() {
            return food;
        }

        public float getSaturation() {
            return saturation;
        }

        public float getExhaustion() {
            return exhaustion;
        }

        public int getFoodTimer() {
            return foodTimer;
        }

        public int getDamageCooldown() {
            return damageCooldown;
        }
    }

    /**
     * Extra detail for a damage report, written to the evidence record by sendEvidence.
     */
    record DamageEvidence(
        float rawDamage, boolean inLava, boolean inFire, boolean extinguished,
        int remainingFireTicks
    ) {
        DamageEvidence {
            // Rejects NaN, infinities and negative damage; zero is allowed, which the basic
            // reportDamage path relies on.
            if (!Float.isFinite(rawDamage) || rawDamage < 0F) {
                throw new IllegalArgumentException("rawDamage must be finite and non-negative");
            }
        }

        public float getRawDamage() {
            return rawDamage;
        }

        public boolean isInLava() {
            return inLava;
        }

        public boolean isInFire() {
            return inFire;
        }

        public boolean isExtinguished() {
            return extinguished;
        }

        public int getRemainingFireTicks() {
            return remainingFireTicks;
        }
    }
}
