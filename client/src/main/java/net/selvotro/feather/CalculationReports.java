/*
 * Defines immutable report records describing one calculation applied to a player, the typed
 * evidence values a report can carry, and a listener hook for publishing reports. A
 * CalculationReport validates itself in its constructor. It requires its metadata, non-negative
 * counters, a ChangeKind that belongs to the stated ProtocolFeature, and at most MAX_FIELDS
 * evidence fields with distinct keys. Each evidence variant checks its own payload, so a
 * constructed report holds only finite numbers and non-null identifiers. REPORT_LISTENERS folds
 * the registered ReportListener callbacks into one invoker that forwards a player and a report to
 * them.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Immutable reports describing the outcome of calculations applied to a player.
 */
public final class CalculationReports {
    /**
     * Upper bound on CalculationReport.fields, enforced in its constructor: a list of 96 is
     * accepted and 97 is rejected.
     */
    public static final int MAX_FIELDS = 96;

    /**
     * Callback that receives each published report together with the player it concerns.
     */
    @FunctionalInterface
    public interface ReportListener { void onReport(class_3222 player, CalculationReport report); }

    private CalculationReports() {}

    public enum ReportSource { VANILLA_NATIVE, MCPVP_CALCULATION }
    public enum ReportOutcome { APPLIED, NO_OP, BLOCKED, FAILED }

    /**
     * Each kind is tied to exactly one ProtocolFeature through its constructor argument, and
     * several kinds can share a feature, as KNOCKBACK and PUSH do.
     */
    public enum ChangeKind {
        SURVIVAL_INITIAL(ProtocolFeature.SURVIVAL), SURVIVAL_DAMAGE(ProtocolFeature.SURVIVAL),
        SURVIVAL_HEALING(ProtocolFeature.SURVIVAL), SURVIVAL_NATURAL_REGENERATION(ProtocolFeature.SURVIVAL),
        SURVIVAL_REGENERATION_EFFECT(ProtocolFeature.SURVIVAL), SURVIVAL_MOVEMENT_EXHAUSTION(ProtocolFeature.SURVIVAL),
        SURVIVAL_ACTION_EXHAUSTION(ProtocolFeature.SURVIVAL), SURVIVAL_CONSUMPTION(ProtocolFeature.SURVIVAL),
        SURVIVAL_OTHER_CHANGE(ProtocolFeature.SURVIVAL), SURVIVAL_DEATH(ProtocolFeature.SURVIVAL),
        SPLASH_THROW(ProtocolFeature.SPLASH_POTION), SPLASH_IMPACT(ProtocolFeature.SPLASH_POTION),
        KNOCKBACK(ProtocolFeature.KNOCKBACK), PUSH(ProtocolFeature.KNOCKBACK), SPEAR_LUNGE(ProtocolFeature.SPEAR_LUNGE),
        MACE(ProtocolFeature.MACE), ENDER_PEARL_LAUNCH(ProtocolFeature.ENDER_PEARL),
        ENDER_PEARL_IMPACT(ProtocolFeature.ENDER_PEARL), BOW_LAUNCH(ProtocolFeature.BOW),
        BOW_IMPACT(ProtocolFeature.BOW), CROSSBOW_LOAD(ProtocolFeature.CROSSBOW), CROSSBOW_LAUNCH(ProtocolFeature.CROSSBOW),
        CROSSBOW_IMPACT(ProtocolFeature.CROSSBOW), WIND_CHARGE_LAUNCH(ProtocolFeature.WIND_CHARGE),
        WIND_CHARGE_IMPACT(ProtocolFeature.WIND_CHARGE),
        ELYTRA_FIREWORK_LAUNCH(ProtocolFeature.ELYTRA_FIREWORK_USE),
        ELYTRA_FIREWORK_COMPLETION(ProtocolFeature.ELYTRA_FIREWORK_USE),
        FIRE_AND_LAVA_DAMAGE(ProtocolFeature.FIRE_AND_LAVA_DAMAGE),
        FIRE_AND_LAVA_DEATH(ProtocolFeature.FIRE_AND_LAVA_DAMAGE),
        FOOD_AND_MILK_CONSUMPTION(ProtocolFeature.FOOD_AND_MILK_CONSUMPTION);

        private final ProtocolFeature feature;
        ChangeKind(ProtocolFeature feature) { this.feature = feature; }
        public ProtocolFeature feature() { return feature; }
        /**
         * Compares by identity, so a kind accepts only the single feature it was declared with.
         */
        public boolean supports(ProtocolFeature candidate) { return feature == candidate; }
    }

    /**
     * Rejects negative entity IDs and a missing UUID; an ID of 0 is allowed.
     */
    public record EntityRef(int entityId, UUID uuid) {
        public EntityRef {
            if (entityId < 0 || uuid == null) throw new IllegalArgumentException("entity ID and UUID are required");
        }
    }

    /**
     * The version must lie in 1..65535, so 0 and 65536 both throw.
     */
    public record FormulaRef(class_2960 id, int version) {
        public FormulaRef {
            if (id == null || version <= 0 || version > 65535) {
                throw new IllegalArgumentException("formula ID and positive version are required");
            }
        }
    }

    /** A typed value carried as calculation evidence. */
    public sealed interface CalculationEvidence
        permits BooleanEvidence, LongEvidence, DecimalEvidence, VectorEvidence, IdentifierEvidence, UuidEvidence {
    }
    public record BooleanEvidence(boolean value) implements CalculationEvidence { }
    public record LongEvidence(long value) implements CalculationEvidence { }
    /**
     * NaN and both infinities are rejected, so decimal evidence always holds a finite double.
     */
    public record DecimalEvidence(double value) implements CalculationEvidence {
        public DecimalEvidence {
            if (!Double.isFinite(value)) throw new IllegalArgumentException("decimal calculation evidence must be finite");
        }
    }
    /**
     * All three components must be finite; a single NaN or infinite component rejects the whole
     * vector.
     */
    public record VectorEvidence(class_243 vector) implements CalculationEvidence {
        public VectorEvidence {
            if (
                vector == null || !Double.isFinite(vector.field_1352) ||
                !Double.isFinite(vector.field_1351) || !Double.isFinite(vector.field_1350)
            ) {
                throw new IllegalArgumentException("vector calculation evidence must be finite");
            }
        }
    }
    public record IdentifierEvidence(class_2960 identifier) implements CalculationEvidence {
        public IdentifierEvidence { if (identifier == null) throw new IllegalArgumentException("identifier calculation evidence is required"); }
    }
    public record UuidEvidence(UUID uuid) implements CalculationEvidence {
        public UuidEvidence { if (uuid == null) throw new IllegalArgumentException("UUID calculation evidence is required"); }
    }
    /**
     * Pairs an evidence value with its key; the key is what CalculationReport checks for
     * uniqueness.
     */
    public record CalculationField(class_2960 key, CalculationEvidence value) {
        public CalculationField {
            if (key == null || value == null) throw new IllegalArgumentException("calculation field key and value are required");
        }
    }

    public record CalculationReport(
        UUID playerId, long previousValue, long newValue, ProtocolFeature feature, ChangeKind changeKind, FormulaRef formula,
        ReportSource source, ReportOutcome outcome, long sampleCount, long elapsedTicks,
        class_2960 identifier, EntityRef before, EntityRef after, List<CalculationField> fields
    ) {
        /**
         * Every reference component except after must be non-null, and previousValue, newValue and
         * sampleCount must be at least zero; elapsedTicks is not range-checked.
         */
        public CalculationReport {
            if (
                playerId == null || feature == null || changeKind == null ||
                formula == null || source == null || outcome == null || identifier == null || before == null
            ) throw new IllegalArgumentException("calculation report metadata is required");
            if (previousValue < 0 || newValue < 0 || sampleCount < 0) {
                throw new IllegalArgumentException("calculation report counters must be non-negative");
            }
            // The kind must belong to exactly this feature. For example, BOW_IMPACT is accepted
            // only with ProtocolFeature.BOW.
            if (!changeKind.supports(feature)) {
                throw new IllegalArgumentException(changeKind + " is not valid for " + feature);
            }
            if (fields == null || fields.size() > MAX_FIELDS) {
                throw new IllegalArgumentException("calculation report contains too many fields");
            }
            // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list
            // cannot reach the report; a null element makes it throw NullPointerException here.
            fields = List.copyOf(fields);
            // A key that is seen twice fails the add, so two fields sharing one key throw even if
            // their values differ.
            Set<class_2960> keys = new HashSet<>();
            for (CalculationField field : fields) {
                if (field == null || !keys.add(field.key())) {
                    throw new IllegalArgumentException("calculation field keys must be non-null and unique");
                }
            }
        }
    }

    /**
     * The invoker calls each registered listener in order with the same player and report; an
     * exception from one listener stops the later ones from running.
     */
    public static final Subscribable<ReportListener> REPORT_LISTENERS =
        EventFactory.create(ReportListener.class, callbacks -> (player, report) -> {
            for (ReportListener callback : callbacks) callback.onReport(player, report);
        });
}
