/*
 * Holds the client's active protocol feature set as a static revision and bitmask. install accepts
 * a newer or equal revision, filters and migrates the payload mask, and stores it. It then passes
 * the old and new masks to each dependent subsystem and sends an acknowledgement. The query
 * methods test bits of the stored mask.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

public final class FeatureRegistry {
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ClientShadowFeatures");
    private static long revision;
    private static long enabledMask;

    private FeatureRegistry() {
    }

    public static void install(FeaturePayload payload) {
        class_310 client = class_310.method_1551();
        if (!client.method_18854()) {
            throw new IllegalStateException("feature sets must be installed on the client thread");
        }
        // Only strictly older revisions are dropped: with revision 5 stored, a payload at 4 is
        // ignored and one at 5 is applied again.
        if (payload.getRevision() < revision) {
            return;
        }
        long previousMask = enabledMask;
        // If the edition check fails, every bit is refused; otherwise bits outside allMask are
        // stripped before legacy survival bits are migrated.
        long acceptedWireMask = EditionFlags.isMcpvpEdition() ? payload.getMask() & ProtocolFeature.allMask() : 0L;
        long acceptedMask = ProtocolFeature.migrateLegacySurvivalMask(acceptedWireMask);
        // Both fields are stored before any hook runs, so hooks that call isEnabled already see
        // the new mask.
        revision = payload.getRevision();
        enabledMask = acceptedMask;
        logger.info("Installed feature revision {}: enabled={}", Long.valueOf(revision), ProtocolFeature.fromMask(enabledMask));
        ClientSurvivalBridge.onFeaturesChanged(previousMask, enabledMask, revision);
        EffectRegistry.setClientSimulationEnabled(FeatureRegistry.isEnabled(ProtocolFeature.SPLASH_POTION));
        AttackEventHandler.onProtocolMaskChanged(previousMask, enabledMask);
        ShadowProjectileBridge.onFeatureMaskChanged(previousMask, enabledMask);
        ParticleFeatureHook.onFeatureMaskChanged(previousMask, enabledMask);
        ExplosionPredictor.onProtocolBitChange(previousMask, enabledMask);
        WorldFeatureHook.onProtocolMaskChanged(previousMask, enabledMask);
        PlayerSync.onFeatureMaskChanged(previousMask, enabledMask);
        RenderFeatureHook.onFeatureMaskChanged(previousMask, enabledMask);
        // Resets tick sync only when the mask goes from no reserved entity id bit to at least one,
        // not on every install.
        if ((previousMask & ProtocolFeature.reservedEntityIdMask()) == 0L && (enabledMask & ProtocolFeature.reservedEntityIdMask()) != 0L) {
            TickSync.reset();
        }
        // When the simulation runtime is on but field_1724 or field_1687 is null, the tracker is
        // neither started nor stopped.
        if (FeatureRegistry.isSimulationRuntime() && client.field_1724 != null && client.field_1687 != null) {
            HungerTracker.start(client);
        } else if (!FeatureRegistry.isSimulationRuntime()) {
            HungerTracker.stop(client);
        }
        if (ClientPacketSender.canSend(FeatureAckPacket.ID)) {
            // The acknowledgement reports the filtered wire mask from before migration, not the
            // stored mask.
            ClientPacketSender.send(new FeatureAckPacket(revision, acceptedWireMask));
        }
    }

    public static boolean isEnabled(ProtocolFeature feature) {
        return (enabledMask & feature.protocolBit()) != 0L;
    }

    public static long getRevision() {
        return revision;
    }

    public static long getEnabledMask() {
        return enabledMask;
    }

    public static boolean hasAnyFeature() {
        return enabledMask != 0L;
    }

    public static boolean isSimulationRuntime() {
        return (enabledMask & ProtocolFeature.simulationRuntimeMask()) != 0L;
    }

    public static boolean isProjectileEnabled() {
        return (enabledMask & ProtocolFeature.projectileMask()) != 0L;
    }

    public static void reset() {
        // Clears state without calling any of the hooks that install notifies.
        FeatureRegistry.revision = 0L;
        FeatureRegistry.enabledMask = 0L;
        FeatureStateCache.reset();
    }
}
