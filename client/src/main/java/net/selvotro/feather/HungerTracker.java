/*
 * Runs a second, server-side copy of the local player (a class_3222 "shadow" inside an
 * IntegratedServerImpl) and keeps it in step with the class_746 local player, so that food ticks,
 * regeneration, movement and jump exhaustion, fire and damage, and item consumption run on the
 * shadow. All state is static and is shared by every caller. start launches the server
 * asynchronously and onStartFinished wires the shadow to the local player; only then does
 * getReadyRuntime return a context, and until then every hook that uses it returns its fallback.
 * tick, called once per client tick, first copies local state to the shadow, then advances any
 * pending consumption, then counts down the shadow's timers. applyOwnershipTransition,
 * applyAuthoritativeState and pushShadowFood move food and health values between the two players,
 * depending on which parts the ClientSurvivalBridge flags say are predicted.
 */
package net.selvotro.feather;

import com.mojang.logging.LogUtils;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;

import net.minecraft.class_10124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1324;
import net.minecraft.class_1702;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1928;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4770;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

import org.slf4j.Logger;

public final class HungerTracker {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Capability set handed to every ShadowPlayerContext built in onStartFinished; the
     * requireCapability calls below name permissions from this set, and getActiveCapabilities
     * reports the live runtime's copy.
     */
    private static final EnumSet<ModPermission> ALLOWED_CAPABILITIES = EnumSet.of(
            ModPermission.PLAYER_READ,
            ModPermission.PLAYER_HEALTH_WRITE,
            ModPermission.PLAYER_FOOD_WRITE,
            ModPermission.PLAYER_EFFECT_READ,
            ModPermission.WORLD_BLOCK_READ,
            ModPermission.WORLD_COLLISION_READ,
            ModPermission.ENTITY_READ,
            ModPermission.VANILLA_FOOD_TICK,
            ModPermission.VANILLA_EFFECT_TICK,
            ModPermission.VANILLA_MOVEMENT_ACCOUNTING,
            ModPermission.VANILLA_ITEM_USE,
            ModPermission.VANILLA_DAMAGE,
            ModPermission.VANILLA_KNOCKBACK,
            ModPermission.VANILLA_LUNGE,
            ModPermission.VANILLA_MACE,
            ModPermission.VANILLA_SPLASH_POTION,
            ModPermission.VANILLA_PROJECTILES,
            ModPermission.CLIENT_VISUAL_OUTPUT
    );
    /**
     * Lifecycle gate: getReadyRuntime yields the runtime only in READY, so OFF, STARTING and
     * FAILED turn every hook that uses it into a no-op.
     */
    private static ShadowState state = ShadowState.OFF;
    /**
     * Token for the newest start request; onStartFinished discards any launch whose token no
     * longer matches, and stop clears it so launches still in flight are thrown away.
     */
    private static UUID currentGeneration;
    private static IntegratedServerImpl shadowServer;
    private static ShadowPlayerContext runtime;
    /**
     * Non-null from a successful beginConsumption until completion or cancellation; while set, a
     * second beginConsumption is refused.
     */
    private static PendingConsumption pendingConsumption;
    /**
     * Empty unless markFailed ran; it then holds the error's simple class name, a colon and the
     * message.
     */
    private static String lastError = "";

    private HungerTracker() {
    }

    /**
     * Must run on the client thread (checkClientThread throws otherwise). It returns without
     * action when there is no player or level, when a launch is already in flight, or when a READY
     * runtime is already bound to this exact player and level instance, so repeated calls do not
     * restart a working shadow.
     */
    public static void start(final class_310 client) {
        checkClientThread(client, "start");
        if (client.field_1724 == null || client.field_1687 == null || state == ShadowState.STARTING) {
            return;
        }
        if (
                state == ShadowState.READY
                        && runtime != null
                        && runtime.getLocalPlayer() == client.field_1724
                        && runtime.getLevel() == client.field_1687
        ) {
            return;
        }
        // stop sets state to OFF and clears the generation, so it has to run before the new
        // STARTING state and token are written.
        stop(client);
        state = ShadowState.STARTING;
        lastError = "";
        final UUID requestedGeneration = UUID.randomUUID();
        currentGeneration = requestedGeneration;
        // The completion callback goes through client.execute so that onStartFinished, which
        // writes the static fields, runs on the client's executor and not on the thread that
        // completed the launch.
        ShadowRuntimeLauncher
                .launchShadowRuntime(client, Thread.currentThread(), client.field_1724.method_7334())
                .whenComplete((built, error) -> client.execute(() -> onStartFinished(client, requestedGeneration, built, error)));
    }

    /**
     * Does nothing unless READY. If the client's level or player is no longer the instance the
     * runtime was built for, the runtime is torn down instead of ticked.
     */
    public static void tick(final class_310 client) {
        if (state != ShadowState.READY || runtime == null) {
            return;
        }

        final class_746 local = client.field_1724;
        if (local == null || client.field_1687 != runtime.getLevel() || local != runtime.getLocalPlayer()) {
            stop(client);
            return;
        }

        final ShadowPlayerContext active = runtime;
        // Copying comes first so the consumption step and the timer countdown act on the shadow's
        // current pose, equipment and food values; this wrapper call passes no ProtocolFeature,
        // unlike the other hooks.
        FeatureStateCache.execute(null, "ClientShadowRuntime.tick", () -> {
            copyLocalToShadow(local, active.getServerPlayer());
            advancePendingConsumption(active);
            decrementHurtTimers(active.getServerPlayer());
        });
    }

    /**
     * Gated by FOOD_AND_MILK_CONSUMPTION; when the gate does not run beginConsumption, the caller
     * gets class_1269.field_5814, the same value beginConsumption returns when it refuses.
     */
    public static class_1269 startVanillaConsumption(final class_1268 hand) {
        return FeatureStateCache.execute(
                ProtocolFeature.FOOD_AND_MILK_CONSUMPTION,
                "startVanillaConsumption",
                class_1269.field_5814,
                () -> beginConsumption(hand)
        );
    }

    /**
     * Refuses when there is no ready runtime, the hand is null, a consumption is already pending,
     * or the held stack fails ConsumableHelper.isClientConsumable; in each of these cases the item
     * is never used on the shadow.
     */
    private static class_1269 beginConsumption(final class_1268 hand) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null || hand == null || pendingConsumption != null) {
            return class_1269.field_5814;
        }

        active.requireCapability(ModPermission.VANILLA_ITEM_USE, "ItemStack.use");
        final class_746 local = active.getLocalPlayer();
        final class_3222 shadow = active.getServerPlayer();
        final class_1799 stack = local.method_5998(hand);
        if (!ConsumableHelper.isClientConsumable(stack)) {
            return class_1269.field_5814;
        }

        // Brings the shadow's position, flags and food values up to date before the item is used
        // on it; its inventory field_7514 was set at startup to the object from
        // local.method_31548().
        copyLocalToShadow(local, shadow);
        // Slot index: fixed at 40 for class_1268.field_5810, otherwise the index method_67532
        // gives for the local's method_31548(); it is passed on in the consumption report.
        final int slot = hand == class_1268.field_5810 ? 40 : local.method_31548().method_67532();
        final class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
        final int observedCount = stack.method_7947();
        // Effect ids present before use; after completion they are compared with the ids still
        // present to list the effects that were removed.
        final Set<class_2960> effectsBefore = collectEffectIds(local);
        // The item is used on the shadow player in the shadow level, not on the local player.
        final class_1269 result = stack.method_7913(active.getServerLevel(), shadow, hand);

        // A consumption is recorded only when the result passes method_23665 and the shadow
        // reports method_6115 afterward; the local player then mirrors it through method_6019 so
        // both players show the same state.
        if (result.method_23665() && shadow.method_6115()) {
            local.method_6019(hand);
            // durationTicks comes from stack.method_7935(shadow) and is used only in the log line
            // below; the visual stack from method_46651(1) is copied again by the record
            // constructor, so later changes to the live stack do not alter it.
            pendingConsumption = new PendingConsumption(
                    slot,
                    hand,
                    itemId,
                    observedCount,
                    stack.method_7935(shadow),
                    stack.method_46651(1),
                    effectsBefore
            );
            DebugLog.log(
                    "CONSUMPTION",
                    "SHADOW_CONSUMABLE_USE_STARTED",
                    "item=" + itemId
                            + ", count=" + observedCount
                            + ", slot=" + slot
                            + ", hand=" + hand
                            + ", durationTicks=" + pendingConsumption.getDurationTicks()
            );
        }

        return result;
    }

    /**
     * Returns true only when a pending consumption was cancelled; it returns false when the
     * feature gate does not run cancelConsumption or when nothing is pending.
     */
    public static boolean releaseVanillaConsumption() {
        return FeatureStateCache.execute(
                ProtocolFeature.FOOD_AND_MILK_CONSUMPTION,
                "releaseVanillaConsumption",
                false,
                HungerTracker::cancelConsumption
        );
    }

    /**
     * Logs the shadow's remaining method_6014 ticks before stopping, then calls method_6075 on
     * both players so neither keeps the use state, and clears the pending record last.
     */
    private static boolean cancelConsumption() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null || pendingConsumption == null) {
            return false;
        }

        DebugLog.log(
                "CONSUMPTION",
                "SHADOW_CONSUMABLE_USE_CANCELLED",
                "item=" + pendingConsumption.getItemId()
                        + ", remainingTicks=" + active.getServerPlayer().method_6014()
        );
        active.getServerPlayer().method_6075();
        active.getLocalPlayer().method_6075();
        pendingConsumption = null;
        return true;
    }

    /**
     * Reads only the pending field; it does not check state, but stop and markFailed both clear
     * the field.
     */
    public static boolean isConsuming() {
        return pendingConsumption != null;
    }

    public static boolean tickFood(final boolean naturalRegeneration) {
        return FeatureStateCache.execute(
                ProtocolFeature.HUNGER,
                "tickVanillaFood",
                false,
                () -> applyFoodTick(naturalRegeneration)
        );
    }

    /**
     * Stores naturalRegeneration under class_1928.field_19395 in the shadow level's method_64395()
     * holder, passing shadowServer, before the shadow's food data is ticked, so that tick reads
     * the caller's value rather than whatever the shadow server held.
     */
    private static boolean applyFoodTick(final boolean naturalRegeneration) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return false;
        }

        active.requireCapability(ModPermission.VANILLA_FOOD_TICK, "FoodData.tick");
        active.getServerLevel().method_64395().method_76186(
                class_1928.field_19395,
                naturalRegeneration,
                shadowServer
        );
        active.getServerPlayer().method_7344().method_7588(active.getServerPlayer());
        return true;
    }

    public static boolean tickRegeneration() {
        return FeatureStateCache.execute(
                ProtocolFeature.POSITIVE_HEALTH_UPDATES,
                "tickVanillaRegenerationEffect",
                false,
                HungerTracker::applyRegenerationEffect
        );
    }

    /**
     * Reads the class_1294.field_5924 effect from the local player but applies it to the shadow.
     * It returns true when there is no such effect, which means the call was handled with nothing
     * to do.
     */
    private static boolean applyRegenerationEffect() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return false;
        }

        active.requireCapability(ModPermission.VANILLA_EFFECT_TICK, "MobEffect.applyEffectTick");
        final class_1293 regeneration = active.getLocalPlayer().method_6112(class_1294.field_5924);
        if (regeneration == null) {
            return true;
        }

        // Timing value: the local player's field_6012 when method_48559 is true, otherwise
        // method_5584() plus one; for example, a method_5584 of 49 passes 50 to method_5552.
        final int timingValue = regeneration.method_48559()
                ? active.getLocalPlayer().field_6012
                : regeneration.method_5584() + 1;
        final class_1291 effect = regeneration.method_5579().comp_349();
        // The effect runs on the shadow only when method_5552 accepts the timing value together
        // with method_5578.
        if (effect.method_5552(timingValue, regeneration.method_5578())) {
            effect.method_5572(
                    active.getServerLevel(),
                    active.getServerPlayer(),
                    regeneration.method_5578()
            );
        }
        return true;
    }

    public static boolean recordMovement(final double x, final double y, final double z) {
        return FeatureStateCache.execute(
                ProtocolFeature.HUNGER,
                "recordMovement",
                false,
                () -> accountMovement(x, y, z)
        );
    }

    /**
     * Copying first gives the shadow the local player's current flags and position before
     * method_54720 accounts the x, y and z values on it.
     */
    private static boolean accountMovement(final double x, final double y, final double z) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return false;
        }

        active.requireCapability(ModPermission.VANILLA_MOVEMENT_ACCOUNTING, "ServerPlayer.checkMovementStatistics");
        copyLocalToShadow(active.getLocalPlayer(), active.getServerPlayer());
        active.getServerPlayer().method_54720(x, y, z);
        return true;
    }

    public static boolean recordJump() {
        return FeatureStateCache.execute(
                ProtocolFeature.HUNGER,
                "recordJump",
                false,
                HungerTracker::accountJump
        );
    }

    /**
     * Same order as accountMovement: copy the local state, then run method_6043 on the shadow so
     * its exhaustion is charged against up-to-date flags.
     */
    private static boolean accountJump() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return false;
        }

        active.requireCapability(ModPermission.VANILLA_MOVEMENT_ACCOUNTING, "ServerPlayer.jumpFromGround");
        copyLocalToShadow(active.getLocalPlayer(), active.getServerPlayer());
        active.getServerPlayer().method_6043();
        return true;
    }

    public static boolean addExhaustion(final float amount) {
        return FeatureStateCache.execute(
                ProtocolFeature.HUNGER,
                "addExhaustion",
                false,
                () -> applyExhaustion(amount)
        );
    }

    /**
     * Unlike the movement hooks, this does not copy local state first; the amount goes straight to
     * the shadow's method_7322.
     */
    private static boolean applyExhaustion(final float amount) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return false;
        }

        active.requireCapability(ModPermission.PLAYER_FOOD_WRITE, "Player.causeFoodExhaustion");
        active.getServerPlayer().method_7322(amount);
        return true;
    }

    /**
     * Counts field_6008 and field_6235 down by one per call, stopping at zero; tick calls it once
     * per client tick, so a field_6008 of 10 reaches 0 after ten ticks.
     */
    private static void decrementHurtTimers(final class_3222 shadow) {
        if (shadow.field_6008 > 0) {
            shadow.field_6008--;
        }
        if (shadow.field_6235 > 0) {
            shadow.field_6235--;
        }
    }

    /**
     * Runs under the FIRE_AND_LAVA_DAMAGE gate for every DamageCause, STARVATION included; when
     * the gate does not run, it returns false.
     */
    public static boolean hurtShadow(final DamageCause kind, final float rawDamage) {
        return FeatureStateCache.execute(
                ProtocolFeature.FIRE_AND_LAVA_DAMAGE,
                "hurt",
                false,
                () -> applyHurtDamage(kind, rawDamage)
        );
    }

    private static boolean applyHurtDamage(final DamageCause kind, final float rawDamage) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return false;
        }

        active.requireCapability(ModPermission.VANILLA_DAMAGE, "ServerPlayer.hurtServer");
        copyLocalToShadow(active.getLocalPlayer(), active.getServerPlayer());
        // A switch expression over the enum with no default, so adding a DamageCause constant
        // fails compilation until it is mapped here.
        final class_1282 source = switch (kind) {
            case IN_FIRE -> active.getServerPlayer().method_48923().method_48794();
            case ON_FIRE -> active.getServerPlayer().method_48923().method_48813();
            case LAVA -> active.getServerPlayer().method_48923().method_48817();
            case STARVATION -> active.getServerPlayer().method_48923().method_48825();
        };

        // The boolean from the shadow's method_64397 is returned unchanged to the caller.
        return active.getServerPlayer().method_64397(active.getServerLevel(), source, rawDamage);
    }

    public static FireTickResult tickFireState(final boolean inLava, final boolean inFire, final boolean extinguished) {
        return FeatureStateCache.execute(
                ProtocolFeature.FIRE_AND_LAVA_DAMAGE,
                "tickFireState",
                FireTickResult.NONE,
                () -> applyFireState(inLava, inFire, extinguished)
        );
    }

    /**
     * Moves the shadow's fire ticks forward by one client tick and reports the clamped remaining
     * ticks and whether burn damage falls on this tick.
     */
    private static FireTickResult applyFireState(
            final boolean inLava,
            final boolean inFire,
            final boolean extinguished
    ) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return FireTickResult.NONE;
        }

        final class_3222 shadow = active.getServerPlayer();
        final int remainingBeforeContact = shadow.method_20802();
        // Damage due is judged on the count before the decrement: it must be positive, a multiple
        // of 20 and not in lava. A count of 40 is due and becomes 39; a count of 39 is not due.
        final boolean burnDamageDue = remainingBeforeContact > 0 && remainingBeforeContact % 20 == 0 && !inLava;

        // Only positive counts are decremented; negative values written by resetFireTicks stay as
        // they are.
        if (remainingBeforeContact > 0) {
            shadow.method_20803(remainingBeforeContact - 1);
        }

        // Snapshot after the decrement, so the comparison below sees only increases caused by the
        // block contact handled next.
        final int remainingBeforeBlockEffects = shadow.method_20802();
        // Lava takes precedence: when both flags are set, only method_5639(15.0F) runs and
        // class_4770.method_67678 is skipped.
        if (inLava) {
            shadow.method_5639(15.0F);
        } else if (inFire) {
            class_4770.method_67678(shadow);
        }

        if (extinguished) {
            shadow.method_5646();
        }

        // When the shadow is not method_5809 and no block raised its ticks this call, the count is
        // reset to the negative value from resetFireTicks.
        final boolean fireTicksIncreased = shadow.method_20802() > remainingBeforeBlockEffects;
        if (!shadow.method_5809() && !fireTicksIncreased) {
            resetFireTicks(shadow);
        }

        // Clamped so a negative reset value is reported as 0; for example, -20 becomes 0.
        return new FireTickResult(Math.max(0, shadow.method_20802()), burnDamageDue);
    }

    /**
     * Checks readiness before entering the feature wrapper and uses the overload that takes no
     * fallback value.
     */
    public static void clearFireState() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active != null) {
            FeatureStateCache.execute(
                    ProtocolFeature.FIRE_AND_LAVA_DAMAGE,
                    "clearFireState",
                    () -> active.getServerPlayer().method_5646()
            );
        }
    }

    /**
     * Raises the shadow's damage cooldown to at least the reported value, then adopts the reported
     * fire ticks only when they exceed the shadow's current fire ticks.
     */
    public static void acceptExternalFire(final int remainingFireTicks, final int damageCooldownTicks) {
        // The damage cooldown is raised even when the fire ticks are then rejected. A shadow at
        // -20 ticks adopts 0, which calls method_33572(false); the local player's ticks are only
        // ever raised by this method.
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return;
        }

        final class_3222 shadow = active.getServerPlayer();
        final class_746 local = active.getLocalPlayer();
        shadow.field_6008 = Math.max(shadow.field_6008, damageCooldownTicks);
        if (remainingFireTicks <= shadow.method_20802()) {
            return;
        }

        shadow.method_20803(remainingFireTicks);
        local.method_20803(Math.max(local.method_20802(), remainingFireTicks));
        local.method_33572(remainingFireTicks > 0);
        DebugLog.log(
                "SURVIVAL",
                "EXTERNAL_FIRE_STATE_ACCEPTED",
                "remainingFireTicks=" + remainingFireTicks
                        + ", damageCooldownTicks=" + damageCooldownTicks
        );
    }

    /**
     * Writes the negative of method_5676(); for example, a method_5676 of 1 leaves -1, which
     * applyFireState neither decrements nor reports as above 0.
     */
    private static void resetFireTicks(final class_3222 shadow) {
        final int fireImmuneTicks = shadow.method_5676();
        shadow.method_20803(-fireImmuneTicks);
    }

    /**
     * Empty when not ready. Health, maximum health and absorption always come from the local
     * player, and invulnerableTime is the shadow's field_6008.
     */
    public static Optional<VitalsSnapshot> captureVitals() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return Optional.empty();
        }

        // Food values come from the shadow player while any predicted feature is enabled.
        final class_1702 food = ClientSurvivalBridge.isAnyFeatureEnabled()
                ? active.getServerPlayer().method_7344()
                : active.getLocalPlayer().method_7344();
        return Optional.of(new VitalsSnapshot(
                active.getLocalPlayer().method_6032(),
                active.getLocalPlayer().method_6063(),
                active.getLocalPlayer().method_6067(),
                food.method_7586(),
                food.method_7589(),
                food.field_7752,
                food.field_7755,
                active.getServerPlayer().field_6008
        ));
    }

    /**
     * Does not check state, but each path that leaves READY in this class also nulls runtime, so a
     * present value belongs to a READY runtime.
     */
    public static Optional<ShadowPlayerContext> currentRuntime() {
        return Optional.ofNullable(runtime);
    }

    public static ShadowState getState() {
        return state;
    }

    public static String getLastError() {
        return lastError;
    }

    public static EnumSet<ModPermission> getActiveCapabilities() {
        return runtime == null ? EnumSet.noneOf(ModPermission.class) : runtime.getCapabilities();
    }

    /**
     * Client thread only. The generation is cleared first so an in-flight launch is discarded; a
     * failure to stop the server is logged and swallowed, so the state still ends OFF. With
     * nothing running, it only resets fields.
     */
    public static void stop(final class_310 client) {
        checkClientThread(client, "stop");
        currentGeneration = null;
        pendingConsumption = null;
        if (runtime != null) {
            PlayerContextRegistry.unregister(runtime);
            runtime = null;
        }
        if (shadowServer != null) {
            try {
                shadowServer.method_3782();
            } catch (final RuntimeException error) {
                LOGGER.warn("Failed to stop MCPVP shadow server cleanly", error);
            }
            shadowServer = null;
        }
        state = ShadowState.OFF;
    }

    /**
     * "Independent" means any mask flag or either feature flag is set. It handles three cases:
     * turning independent on detaches the shadow's food from the local player and seeds it;
     * turning it off reattaches the local food object; when the shadow stays independent, only the
     * parts that were just enabled are reseeded from the local player.
     */
    public static void applyOwnershipTransition(
            final SurvivalUpdateMask previous,
            final SurvivalUpdateMask next,
            final boolean previousFireAndLavaDamage,
            final boolean nextFireAndLavaDamage,
            final boolean previousFoodAndMilkConsumption,
            final boolean nextFoodAndMilkConsumption
    ) {
        final ShadowPlayerContext active = getReadyRuntime();
        // Returns early when there is no ready runtime or when the masks and both feature flags
        // are unchanged.
        if (
                active == null
                        || (
                                previous.equals(next)
                                        && previousFireAndLavaDamage == nextFireAndLavaDamage
                                        && previousFoodAndMilkConsumption == nextFoodAndMilkConsumption
                        )
        ) {
            return;
        }

        final class_746 local = active.getLocalPlayer();
        final class_3222 shadow = active.getServerPlayer();
        final boolean previousIndependent = previous.hasAny()
                || previousFireAndLavaDamage
                || previousFoodAndMilkConsumption;
        final boolean nextIndependent = next.hasAny()
                || nextFireAndLavaDamage
                || nextFoodAndMilkConsumption;

        if (!previousIndependent && nextIndependent) {
            // A fresh class_1702 copy, so later predictions on the shadow no longer change the
            // local player's food values.
            shadow.field_7493 = copyFoodStats(local.method_7344());
            shadow.method_6033(local.method_6032());
            shadow.method_6073(local.method_6067());
            // Fire ticks are seeded only when the fire feature is among those now enabled; a local
            // count of zero or less leaves the shadow at its negative reset value.
            if (nextFireAndLavaDamage) {
                if (local.method_20802() > 0) {
                    shadow.method_20803(local.method_20802());
                } else {
                    resetFireTicks(shadow);
                }
            }
            return;
        }

        if (previousIndependent && !nextIndependent) {
            // The shadow takes the local player's own food object again, so both read and write
            // the same values from here on.
            shadow.field_7493 = local.method_7344();
            return;
        }

        // Only the parts newlyEnabled reports are reseeded from the local values; parts that were
        // already predicted keep their shadow values.
        final SurvivalUpdateMask newlyEnabled = next.newlyEnabled(previous);
        final class_1702 predicted = shadow.method_7344();
        final class_1702 authoritative = local.method_7344();
        if (newlyEnabled.hunger()) {
            predicted.method_7580(authoritative.method_7586());
        }
        if (newlyEnabled.saturation()) {
            predicted.method_7581(authoritative.method_7589());
        }
        if (newlyEnabled.health()) {
            shadow.method_6033(local.method_6032());
        }
        // Enabling fire and lava damage also reseeds health and absorption, even when the health
        // mask flag did not change.
        if (!previousFireAndLavaDamage && nextFireAndLavaDamage) {
            shadow.method_6033(local.method_6032());
            shadow.method_6073(local.method_6067());
            if (local.method_20802() > 0) {
                shadow.method_20803(local.method_20802());
            } else {
                resetFireTicks(shadow);
            }
        }
    }

    /**
     * For each part the ownership mask leaves unset, the authoritative value overwrites the
     * shadow; parts that are set keep their predicted values.
     */
    public static void applyAuthoritativeState(
            final SurvivalUpdateMask.SurvivalState authoritative,
            final SurvivalUpdateMask ownership
    ) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return;
        }

        final class_3222 shadow = active.getServerPlayer();
        if (!ownership.health()) {
            shadow.method_6033(authoritative.health());
        }
        if (!ownership.hunger()) {
            shadow.method_7344().method_7580(authoritative.foodLevel());
        }
        if (!ownership.saturation()) {
            shadow.method_7344().method_7581(authoritative.saturation());
        }
    }

    /**
     * Health is floored at 1.0F, so a local health of 0 becomes 1.0 on the shadow. field_6213 is
     * zeroed, both hurt timers are copied from the local player, and fire is extinguished and then
     * reset to the negative value.
     */
    public static void resyncShadow() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null) {
            return;
        }

        final class_746 local = active.getLocalPlayer();
        final class_3222 shadow = active.getServerPlayer();
        copyLocalToShadow(local, shadow);
        shadow.method_6033(Math.max(1.0F, local.method_6032()));
        shadow.method_6073(local.method_6067());
        shadow.field_6213 = 0;
        shadow.field_6008 = local.field_6008;
        shadow.field_6235 = local.field_6235;
        shadow.method_5646();
        resetFireTicks(shadow);
    }

    /**
     * No feature gate; when the runtime is ready, both values are written to the shadow directly.
     */
    public static void syncHealth(final float health, final float absorption) {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active != null) {
            active.getServerPlayer().method_6033(health);
            active.getServerPlayer().method_6073(absorption);
        }
    }

    /**
     * Mirrors the end of copyLocalToShadow in the other direction: each food pair is pushed from
     * shadow to local exactly when its flag is on, while copyLocalToShadow pulls that pair from
     * local to shadow exactly when the flag is off.
     */
    public static void pushShadowFood() {
        final ShadowPlayerContext active = getReadyRuntime();
        if (active == null || !ClientSurvivalBridge.isAnyFeatureEnabled()) {
            return;
        }
        final class_746 local = active.getLocalPlayer();
        final class_1702 predicted = active.getServerPlayer().method_7344();
        if (ClientSurvivalBridge.isSaturationSyncEnabled()) {
            local.method_7344().method_7580(predicted.method_7586());
        }
        if (ClientSurvivalBridge.isExhaustionSyncEnabled()) {
            local.method_7344().method_7581(predicted.method_7589());
        }
    }

    /**
     * Runs on the client's executor once the launch settles. A stale token or a missing player or
     * level stops the built server; an error marks the runtime failed; otherwise the shadow is
     * wired to the local player and the runtime goes READY.
     */
    private static void onStartFinished(
            final class_310 client,
            final UUID requestedGeneration,
            final ShadowRuntimeLauncher.ServerSession built,
            final Throwable error
    ) {
        // built may be null here when the launch failed; stopBuiltServer allows for that.
        if (!requestedGeneration.equals(currentGeneration) || client.field_1724 == null || client.field_1687 == null) {
            stopBuiltServer(built);
            return;
        }
        if (error != null) {
            markFailed(unwrapCompletionError(error));
            return;
        }
        try {
            // Assigned before the remaining steps so that, if any of them throws, markFailed can
            // still stop this server.
            shadowServer = built.getServer();
            final class_3218 shadowLevel = shadowServer.method_30002();
            final class_746 local = client.field_1724;
            final class_3222 shadowPlayer = built.getPlayer();
            // Food is copied when a feature is enabled, otherwise it is shared. The inventory, the
            // method_31549 object, the attributes and field_6280 are all assigned by reference
            // from the local player.
            shadowPlayer.field_7493 = ClientSurvivalBridge.isAnyFeatureEnabled()
                    ? copyFoodStats(local.method_7344())
                    : local.method_7344();
            shadowPlayer.field_7514 = local.method_31548();
            shadowPlayer.field_7503 = local.method_31549();
            shadowPlayer.field_6260 = local.method_6127();
            shadowPlayer.field_6280 = local.method_6088();
            shadowPlayer.method_60949(local.method_73189(), local.method_36454(), local.method_36455());
            shadowPlayer.method_6033(local.method_6032());
            shadowPlayer.method_6073(local.method_6067());
            shadowPlayer.field_6012 = local.field_6012;
            // Timers start at zero on the shadow, and fire ticks either follow a positive local
            // count or start at the negative reset value.
            shadowPlayer.field_6008 = 0;
            shadowPlayer.field_6235 = 0;
            shadowPlayer.field_6253 = 0.0F;
            if (local.method_20802() > 0) {
                shadowPlayer.method_20803(local.method_20802());
            } else {
                resetFireTicks(shadowPlayer);
            }
            runtime = new ShadowPlayerContext(
                    client.field_1687,
                    local,
                    shadowLevel,
                    shadowPlayer,
                    ALLOWED_CAPABILITIES
            );
            // Registered before state becomes READY; if registration throws, markFailed
            // unregisters and nulls the runtime.
            PlayerContextRegistry.register(runtime);
            state = ShadowState.READY;
            lastError = "";
            LOGGER.info("MCPVP shadow server is ready for {}", local.method_7334().name());
        } catch (final Throwable startError) {
            markFailed(startError);
        }
    }

    /**
     * Same teardown as stop, but it leaves state FAILED. A stop error is attached to the original
     * error as suppressed rather than logged separately, and lastError takes a form such as
     * "IllegalStateException: message".
     */
    private static void markFailed(final Throwable error) {
        pendingConsumption = null;
        if (runtime != null) {
            PlayerContextRegistry.unregister(runtime);
            runtime = null;
        }
        if (shadowServer != null) {
            try {
                shadowServer.method_3782();
            } catch (final RuntimeException stopError) {
                error.addSuppressed(stopError);
            }
            shadowServer = null;
        }
        state = ShadowState.FAILED;
        lastError = error.getClass().getSimpleName() + ": " + error.getMessage();
        LOGGER.error("MCPVP shadow server failed", error);
    }

    /**
     * Tolerates a null session and only logs a stop failure, so a discarded launch cannot affect
     * the current state.
     */
    private static void stopBuiltServer(final ShadowRuntimeLauncher.ServerSession built) {
        if (built == null) {
            return;
        }
        try {
            built.getServer().method_3782();
        } catch (final RuntimeException error) {
            LOGGER.warn("Failed to stop superseded MCPVP shadow server", error);
        }
    }

    /**
     * Unwraps a single CompletionException layer, and only when it has a cause; any other error is
     * returned as it is.
     */
    private static Throwable unwrapCompletionError(final Throwable error) {
        return error instanceof CompletionException && error.getCause() != null
                ? error.getCause()
                : error;
    }

    /**
     * Throws IllegalStateException naming the operation when method_18854 is false.
     */
    private static void checkClientThread(final class_310 client, final String operation) {
        if (!client.method_18854()) {
            throw new IllegalStateException("Shadow runtime " + operation + " must run on the client thread");
        }
    }

    public static ShadowPlayerContext getReadyRuntime() {
        return state == ShadowState.READY ? runtime : null;
    }

    /**
     * Runs once per tick while a consumption is pending. The shadow is advanced with method_6076;
     * completion requires that the shadow had at most one remaining tick before the step and is no
     * longer using afterward. For example, a remainingBefore of 1 completes, while stopping at 5
     * counts as the held item changing.
     */
    private static void advancePendingConsumption(final ShadowPlayerContext active) {
        final PendingConsumption pending = pendingConsumption;
        if (pending == null) {
            return;
        }

        final class_3222 shadow = active.getServerPlayer();
        final class_746 local = active.getLocalPlayer();
        // If the shadow dropped out of use since the last tick, only the local player needs
        // cancelling.
        if (!shadow.method_6115()) {
            cancelLocalConsumption(local, pending, "shadow use state ended early");
            return;
        }

        final int remainingBefore = shadow.method_6014();
        if (remainingBefore <= 1) {
            DebugLog.log(
                    "CONSUMPTION",
                    "CONSUME_BEGIN",
                    "item=" + pending.getItemId()
                            + ", count=" + pending.getObservedCount()
                            + ", executor=shadow_server"
                            + ", remainingTicks=" + remainingBefore
            );
        }
        shadow.method_6076();

        if (shadow.method_6115()) {
            return;
        }
        if (remainingBefore > 1) {
            cancelLocalConsumption(local, pending, "held item changed before completion");
            return;
        }

        // Completion: the visuals play on the local player, then the local player's use is ended
        // through method_6021, and the resulting stack is read from the same hand.
        playConsumeEffects(active, local, pending);
        local.method_6021();
        final class_1799 resultingStack = local.method_5998(pending.getHand());
        final class_2960 resultingItemId = class_7923.field_41178.method_10221(resultingStack.method_7909());
        final Set<class_2960> effectsAfter = collectEffectIds(local);
        // Effects present before but missing now, sorted by string form so the reported order does
        // not depend on set iteration order.
        final List<class_2960> removedEffects = pending.getEffectsBefore().stream()
                .filter(effect -> !effectsAfter.contains(effect))
                .sorted(Comparator.comparing(class_2960::toString))
                .toList();
        final SurvivalStateReport.ConsumptionContext reportContext =
                new SurvivalStateReport.ConsumptionContext(
                        pending.getSlot(),
                        pending.getHand(),
                        pending.getItemId(),
                        pending.getObservedCount(),
                        resultingItemId,
                        resultingStack.method_7947(),
                        removedEffects
                );
        DebugLog.log(
                "CONSUMPTION",
                "CONSUME_END",
                "consumed=" + pending.getItemId()
                        + ", beforeCount=" + pending.getObservedCount()
                        + ", result=" + resultingItemId + "x" + resultingStack.method_7947()
                        + ", removedEffects=" + removedEffects
                        + ", executor=shadow_server, "
                        + DebugLog.describePlayer(local, pending.getHand())
        );
        // Cleared before the report call, so an exception from the report cannot leave this
        // consumption pending.
        pendingConsumption = null;
        SurvivalReporter.reportConsumption(reportContext);
    }

    /**
     * Uses the visual stack copied at start, because the live stack may already be consumed or
     * replaced by now.
     */
    private static void playConsumeEffects(
            final ShadowPlayerContext active,
            final class_746 local,
            final PendingConsumption pending
    ) {
        active.requireCapability(ModPermission.CLIENT_VISUAL_OUTPUT, "Consumable.emitParticlesAndSounds");
        final class_1799 visualStack = pending.getVisualStack();
        final class_10124 consumable = visualStack.method_58694(class_9334.field_53964);
        // A stack without the class_9334.field_53964 component skips the visuals, with a log line;
        // the completion itself still goes ahead.
        if (consumable == null) {
            DebugLog.log(
                    "CONSUMPTION",
                    "CONSUME_VISUALS_SKIPPED",
                    "item=" + pending.getItemId() + ", reason=missing_consumable_component"
            );
            return;
        }

        consumable.method_62843(local.method_59922(), local, visualStack, 16);
        // The extra class_3417.field_19149 sound plays only when comp_3086 is not
        // class_1839.field_8946, with 0.5F and a value method_32750 derives from the local
        // player's method_59922 and the bounds 0.9F and 1.0F.
        final boolean foodCompletion = consumable.comp_3086() != class_1839.field_8946;
        if (foodCompletion) {
            local.method_5783(
                    class_3417.field_19149,
                    0.5F,
                    class_3532.method_32750(local.method_59922(), 0.9F, 1.0F)
            );
        }
        DebugLog.log(
                "CONSUMPTION",
                "CONSUME_VISUALS_PROJECTED",
                "item=" + pending.getItemId()
                        + ", executor=local_player"
                        + ", particles=16"
                        + ", sound=" + (foodCompletion ? "player_burp" : "native_drink")
        );
    }

    /**
     * Used when the shadow's use ends before the completion condition holds; it ends the local
     * player's use through method_6021, clears the pending record and logs the reason.
     */
    private static void cancelLocalConsumption(
            final class_746 local,
            final PendingConsumption pending,
            final String reason
    ) {
        local.method_6021();
        pendingConsumption = null;
        DebugLog.log(
                "CONSUMPTION",
                "SHADOW_CONSUMABLE_USE_CANCELLED",
                "item=" + pending.getItemId() + ", reason=" + reason
        );
    }

    /**
     * Maps each active effect on the player to its class_7923.field_41174 id. Duplicates collapse,
     * and the returned set cannot be modified.
     */
    private static Set<class_2960> collectEffectIds(final class_746 player) {
        final HashSet<class_2960> result = new HashSet<>();
        for (final class_1293 effect : player.method_6026()) {
            result.add(class_7923.field_41174.method_10221(effect.method_5579().comp_349()));
        }
        return Set.copyOf(result);
    }

    /**
     * Called by tick and by most hooks before they act on the shadow. Position, rotation,
     * velocity, flags, equipment and field_6012 follow the local player. When any feature is
     * enabled, each health or food value that its flag marks as not predicted is pulled from the
     * local player; when none is enabled, the shared food object makes that pulling unnecessary.
     */
    public static void copyLocalToShadow(final class_746 local, final class_3222 shadow) {
        shadow.method_60949(local.method_73189(), local.method_36454(), local.method_36455());
        shadow.field_6241 = local.field_6241;
        shadow.field_6259 = local.field_6259;
        shadow.field_6283 = local.field_6283;
        shadow.field_6220 = local.field_6220;
        shadow.method_18799(local.method_18798());
        shadow.method_52208(local.method_18798());
        // The shadow's attributes were assigned the local's method_6127 object at startup, so this
        // copy runs only if the two objects have since become different.
        if (shadow.method_6127() != local.method_6127()) {
            shadow.method_6127().method_26846(local.method_6127());
        }
        syncShadowEquipment(local, shadow);
        shadow.method_5728(local.method_5624());
        shadow.method_5660(local.method_5715());
        shadow.method_18380(local.method_18376());
        // method_23669 or method_66281 runs only when the two method_6128 values differ, so no
        // call is repeated tick after tick.
        if (local.method_6128() != shadow.method_6128()) {
            if (local.method_6128()) {
                shadow.method_23669();
            } else {
                shadow.method_66281();
            }
        }
        shadow.method_24830(local.method_24828());
        shadow.field_6012 = local.field_6012;
        if (ClientSurvivalBridge.isAnyFeatureEnabled()) {
            if (!ClientSurvivalBridge.isHealthOrFireSyncing()) {
                shadow.method_6033(local.method_6032());
            }
            final class_1702 predicted = shadow.method_7344();
            final class_1702 authoritative = local.method_7344();
            if (!ClientSurvivalBridge.isSaturationSyncEnabled()) {
                predicted.method_7580(authoritative.method_7586());
            }
            if (!ClientSurvivalBridge.isExhaustionSyncEnabled()) {
                predicted.method_7581(authoritative.method_7589());
            }
        }
    }

    /**
     * Builds an independent class_1702 holding the two method values and both fields, so writes to
     * the copy leave the source unchanged.
     */
    private static class_1702 copyFoodStats(final class_1702 source) {
        final class_1702 copy = new class_1702();
        copy.method_7580(source.method_7586());
        copy.method_7581(source.method_7589());
        copy.field_7752 = source.field_7752;
        copy.field_7755 = source.field_7755;
        return copy;
    }

    /**
     * Acts only when the given pair is the live runtime's pair. For each slot in
     * class_1304.field_54086 whose stack differs from the cached one, it removes the old stack's
     * modifiers by comp_2447 id and adds the new stack's, skipping attributes whose method_6168 is
     * true, then caches the new stack.
     */
    private static void syncShadowEquipment(final class_746 local, final class_3222 shadow) {
        final ShadowPlayerContext active = runtime;
        if (active == null || active.getLocalPlayer() != local || active.getServerPlayer() != shadow) {
            return;
        }

        for (final class_1304 slot : class_1304.field_54086) {
            final class_1799 current = local.method_6118(slot);
            final class_1799 previous = active.getEquipment(slot);
            if (class_1799.method_7973(previous, current)) {
                continue;
            }

            previous.method_57354(slot, (attribute, modifier) -> {
                if (attribute.comp_349().method_6168()) {
                    return;
                }
                final class_1324 instance = shadow.method_5996(attribute);
                if (instance != null) {
                    instance.method_6200(modifier.comp_2447());
                }
            });
            current.method_57354(slot, (attribute, modifier) -> {
                if (attribute.comp_349().method_6168()) {
                    return;
                }
                final class_1324 instance = shadow.method_5996(attribute);
                if (instance != null) {
                    instance.method_55696(modifier);
                }
            });
            active.setEquipment(slot, current);
        }
    }

    /**
     * STARTING lasts from start until onStartFinished runs; start handles FAILED like OFF and
     * launches again.
     */
    public enum ShadowState {
        OFF,
        STARTING,
        READY,
        FAILED
    }

    /**
     * Filled by captureVitals from both players; the get accessors return the same values as the
     * record's own accessors.
     */
    public record VitalsSnapshot(
            float health,
            float maxHealth,
            float absorption,
            int foodLevel,
            float saturation,
            float exhaustion,
            int foodTickTimer,
            int invulnerableTime
    ) {
        public float getHealth() { return health; }
        public float getMaxHealth() { return maxHealth; }
        public float getAbsorption() { return absorption; }
        public int getFoodLevel() { return foodLevel; }
        public float getSaturation() { return saturation; }
        public float getExhaustion() { return exhaustion; }
        public int getFoodTickTimer() { return foodTickTimer; }
        public int getInvulnerableTime() { return invulnerableTime; }
    }

    /**
     * NONE, holding 0 ticks and no damage, is returned when the feature gate does not run or no
     * runtime is ready.
     */
    public record FireTickResult(int fireTicks, boolean damageDue) {
        static final FireTickResult NONE = new FireTickResult(0, false);

        public int getFireTicks() { return fireTicks; }
        public boolean isDamageDue() { return damageDue; }
    }

    /**
     * Data captured when a consumption starts and read when it completes or is cancelled.
     */
    record PendingConsumption(
            int slot,
            class_1268 hand,
            class_2960 itemId,
            int observedCount,
            int durationTicks,
            class_1799 visualStack,
            Set<class_2960> effectsBefore
    ) {
        /**
         * Defensive copies: the stack through method_7972 and the effect ids through Set.copyOf,
         * which rejects a null set or null elements.
         */
        PendingConsumption {
            visualStack = visualStack.method_7972();
            effectsBefore = Set.copyOf(effectsBefore);
        }

        public int getSlot() { return slot; }
        public class_1268 getHand() { return hand; }
        public class_2960 getItemId() { return itemId; }
        public int getObservedCount() { return observedCount; }
        public int getDurationTicks() { return durationTicks; }
        public class_1799 getVisualStack() { return visualStack; }
        public Set<class_2960> getEffectsBefore() { return effectsBefore; }
    }
}
