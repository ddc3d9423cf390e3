/*
 * Sets up the client's network and session hooks, but only when EditionFlags.isMcpvpEdition() is
 * true; both entry points return early otherwise. registerPackets binds each server-to-client
 * payload type and codec to a static handler and registers the bidirectional payload types with
 * empty handlers. onClientInit attaches join and leave listeners that reset per-session state held
 * in static helpers, and a tick listener that drives those helpers in a fixed order per phase.
 * registerPackets is static, so it does not depend on the injected singleton being built.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_243;
import net.minecraft.class_310;

@Singleton
public class NetworkInitializer implements Marker4 {

    /**
     * Package-private constructor for the injector; the class holds no fields.
     */
    @Inject
    NetworkInitializer() {
    }

    public void onClientInit() {
        if (!EditionFlags.isMcpvpEdition()) return;

        registerConnectionHandlers();
    }

    /**
     * Each registerS2C entry pairs a payload type and codec with the handler that receives it.
     * registerBidirectional entries carry an empty handler here. BallisticLaunchReport, which the
     * launch handler below sends, is registered among them.
     */
    public static void registerPackets(ChannelRegistration.ChannelRegistrar registrar) {
        // With the flag off nothing is registered, so none of the handlers below can be reached
        // through this registrar.
        if (!EditionFlags.isMcpvpEdition()) return;

        registrar.registerS2C(FeaturePayload.TYPE, FeaturePayload.CODEC, FeatureRegistry::install);
        registrar.registerS2C(DeathPredictionModeSetPacket.TYPE, DeathPredictionModeSetPacket.STREAM_CODEC, DeathPrediction::apply);
        registrar.registerS2C(ShadowDeathResultPacket.TYPE, ShadowDeathResultPacket.STREAM_CODEC, ShadowDeathHandler::handleDeathConfirmation);
        registrar.registerS2C(ContainerSnapshot.TYPE, ContainerSnapshot.STREAM_CODEC, ParticleFeatureHook::publishSnapshot);
        registrar.registerS2C(ContainerSnapshotInvalidation.TYPE, ContainerSnapshotInvalidation.STREAM_CODEC, ParticleFeatureHook::removeSnapshot);
        registrar.registerS2C(ShulkerCacheInvalidationPayload.TYPE, ShulkerCacheInvalidationPayload.STREAM_CODEC, ParticleFeatureHook::invalidateShulker);
        registrar.registerS2C(VirtualEnderChestSnapshot.ID, VirtualEnderChestSnapshot.CODEC, ParticleFeatureHook::publishVirtualSnapshot);
        registrar.registerS2C(VirtualEnderChestInvalidationPacket.TYPE, VirtualEnderChestInvalidationPacket.STREAM_CODEC, ParticleFeatureHook::invalidateVirtual);
        registrar.registerS2C(DeterministicExplosionPacket.TYPE, DeterministicExplosionPacket.STREAM_CODEC, ExplosionPredictor::applyCorrections);
        registrar.registerS2C(EndCrystalInteractionResult.TYPE, EndCrystalInteractionResult.STREAM_CODEC, WorldFeatureHook::handleResultPayload);
        registrar.registerS2C(ElytraFireworkAck.TYPE, ElytraFireworkAck.CODEC, RenderFeatureHook::onInventoryAck);
        registrar.registerS2C(ElytraFireworkPayload.ID, ElytraFireworkPayload.CODEC, RenderFeatureHook::ignoreProjectile);
        registrar.registerS2C(ShadowKnockbackIntent.TYPE, ShadowKnockbackIntent.CODEC, AttackEventHandler::acceptKnockback);
        registrar.registerS2C(ShadowPushPacket.TYPE, ShadowPushPacket.STREAM_CODEC, AttackEventHandler::acceptPush);
        registrar.registerS2C(ShadowProjectileSpawn.ID, ShadowProjectileSpawn.STREAM_CODEC, ShadowProjectileBridge::spawnMirror);
        registrar.registerS2C(ShadowProjectileImpact.TYPE, ShadowProjectileImpact.STREAM_CODEC, ShadowProjectileBridge::removeMirror);
        // One entity id clears the projectile from ShadowProjectileBridge first and then from
        // EffectRegistry.
        registrar.registerS2C(ProjectileRemovalPayload.ID, ProjectileRemovalPayload.CODEC, payload -> {
            ShadowProjectileBridge.removeProjectile(payload.entityId());
            EffectRegistry.removeProjectile(payload.entityId());
        });
        registrar.registerS2C(CrossbowActionAckPacket.TYPE, CrossbowActionAckPacket.STREAM_CODEC, ShadowProjectileBridge::handleActionResponse);
        registrar.registerS2C(SplashPotionProjectilePayload.TYPE, SplashPotionProjectilePayload.STREAM_CODEC, EffectRegistry::spawnObservedProjectile);
        registrar.registerS2C(SplashInventoryAck.ID, SplashInventoryAck.PACKET_CODEC, EffectRegistry::acknowledgePendingResult);
        registrar.registerS2C(SplashImpactPayload.TYPE, SplashImpactPayload.STREAM_CODEC, EffectRegistry::renderImpact);
        registrar.registerS2C(SplashEffectSyncPayload.TYPE, SplashEffectSyncPayload.STREAM_CODEC, EffectTracker::track);
        // The same state object is passed to EffectRegistry first and then to
        // ShadowProjectileBridge.
        registrar.registerS2C(VirtualProjectileState.TYPE, VirtualProjectileState.CODEC, payload -> {
            EffectRegistry.updateObservedProjectile(payload);
            ShadowProjectileBridge.applyProjectileUpdate(payload);
        });
        registrar.registerS2C(ProjectileIdRange.TYPE, ProjectileIdRange.STREAM_CODEC, ProjectileIdAllocator::configure);
        // The request is handed to TickSync.sendLaunchRequest; the ProjectileClockResponse type is
        // among the bidirectional registrations below.
        registrar.registerS2C(ProjectileClockRequest.TYPE, ProjectileClockRequest.CODEC, TickSync::sendLaunchRequest);
        registrar.registerS2C(ProjectileClockResultPayload.TYPE, ProjectileClockResultPayload.STREAM_CODEC, TickSync::applyLaunchResult);
        registrar.registerS2C(DetailedDamagePacket.TYPE, DetailedDamagePacket.CODEC, ClientSurvivalBridge::acceptDetailedHealthChange);
        // Reads the client instance from class_310.method_1551() and sends nothing when field_1724
        // is null. Otherwise it runs PlayerLauncher.launch with the payload's target and duration
        // and reports the launch id, a start value and the velocity that launch returned.
        registrar.registerS2C(BallisticLaunchPacket.TYPE, BallisticLaunchPacket.STREAM_CODEC, payload -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null) return;
            // Captured before PlayerLauncher.launch runs, so the report carries the value from
            // before the launch call.
            class_243 start = client.field_1724.method_73189();
            class_243 initialVelocity = PlayerLauncher.launch(client.field_1724, payload.getTarget(), payload.durationTicks());
            ClientPacketSender.send(new BallisticLaunchReport(payload.launchId(), start, initialVelocity));
        });
        registrar.registerS2C(XpOrbAnimationPayload.PACKET_TYPE, XpOrbAnimationPayload.CODEC, payload -> OrbAnimations.start(class_310.method_1551(), payload));
        registrar.registerS2C(PodiumRisePayload.TYPE, PodiumRisePayload.STREAM_CODEC, PodiumController::start);
        // Only the podium id from the release payload is passed on.
        registrar.registerS2C(PodiumReleasePayload.TYPE, PodiumReleasePayload.STREAM_CODEC, payload -> PodiumController.stopIfPodium(payload.getPodiumId()));
        registrar.registerS2C(ItemSpinPacket.TYPE, ItemSpinPacket.CODEC, ItemSpinRenderer::show);
        // These types get no-op handlers, so copies of them that arrive are decoded and dropped;
        // registering them gives the channel their type and codec.
        registrar.registerBidirectional(FeatureAckPacket.ID, FeatureAckPacket.CODEC, payload -> { });
        registrar.registerBidirectional(ShadowDeathPayload.TYPE, ShadowDeathPayload.CODEC, payload -> { });
        registrar.registerBidirectional(ShadowOperationReport.TYPE, ShadowOperationReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(ShadowCalculationEvidencePayload.ID, ShadowCalculationEvidencePayload.CODEC, payload -> { });
        registrar.registerBidirectional(SurvivalStateReport.TYPE, SurvivalStateReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(SplashImpactReport.TYPE, SplashImpactReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(SplashPotionThrowPayload.ID, SplashPotionThrowPayload.CODEC, payload -> { });
        registrar.registerBidirectional(ShadowProjectileLaunchPayload.TYPE, ShadowProjectileLaunchPayload.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(ShadowProjectileImpactReport.TYPE, ShadowProjectileImpactReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(CrossbowLoad.ID, CrossbowLoad.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(ProjectileClockResponse.ID, ProjectileClockResponse.CODEC, payload -> { });
        registrar.registerBidirectional(BallisticLaunchReport.TYPE, BallisticLaunchReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(PodiumArrivalPayload.TYPE, PodiumArrivalPayload.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(DeathPredictionModeAck.ID, DeathPredictionModeAck.CODEC, payload -> { });
        registrar.registerBidirectional(SurvivalFieldReportPacket.TYPE, SurvivalFieldReportPacket.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(EndCrystalPlaceReport.TYPE, EndCrystalPlaceReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(EndCrystalBreakReport.TYPE, EndCrystalBreakReport.STREAM_CODEC, payload -> { });
        registrar.registerBidirectional(FallFlyingStateReport.TYPE, FallFlyingStateReport.CODEC, payload -> { });
        registrar.registerBidirectional(ElytraFireworkLaunchReport.TYPE, ElytraFireworkLaunchReport.CODEC, payload -> { });
        registrar.registerBidirectional(FireworkCompletionReport.ID, FireworkCompletionReport.STREAM_CODEC, payload -> { });
    }

    private static void registerConnectionHandlers() {
        // Runs on each join. Evidence and attack handling are started here with startSession() and
        // start() instead of reset(), and DebugLog.onJoin runs last, after every other reset.
        PlayerHandlerListener.joinEvent.addListener((player, handler) -> {
            ShadowDeathHandler.reset();
            DeathPrediction.reset();
            EvidenceReporter.startSession();
            ParticleFeatureHook.reset();
            ExplosionPredictor.reset();
            WorldFeatureHook.reset();
            PlayerSync.reset();
            RenderFeatureHook.reset();
            FeatureRegistry.reset();
            AttackEventHandler.start();
            TickSync.reset();
            EffectRegistry.reset();
            // Set after EffectRegistry.reset() so each session begins with client simulation off,
            // whatever the previous session left.
            EffectRegistry.setClientSimulationEnabled(false);
            ClientSurvivalBridge.resetNegotiation();
            ClientSurvivalBridge.resetDetailedHealthEvents();
            EffectTracker.clear();
            DebugLog.onJoin(class_310.method_1551());
        });

        // Leave resets more than join does: it also clears ProjectileIdAllocator,
        // ShadowProjectileBridge and ClientSurvivalBridge, and stops HungerTracker. Any new
        // per-session state should be cleared in both listeners. The leave event comes on a worker
        // thread (DisconnectObserver), so the resets, which must run on the client thread, go there.
        PlayerHandlerListener.leaveEvent.addListener((player, handler) -> WishMod.getScheduler().runOnMainThread(() -> {
            ShadowDeathHandler.reset();
            DeathPrediction.reset();
            // Leave uses reset() for EvidenceReporter and AttackEventHandler where join uses
            // startSession() and start().
            EvidenceReporter.reset();
            ParticleFeatureHook.reset();
            ExplosionPredictor.reset();
            WorldFeatureHook.reset();
            PlayerSync.reset();
            RenderFeatureHook.reset();
            FeatureRegistry.reset();
            AttackEventHandler.reset();
            ProjectileIdAllocator.clear();
            TickSync.reset();
            ShadowProjectileBridge.reset();
            EffectRegistry.reset();
            EffectTracker.clear();
            ClientSurvivalBridge.reset();
            ClientSurvivalBridge.resetNegotiation();
            ClientSurvivalBridge.resetDetailedHealthEvents();
            // HungerTracker is stopped only here; the join listener never touches it.
            HungerTracker.stop(class_310.method_1551());
            DebugLog.onDisconnect();
        }));

        // The tick listener is added only when onClientInit passes the edition check. Phase.START
        // runs clock sync and the podium motion lock, and every other phase value runs the
        // remaining tickers in the order listed.
        TickEvents.TICK_LISTENERS.addListener(phase -> {
            class_310 client = class_310.method_1551();
            if (phase == TickEvents.Phase.START) {
                // TickSync runs before the podium motion lock in the same START tick.
                TickSync.onClientTick(client);
                PodiumController.lockPlayerMotion(client);
            } else {
                PlayerLauncher.tick(client);
                PodiumController.updatePodium(client);
                ItemSpinRenderer.tick(client);
                OrbAnimations.tick(client);
                PlayerSync.onPlayerTick(client);
                RenderFeatureHook.tick(client);
                AttackEventHandler.tick(client);
                HungerTracker.tick(client);
                ClientSurvivalBridge.tick(client);
                // The debug flag is read on every tick, so turning it on takes effect on the next
                // tick.
                if (DebugLog.enabled()) DebugLog.onTick(client);
            }
        });
    }
}
