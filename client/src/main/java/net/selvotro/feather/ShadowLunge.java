/*
 * Runs a lunge on the session's server player as a shadow and copies the outcome back to the local
 * player. apply goes through FeatureStateCache.execute with false as its fallback result.
 * applyLunge returns false before changing any player if there is no ready session, the feature is
 * disabled, or lungeLevel is not positive. Otherwise it copies local state into the shadow, runs
 * shadow.method_75125 under the LUNGE operation type and copies results back. It then compares
 * snapshots taken before and after to record a NO_OP or APPLIED report.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_3222;
import net.minecraft.class_746;

public final class ShadowLunge {

    private ShadowLunge() {
    }

    public static boolean apply() {
        return FeatureStateCache.execute(ProtocolFeature.SPEAR_LUNGE,
                "ClientShadowLunge." + "apply",
                false,
                ShadowLunge::applyLunge);
    }

    private static boolean applyLunge() {
        OperationRecorder.checkClientThread("ClientShadowLunge." + "apply");
        ShadowPlayerContext session = HungerTracker.getReadyRuntime();
        if (session == null)
            return false;
        if (!FeatureRegistry.isEnabled(ProtocolFeature.SPEAR_LUNGE))
            return false;

        session.requireCapability(ModPermission.VANILLA_LUNGE, "LivingEntity.lungeForwardMaybe");
        class_746 local = session.getLocalPlayer();
        class_1799 weapon = local.method_59958();

        // lungeLevel is read for the item in weapon; zero or less ends here with nothing copied.
        int lungeLevel = class_1890.method_8225(local.method_56673().method_66874(class_1893.field_63420), weapon);
        if (lungeLevel <= 0)
            return false;

        class_3222 shadow = session.getServerPlayer();
        OperationRecorder.Snapshot before = OperationRecorder.Snapshot.capture(local, weapon);
        HungerTracker.copyLocalToShadow(local, shadow);
        // field_6017 makes a round trip: it is set on the shadow from local before the call and
        // copied back after it.
        shadow.field_6017 = local.field_6017;

        OperationContext.runWithType(ShadowOperationReport.OperationType.LUNGE, () -> {
            shadow.method_75125();
            return null;
        });

        // These copies happen before the comparison, so local keeps the shadow's values even when
        // the result is false.
        local.method_18799(shadow.method_18798());
        local.field_6017 = shadow.field_6017;

        // The item is read again rather than reusing weapon, so a change to it shows up in the
        // after snapshot.
        OperationRecorder.Snapshot after = OperationRecorder.Snapshot.capture(local, local.method_59958());
        // Identical snapshots count as no effect: the player's state is logged, a NO_OP report is
        // recorded and false is returned.
        if (!before.differsFrom(after)) {
            DebugLog.log("SHADOW_COMBAT", "LUNGE_SKIPPED", "reason=NO_VANILLA_STATE_CHANGE"
                    + ", level=" + lungeLevel
                    + ", passenger=" + local.method_5765()
                    + ", fallFlying=" + local.method_6128()
                    + ", inWater=" + local.method_5799());
            OperationRecorder.recordWithEvidence(ProtocolFeature.SPEAR_LUNGE,
                    CalculationReports.ChangeKind.SPEAR_LUNGE,
                    "combat/spear_lunge",
                    CalculationReports.ReportOutcome.NO_OP,
                    null,
                    before,
                    after,
                    evidence -> addLungeEvidence(evidence, local, lungeLevel));
            return false;
        }

        OperationRecorder.recordOperation(ShadowOperationReport.OperationType.LUNGE, 0L, -1, before, after);
        OperationRecorder.recordWithEvidence(ProtocolFeature.SPEAR_LUNGE,
                CalculationReports.ChangeKind.SPEAR_LUNGE,
                "combat/spear_lunge",
                CalculationReports.ReportOutcome.APPLIED,
                null,
                before,
                after,
                evidence -> addLungeEvidence(evidence, local, lungeLevel));
        DebugLog.log("SHADOW_COMBAT", "LUNGE_APPLIED",
                "level=" + lungeLevel
                        + ", velocity=" + before.getVelocity() + "->" + after.getVelocity());
        return true;
    }

    /**
     * Shared by both outcomes, so NO_OP and APPLIED reports carry the same lunge fields.
     */
    private static void addLungeEvidence(
            EvidenceReporter.FieldBuilder evidence,
            class_746 player,
            int lungeLevel) {
        evidence.putLong("lunge/enchantment_level", lungeLevel)
                .putVec("lunge/look_direction", player.method_5720())
                .putBoolean("lunge/in_water", player.method_5799())
                .putBoolean("lunge/fall_flying", player.method_6128())
                .putBoolean("lunge/passenger", player.method_5765());
    }
}
