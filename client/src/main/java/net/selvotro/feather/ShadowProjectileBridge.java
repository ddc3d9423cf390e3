/*
 * Predicts projectile shots on the client. Each shot is simulated on a shadow entity built in the
 * shadow level and for the shadow player of the ShadowPlayerContext. A local mirror entity copies
 * that shadow entity's position and velocity every tick. The entry points tryUseInstantItem,
 * tryFireCrossbow and tryReleaseWeapon check feature flags and runtime readiness, then
 * launchProjectileVolley builds a ProjectileHandle, wraps it in a Mirror entity and registers it
 * in ownedMirrors. Each mirror tick goes through tickMirror, which sends the launch report once,
 * drains the impact events queued by the shadow entity's hit overrides and ends the mirror on a
 * terminal event. Crossbow loads and volleys are tracked per weapon slot in ownedActions and
 * pendingRollbacks until the server acknowledges or rejects them, while server-announced
 * projectiles arrive through spawnMirror, applyProjectileUpdate and removeMirror and are replayed
 * by the Synced types.
 */
package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1667;
import net.minecraft.class_1676;
import net.minecraft.class_1684;
import net.minecraft.class_1744;
import net.minecraft.class_1753;
import net.minecraft.class_1764;
import net.minecraft.class_1776;
import net.minecraft.class_1799;
import net.minecraft.class_1811;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8956;
import net.minecraft.class_9239;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ShadowProjectileBridge {
    /**
     * Mirrors of projectiles launched by this client, keyed by the id allocated at launch, which
     * is also the mirror's and the shadow entity's entity id. Entries leave through removeMirror,
     * removeProjectile, processEvent, the end of MirrorArrow's linger and the per-tick sweep in
     * onClientTick.
     */
    static final Map<Integer, class_1297> ownedMirrors = new HashMap<>();
    /**
     * Synced entities created by spawnMirror, keyed by the payload's entity id;
     * applyProjectileUpdate and removeMirror look them up here, and onClientTick drops entries
     * whose entity has been removed.
     */
    private static final Map<Integer, class_1297> observedProjectiles = new HashMap<>();
    /**
     * Holds true only while ShadowWindCharge runs its superclass handler in method_55055; the
     * previous value is restored in a finally block, so a nested use leaves the outer value in
     * place.
     */
    static final ThreadLocal<Boolean> applyingLocalHit = ThreadLocal.withInitial(() -> false);
    /**
     * Predicted charged-projectile state per weapon slot, where -1 is the hand mapped by
     * weaponSlotFor and any other value is the selected inventory slot; restoreClientCrossbow
     * writes this state back onto the stack whenever the stack in that slot differs from it.
     */
    private static final Map<Integer, OwnedAction> ownedActions = new HashMap<>();
    /**
     * Rollback state per action sequence, used if the server rejects the action; beginOwnedAction
     * and abortOwnedAction remove older entries for the same slot, so each slot has at most one
     * pending entry.
     */
    private static final Map<Long, PendingRollback> pendingRollbacks = new HashMap<>();

    /**
     * Set when a volley fires and cleared by tickCrossbow once the key binding it polls is no
     * longer pressed; while set, fireLoadedCrossbow reports the use as handled but launches
     * nothing, so holding the input fires one volley.
     */
    private static boolean volleyTriggerHeld;
    /**
     * Pre-incremented in beginOwnedAction, so the first sequence after reset() is 1;
     * launchProjectile passes 0L as the weapon action sequence, which never collides with a real
     * one.
     */
    private static long actionSequenceCounter;

    /**
     * Static holder only; no instances.
     */
    private ShadowProjectileBridge() {
    }

    /**
     * Handles the two instant-use items locally, selected by item type, and returns true only when
     * a projectile was launched. A false return means nothing was launched, consumed or put on
     * cooldown, because every check runs before FeatureStateCache.execute starts the use.
     */
    public static boolean tryUseInstantItem(class_746 player, class_1268 hand) {
        ShadowProjectile kind;
        ProtocolFeature feature;
        class_1799 stack = player.method_5998(hand);

        if (stack.method_7909() instanceof class_1776) {
            kind = ShadowProjectile.ENDER_PEARL;
            feature = ProtocolFeature.ENDER_PEARL;
        } else if (stack.method_7909() instanceof class_9239) {
            kind = ShadowProjectile.WIND_CHARGE;
            feature = ProtocolFeature.WIND_CHARGE;
        } else {
            return false;
        }
        // All three gates must pass; if any one fails the call returns before an id is allocated
        // or any stack is touched.
        if (!FeatureRegistry.isEnabled(feature) || !shadowRuntimeReady() || !ProjectileIdAllocator.isAvailable()) {
            return false;
        }
        // The same cooldown query that reportLaunch records after the launch; an active cooldown
        // blocks the use.
        if (player.method_7357().method_7904(stack)) {
            return false;
        }
        // Runs the use under FeatureStateCache.execute with false as the fallback result.
        return FeatureStateCache.execute(feature, "tryUseInstant", false, () -> performInstantUse(player, hand, kind, stack));
    }

    /**
     * Launches, plays the sound for the kind, consumes one item, then starts the cooldown. The
     * one-item copy is taken first because the held stack may be empty after the consume step and
     * could no longer supply the cooldown component.
     */
    private static boolean performInstantUse(
        class_746 player,
        class_1268 hand,
        ShadowProjectile kind,
        class_1799 stack
    ) {
        // Kept for the cooldown step; with a held stack of 1, the live stack is empty by the time
        // the component is read.
        class_1799 usedStack = stack.method_46651(1);

        // Instant items have no weapon, so an empty weapon stack, 0 charge ticks and a fixed speed
        // are passed. launchProjectileVolley reads the held count before the consume step below,
        // so 16 pearls are recorded as 16 before and 15 after.
        launchProjectile(player, hand, kind, stack.method_46651(1), class_1799.field_8037, 0, 1.5F);
        // The sound depends only on the kind; no other kind reaches this point because
        // tryUseInstantItem returns early for other items.
        if (kind == ShadowProjectile.ENDER_PEARL) {
            player.method_73183().method_8486(
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                EmoteSounds.DEFAULT_SOUND,
                EmoteSounds.DEFAULT_SOUND_CATEGORY,
                0.5F,
                EmoteSounds.pitchFromRandom(player.method_73183().method_8409().method_43057()),
                false);
        } else if (kind == ShadowProjectile.WIND_CHARGE) {
            player.method_73183().method_8486(
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                SoundUtils.clickSound,
                SoundUtils.soundCategory,
                0.5F,
                SoundUtils.attenuate(player.method_73183().method_8409().method_43057()),
                false);
        }
        // Runs after the launch so that launchProjectileVolley has already read the unconsumed
        // count.
        stack.method_57008(1, player);

        // Null when the item carries no cooldown component, in which case no cooldown is started.
        var cooldown = usedStack.method_58694(class_9334.field_53966);
        if (cooldown != null) {
            cooldown.method_62862(usedStack, player);
        }
        return true;
    }

    /**
     * Fires a loaded crossbow through FeatureStateCache.execute with false as the fallback result;
     * the actual checks and launches are in fireLoadedCrossbow.
     */
    public static boolean tryFireCrossbow(class_746 player, class_1268 hand) {
        return FeatureStateCache.execute(
            ProtocolFeature.CROSSBOW,
            "tryFireLoadedCrossbow",
            false,
            () -> fireLoadedCrossbow(player, hand));
    }

    /**
     * Fires every supported projectile stored in the held crossbow as one volley. Each projectile
     * gets an id, a spread angle and the same volley id, and the weapon's charged state is cleared
     * as an owned action whose rollback restores the original projectiles. Returns false when
     * nothing may be fired, and true both for a real volley and for a suppressed repeat.
     */
    private static boolean fireLoadedCrossbow(class_746 player, class_1268 hand) {
        int weaponSlot = weaponSlotFor(player, hand);
        // Reconciles first, so a stack whose charged state was overwritten by a server sync is put
        // back to the predicted state before the charged check reads it; without this a predicted
        // load could look empty.
        restoreClientCrossbow(player, weaponSlot, "pre-use reconciliation");
        class_1799 weapon = player.method_5998(hand);
        // Only a crossbow that reports itself charged can fire; anything else returns false with
        // no state changed.
        if (!(weapon.method_7909() instanceof class_1764) || !class_1764.method_7781(weapon)) return false;
        boolean clientFiringEnabled = FeatureRegistry.isEnabled(ProtocolFeature.CROSSBOW);
        boolean shadowRuntimeReady = shadowRuntimeReady();
        // A missing component reads as the empty charged-projectiles value, which leaves the
        // projectile list empty.
        class_9278 charged = weapon.method_58695(class_9334.field_49649, class_9278.field_49298);
        // Keeps only entries whose item is a class_1744, each reduced to a single-item copy; if
        // nothing survives the filter, the gate below receives false for having projectiles.
        List<class_1799> projectiles = charged.method_57437()
                .stream()
                .filter(projectile -> projectile.method_7909() instanceof class_1744)
                .map(projectile -> projectile.method_46651(1))
                .toList();
        boolean projectileIdAvailable = ProjectileIdAllocator.isAvailable();
        if (ProjectileFiringGate.shouldBlockFiring(
                clientFiringEnabled,
                shadowRuntimeReady,
                !projectiles.isEmpty(),
                projectileIdAvailable)) {
            // Names the first failing condition in gate order; for example, with the feature
            // enabled and the runtime ready but an empty list, the reason is "no supported loaded
            // projectile".
            String reason = !clientFiringEnabled ?
                    "client-side crossbow disabled" :
                    !shadowRuntimeReady ? "shadow runtime unavailable" :
                            projectiles.isEmpty() ? "no supported loaded projectile" :
                                    "no client projectile ID available";
            // Drops any prediction held for this slot, so restoreClientCrossbow no longer rewrites
            // the stack after a refused fire.
            abortOwnedAction(weaponSlot, reason);
            return false;
        }
        if (volleyTriggerHeld) {
            ClientTrace.log(
                    "SHADOW_CROSSBOW", "REPEAT_FIRE_SUPPRESSED",
                    "hand=" + hand + ", reason=use input has not been released");
            return true;
        }
        // Snapshot taken before the charged state is cleared and before any wear; it supplies the
        // spread calculation and is the weapon every projectile in the volley is launched with.
        class_1799 weaponBefore = weapon.method_7972();
        // Non-null here because shadowRuntimeReady, which checks the same call for null, passed
        // just above.
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        // Local player state is copied onto the shadow player before that player is used for the
        // spread calculation.
        HungerTracker.copyLocalToShadow(player, context.getServerPlayer());
        // The maximum spread comes from class_1890.method_60118, starting from 0.0F and using the
        // weapon snapshot, the shadow level and the shadow player.
        float maximumSpread = class_1890.method_60118(
                context.getServerLevel(), weaponBefore, context.getServerPlayer(), 0.0F);
        // One angle per projectile, produced by ProjectileSpread for this count and maximum
        // spread.
        float[] angles = ProjectileSpread.computeSpreadAngles(projectiles.size(), maximumSpread);
        List<Integer> projectileIds = new ArrayList<>(projectiles.size());
        // All ids are allocated before any launch, so the volley id (the first id) is known for
        // every projectile. If allocate returns 40, 41 and 42, every launch carries volleyId 40,
        // with indexes 0 to 2 and size 3.
        for (int index = 0; index < projectiles.size(); index++) projectileIds.add(ProjectileIdAllocator.allocate());
        int volleyId = projectileIds.getFirst();
        // Set before launching, so another use arriving before the key is released is suppressed.
        volleyTriggerHeld = true;
        // The desired state is empty and the rollback state is the current projectiles, so a
        // server rejection reloads the crossbow through handleActionResponse.
        long actionSequence = beginOwnedAction(
                weaponSlot,
                class_9278.field_49298,
                charged,
                CrossbowActionAckPacket.CrossbowAction.FIRE);
        // Clears the live stack to match the owned state recorded just above; reconciliation then
        // keeps it empty until the action is resolved.
        weapon.method_57379(class_9334.field_49649, class_9278.field_49298);
        for (int index = 0; index < projectiles.size(); index++) {
            // Every shot in the volley shares the weapon snapshot, a speed of 3.15F and the action
            // sequence, and differs in its projectile, angle, id and index.
            launchProjectileVolley(
                    player,
                    hand,
                    ShadowProjectile.ARROW,
                    projectiles.get(index),
                    weaponBefore,
                    0,
                    3.15F,
                    angles[index],
                    projectileIds.get(index),
                    volleyId,
                    index,
                    projectiles.size(),
                    actionSequence);
            // Called once per projectile, after that projectile's launch has read the current
            // damage. If each call adds one point, a weapon at 5 records 5 to 6 for index 0 and 6
            // to 7 for index 1.
            weapon.method_71012(1, player, hand);
        }
        player.method_73183().method_8486(
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            class_3417.field_15187,
            class_3419.field_15248,
            1.0F,
            1.0F,
            false);
        return true;
    }

    /**
     * Removes the owned action and every pending rollback for the slot, then logs the removed
     * sequence and the number of discarded rollbacks, computed by comparing the map size before
     * and after.
     */
    private static void abortOwnedAction(int weaponSlot, String reason) {
        OwnedAction removed = ownedActions.remove(weaponSlot);
        int pendingBefore = pendingRollbacks.size();
        pendingRollbacks.entrySet().removeIf(entry -> entry.getValue().weaponSlot == weaponSlot);
        ClientTrace.log(
                "SHADOW_CROSSBOW", "VANILLA_FIRE_OWNERSHIP_RELEASED",
                "weaponSlot=" + weaponSlot
                        + ", ownedActionSequence=" + (removed == null ? "none" : removed.actionSequence)
                        + ", pendingActionsDiscarded=" + (pendingBefore - pendingRollbacks.size())
                        + ", reason=" + reason);
    }

    /**
     * Handles release of the item currently in use. An empty active stack returns false, a
     * class_1753 item is gated by the bow feature and any other item by the crossbow feature, and
     * releaseWeapon rechecks the item type itself.
     */
    public static boolean tryReleaseWeapon(class_746 player) {
        class_1799 weapon = player.method_6030();
        if (weapon.method_7960()) return false;
        ProtocolFeature feature = weapon.method_7909() instanceof class_1753 ?
            ProtocolFeature.BOW : ProtocolFeature.CROSSBOW;
        return FeatureStateCache.execute(
            feature,
            "tryReleaseWeapon",
            false,
            () -> releaseWeapon(player, weapon));
    }

    /**
     * Bow release launches one arrow with power taken from the charge time; crossbow release loads
     * the crossbow if it was held long enough. Returns false whenever nothing happened.
     */
    private static boolean releaseWeapon(class_746 player, class_1799 weapon) {
        // Charge time is the item's full use duration minus the remaining use ticks; for example,
        // 72000 minus 71980 gives 20 charge ticks.
        int chargeTicks = weapon.method_7935(player) - player.method_6014();
        class_1268 hand = player.method_6058();

        if (weapon.method_7909() instanceof class_1753) {
            if (!(
                FeatureRegistry.isEnabled(ProtocolFeature.BOW) &&
                    shadowRuntimeReady())) {
                return false;
            }
            // Power is derived from charge ticks by class_1753.method_7722; anything below 0.1F is
            // treated as too short a draw and fires nothing.
            float power = class_1753.method_7722(chargeTicks);
            if (power < 0.1F) {
                return false;
            }
            // An empty result means there is no ammo to draw, so nothing fires.
            class_1799 ammo = player.method_18808(weapon);
            if (ammo.method_7960()) {
                return false;
            }
            ShadowPlayerContext context = HungerTracker.getReadyRuntime();
            // The runtime is fetched again here, so a null result still aborts cleanly.
            if (context == null) return false;
            HungerTracker.copyLocalToShadow(player, context.getServerPlayer());
            // Projectiles are drawn from the weapon and ammo for the shadow player; an empty list
            // aborts, and only the first entry is launched.
            List<class_1799> drawn = class_1811.method_57390(
                weapon,
                ammo,
                context.getServerPlayer());
            if (drawn.isEmpty()) {
                return false;
            }
            // Speed scales with power, so a full draw with power 1.0 gives 3.0F; the weapon is
            // passed as a copy so later wear does not alter it.
            launchProjectile(
                player,
                hand,
                ShadowProjectile.ARROW,
                drawn.getFirst(),
                weapon.method_7972(),
                chargeTicks,
                power * 3.0F);
            // Applied after the launch, so the launch records the damage from before this call.
            weapon.method_71012(1, player, hand);
            player.method_73183().method_8486(
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                class_3417.field_14600,
                class_3419.field_15248,
                1.0F,
                1.0F,
                false);
            return true;
        }
        // Reads the stack in the active hand and handles only a crossbow that is not yet charged;
        // everything else falls through to the final false.
        class_1799 heldWeapon = player.method_5998(hand);
        if (
            heldWeapon.method_7909() instanceof class_1764 &&
                !class_1764.method_7781(heldWeapon)
        ) {
            // Loading needs the feature, a ready runtime and at least the pull time that
            // class_1764.method_7775 reports for this weapon and player.
            if (
                !(
                    FeatureRegistry.isEnabled(ProtocolFeature.CROSSBOW) &&
                        shadowRuntimeReady()
                ) ||
                    chargeTicks < class_1764.method_7775(
                            heldWeapon,
                            player)
            ) {
                return false;
            }
            // The same load that tickCrossbow runs when the charge threshold is reached; only the
            // trigger label in the trace differs.
            return loadCrossbow(
                player,
                heldWeapon,
                hand,
                chargeTicks,
                "release fallback");
        }
        return false;
    }

    /**
     * Predicts a crossbow load. It draws projectiles through the shadow player, puts a loaded copy
     * of the weapon into the hand, consumes one ammo item, records an owned LOAD action, then
     * sends a CrossbowLoad report and evidence. Every early return happens before any stack or map
     * is changed, and true is returned only when the whole sequence ran.
     */
    private static boolean loadCrossbow(
        class_746 player,
        class_1799 weapon,
        class_1268 hand,
        int chargeTicks,
        String trigger
    ) {
        // Already charged means nothing to load; the tick and release paths can both reach this
        // call, and this check keeps a crossbow from being loaded twice.
        if (class_1764.method_7781(weapon)) {
            return false;
        }
        class_1799 ammo = player.method_18808(weapon);
        if (ammo.method_7960()) {
            return false;
        }

        int weaponSlot = weaponSlotFor(player, hand);
        // The ammo slot is found by instance identity; -1 means no inventory slot holds this exact
        // stack, and the load is abandoned before anything changes.
        int ammoSlot = findSlotOf(player, ammo);
        if (weaponSlot < -1 || ammoSlot < 0) {
            return false;
        }

        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        if (context == null) {
            return false;
        }
        HungerTracker.copyLocalToShadow(player, context.getServerPlayer());
        // The weapon snapshot, the ammo count and the one-item ammo unit are all captured before
        // the hand is replaced or ammo consumed, so the report describes the state before the
        // load.
        class_1799 before = weapon.method_7972();
        int ammoBefore = ammo.method_7947();
        class_1799 ammoUnit = ammo.method_46651(1);
        // Copies are passed, so the live weapon and ammo stacks are changed only by the
        // replacement and consumeAmmo steps below.
        List<class_1799> loadedProjectiles = class_1811.method_57390(
            before.method_7972(),
            ammo.method_7972(),
            context.getServerPlayer());
        if (loadedProjectiles.isEmpty()) {
            return false;
        }

        class_9278 chargedProjectiles = class_9278.method_57441(
            loadedProjectiles);
        // The loaded state is built on a copy, and the hand then receives that new stack object;
        // the identity search for the ammo slot has to run before this point.
        class_1799 loadedWeapon = weapon.method_7972();
        loadedWeapon.method_57379(
            class_9334.field_49649,
            chargedProjectiles);
        player.method_6122(hand, loadedWeapon);
        // Acts on the live ammo stack found in the inventory, so the inventory count drops
        // directly.
        consumeAmmo(player, ammo);
        player.method_73183().method_8486(
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            class_3417.field_14626.comp_349(),
            class_3419.field_15248,
            1.0F,
            1.0F,
            false);
        // The desired state is the newly loaded projectiles and the rollback state is the pre-load
        // component (empty when it was missing), so a rejection unloads the crossbow again.
        long actionSequence = beginOwnedAction(
            weaponSlot,
            chargedProjectiles,
            before.method_58695(
                class_9334.field_49649,
                class_9278.field_49298),
            CrossbowActionAckPacket.CrossbowAction.LOAD);
        // The after-count is clamped at zero: 5 arrows give 5 and 4, while a count of 0 gives 0
        // and 0.
        CrossbowLoad loadReport = new CrossbowLoad(
            FeatureRegistry.getRevision(),
            actionSequence,
            weaponSlot,
            ammoSlot,
            chargeTicks,
            before,
            loadedWeapon.method_7972(),
            ammoUnit,
            ammoBefore,
            Math.max(0, ammoBefore - 1));
        ClientPacketSender.send(loadReport);
        // Evidence for the load, including the quick-charge level read from the weapon snapshot
        // and the charged flag before and after.
        EvidenceReporter.report(
                ProtocolFeature.CROSSBOW,
                CalculationReports.ChangeKind.CROSSBOW_LOAD,
                "projectile/crossbow_load",
                CalculationReports.ReportOutcome.APPLIED,
                null,
                evidence -> evidence
                        .putLong("crossbow/action_sequence", actionSequence)
                        .putLong("crossbow/weapon_slot", weaponSlot)
                        .putLong("crossbow/ammo_slot", ammoSlot)
                        .putLong("crossbow/charge_ticks", chargeTicks)
                        .putLong("crossbow/quick_charge_level", class_1890.method_8225(
                                player.method_56673().method_66874(class_1893.field_9098),
                                before))
                        .putId(
                                "crossbow/weapon",
                                class_7923.field_41178.method_10221(before.method_7909()))
                        .putId(
                                "crossbow/ammo",
                                class_7923.field_41178.method_10221(ammoUnit.method_7909()))
                        .putLong("crossbow/ammo_count_before", ammoBefore)
                        .putLong("crossbow/ammo_count_after", Math.max(0, ammoBefore - 1))
                        .putLong(
                                "crossbow/loaded_projectile_count",
                                chargedProjectiles.method_57437().size())
                        .putBoolean(
                                "crossbow/charged_before",
                                class_1764.method_7781(before))
                        .putBoolean(
                                "crossbow/charged_after",
                                class_1764.method_7781(loadedWeapon)));
        ClientTrace.log(
                "SHADOW_CROSSBOW", "LOAD_COMPLETED_LOCAL",
                "trigger=" + trigger
                        + ", chargeTicks=" + chargeTicks
                        + ", projectiles=" + loadedProjectiles.size());
        return true;
    }

    /**
     * Removes one item from the given stack instance in place unless the abilities flag tested
     * here is set.
     */
    private static void consumeAmmo(class_746 player, class_1799 ammo) {
        if (!player.method_31549().field_7477) {
            ammo.method_7934(1);
        }
    }

    /**
     * Compares stacks by reference, not by content, so an equal-looking stack elsewhere never
     * matches; the lowest matching slot wins and -1 means none.
     */
    private static int findSlotOf(class_746 player, class_1799 stack) {
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            if (player.method_31548().method_5438(slot) == stack) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * The hand equal to class_1268.field_5810 maps to -1, which stackInSlot reads back through
     * player.method_6079(); the other hand maps to the selected slot from method_67532.
     */
    private static int weaponSlotFor(class_746 player, class_1268 hand) {
        return hand == class_1268.field_5810 ? -1 : player.method_31548().method_67532();
    }

    /**
     * Inverse of weaponSlotFor, so a slot key stored in ownedActions can be resolved to the stack
     * currently there.
     */
    private static class_1799 stackInSlot(class_746 player, int weaponSlot) {
        return weaponSlot == -1 ?
            player.method_6079() :
            player.method_31548().method_5438(weaponSlot);
    }

    /**
     * Starts a tracked crossbow action for a slot and returns its sequence, which the server
     * echoes as the ack id read by handleActionResponse. Both stored states are copies, so later
     * edits to the passed components or their stacks do not reach the stored states. Any older
     * pending rollback for the slot is discarded, so only the newest action on a slot can still
     * roll back.
     */
    private static long beginOwnedAction(
        int weaponSlot,
        class_9278 desired,
        class_9278 rollback,
        CrossbowActionAckPacket.CrossbowAction action
    ) {
        long actionSequence = ++actionSequenceCounter;
        long featureRevision = FeatureRegistry.getRevision();
        class_9278 owned = copyCharged(desired);
        ownedActions.put(weaponSlot, new OwnedAction(
                featureRevision,
                actionSequence,
                owned));
        // Runs before the put, so the new entry is the only pending rollback for this slot.
        pendingRollbacks.entrySet().removeIf(
                entry -> entry.getValue().weaponSlot == weaponSlot);
        pendingRollbacks.put(actionSequence, new PendingRollback(
                featureRevision,
                weaponSlot,
                action,
                copyCharged(rollback)));
        return actionSequence;
    }

    /**
     * Rebuilds the component from copies of each contained stack, so the result shares no stack
     * objects with the input.
     */
    private static class_9278 copyCharged(class_9278 projectiles) {
        return class_9278.method_57441(projectiles.method_57437()
                .stream()
                .map(class_1799::method_7972)
                .toList());
    }

    /**
     * Ready means a runtime exists, it grants VANILLA_PROJECTILES, and the launch payload type can
     * currently be sent; every launch path checks this before allocating ids.
     */
    private static boolean shadowRuntimeReady() {
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        return context != null &&
            context.hasCapability(ModPermission.VANILLA_PROJECTILES) &&
            ClientPacketSender.canSend(ShadowProjectileLaunchPayload.TYPE);
    }

    /**
     * Single-shot form of launchProjectileVolley: one fresh id serves as both projectile and
     * volley id, with angle 0, index 0, size 1 and action sequence 0L.
     */
    private static void launchProjectile(
        class_746 player,
        class_1268 hand,
        ShadowProjectile kind,
        class_1799 projectileStack,
        class_1799 weaponStack,
        int chargeTicks,
        float speed
    ) {
        int projectileId = ProjectileIdAllocator.allocate();
        launchProjectileVolley(
                player, hand, kind, projectileStack, weaponStack, chargeTicks, speed,
                0.0F, projectileId, projectileId, 0, 1, 0L);
    }

    /**
     * Creates the shadow entity for one projectile through ProjectileHandle.createHandle, then
     * builds the matching mirror with its LaunchData, places it at the shadow entity's state, adds
     * it to the client level and registers it in ownedMirrors. Returns silently without a mirror
     * when no runtime is ready.
     */
    private static void launchProjectileVolley(
        class_746 player,
        class_1268 hand,
        ShadowProjectile kind,
        class_1799 projectileStack,
        class_1799 weaponStack,
        int chargeTicks,
        float speed,
        float shotAngle,
        int projectileId,
        int volleyId,
        int volleyIndex,
        int volleySize,
        long weaponActionSequence
    ) {
        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        if (context == null) return;
        HungerTracker.copyLocalToShadow(player, context.getServerPlayer());

        int id = projectileId;
        // Same slot mapping as weaponSlotFor: -1 for the hand mapped there, otherwise the selected
        // slot.
        int sourceSlot = hand == class_1268.field_5810 ?
                -1 : player.method_31548().method_67532();
        class_1799 source = player.method_5998(hand);
        // Count and damage are read from the held stack before any consumption or wear by the
        // caller, so they are the before values.
        int sourceBefore = source.method_7947();
        // A stack for which method_7963 is false is recorded with damage 0.
        int damageBefore = source.method_7963() ? source.method_7919() : 0;
        ProjectileHandle handle = ProjectileHandle.createHandle(
            context,
            kind,
            id,
            projectileStack,
            weaponStack,
            chargeTicks,
            speed,
            shotAngle);
        // The tick window is captured at launch; tickMirror turns it into the launch packet's
        // timing on the mirror's first tick.
        TickSync.TickWindow pending = TickSync.captureTickWindow();
        // The after-values are predicted from the kind: arrows keep their count and gain one
        // damage point, other kinds lose one item and keep their damage. For example, 16 pearls at
        // damage 0 are recorded as 16 to 15 and 0 to 0.
        class_1297 mirror = createMirror(
            (class_638) player.method_73183(),
            player,
            handle,
            new LaunchData(
                pending,
                kind,
                id,
                sourceSlot,
                weaponActionSequence,
                chargeTicks,
                volleyId,
                volleyIndex,
                volleySize,
                projectileStack,
                weaponStack,
                sourceBefore,
                Math.max(0, sourceBefore - (kind == ShadowProjectile.ARROW ? 0 : 1)),
                damageBefore,
                damageBefore + (kind == ShadowProjectile.ARROW ? 1 : 0),
                handle.position(),
                handle.velocity()));
        // Giving the mirror the shadow entity's id lets server payloads and removeProjectile find
        // it in ownedMirrors by that id.
        mirror.method_5838(id);
        mirror.method_33574(handle.position());
        mirror.method_18799(handle.velocity());
        orientArrow(mirror, handle);
        // Called here and again at the start of every tickMirror, before the position and velocity
        // are copied.
        mirror.method_22862();
        ((class_638) player.method_73183())
            .method_53875(mirror);
        // Registered only after the mirror is in the client level.
        ownedMirrors.put(id, mirror);
    }

    /**
     * Chooses the mirror type for the handle's kind; the arrow mirror also receives the weapon
     * stack, and the wind charge mirror takes its start position from the owner.
     */
    private static class_1297 createMirror(
        class_638 level,
        class_746 owner,
        ProjectileHandle handle,
        LaunchData launch
    ) {
        class_1297 created = switch (handle.kind) {
            case ENDER_PEARL -> new MirrorEnderPearl(
                level, owner, launch.projectileStack, handle, launch);
            case ARROW -> new MirrorArrow(
                level, owner, launch.projectileStack, launch.weaponStack,
                handle, launch);
            case WIND_CHARGE -> new MirrorWindCharge(
                owner, level, handle, launch);
        };
        return created;
    }

    /**
     * Creates a Synced replay entity for a server-announced projectile. The owner is looked up by
     * id, and when it is not a class_1309 the local client player stands in as owner. Nothing
     * happens while the client has no level.
     */
    public static void spawnMirror(ShadowProjectileSpawn payload) {
        var client = class_310.method_1551();
        if (client.field_1687 == null) return;
        class_1297 owner = client.field_1687.method_18470(payload.ownerId());
        class_1309 living =
            owner instanceof class_1309 livingOwner ?
                livingOwner :
                client.field_1724;
        class_1297 created = switch (payload.kind()) {
            case ENDER_PEARL -> new SyncedEnderPearl(
                client.field_1687, living, payload);
            case ARROW -> new SyncedArrow(client.field_1687, living, payload);
            case WIND_CHARGE -> new SyncedWindCharge(
                living, client.field_1687, payload);
        };
        class_1297 entity = created;
        // The payload's entity id becomes the entity's id and the key in observedProjectiles,
        // which later updates and impacts use.
        entity.method_5838(payload.entityId());
        ((SyncedProjectile) entity).applyInitialState();
        // The initial snap can leave the entity already removed, in which case it is neither added
        // to the level nor tracked.
        if (!entity.method_31481()) {
            client.field_1687.method_53875(entity);
            observedProjectiles.put(payload.entityId(), entity);
        }
    }

    /**
     * Updates for unknown ids or removed entities are dropped.
     */
    public static void applyProjectileUpdate(VirtualProjectileState payload) {
        class_1297 entity = observedProjectiles.get(payload.projectileId());
        if (entity instanceof SyncedProjectile synced && !entity.method_31481()) {
            synced.applyUpdate(payload);
        }
    }

    /**
     * Ends the projectile named by an impact payload. Both maps are cleared for the id first, and
     * an owned mirror is always discarded. A replayed arrow that hit a block is left stuck in the
     * block, while any other observed entity is discarded.
     */
    public static void removeMirror(ShadowProjectileImpact payload) {
        class_1297 owned = ownedMirrors.remove(payload.getSourceId());
        class_1297 observed = observedProjectiles.remove(payload.getSourceId());
        if (owned != null) {
            owned.method_31472();
            ClientTrace.log(
                    "SHADOW_PROJECTILE", "OWNER_MIRROR_CLEANED",
                    "kind=" + payload.getProjectileType()
                            + ", id=" + payload.getSourceId()
                            + ", serverImpact=" + payload.toVec3());
        }

        // An entity hit ends the observed projectile outright, even when it is an arrow.
        if (payload.hasHitEntity()) {
            if (observed != null) observed.method_31472();
            return;
        }

        // Only a replayed arrow with a block hit lands; landOnBlock ignores a second landing if
        // the arrow already landed on its own.
        if (
            observed instanceof SyncedArrow arrow &&
            payload.hasHitBlock()
        ) {
            arrow.landOnBlock(
                payload.toVec3(),
                payload.getHitBlock(),
                payload.getHitFace());
        } else if (observed != null) {
            observed.method_31472();
        }
    }

    /**
     * Runs every client tick. It prunes removed entities from both maps, then runs crossbow upkeep
     * under FeatureStateCache only while the crossbow feature is enabled.
     */
    public static void onClientTick(class_310 client) {
        if (!ownedMirrors.isEmpty()) {
            ownedMirrors.entrySet()
                .removeIf(entry -> entry.getValue().method_31481());
        }
        if (!observedProjectiles.isEmpty()) {
            observedProjectiles.entrySet()
                .removeIf(entry -> entry.getValue().method_31481());
        }
        if (!FeatureRegistry.isEnabled(ProtocolFeature.CROSSBOW)) {
            return;
        }
        FeatureStateCache.execute(
            ProtocolFeature.CROSSBOW,
            "tickCrossbow",
            () -> tickCrossbow(client));
    }

    /**
     * Runs crossbow upkeep in three steps: reconcile owned slots, auto-load a crossbow whose
     * charge reached the required pull time, and release the volley latch once the input is up.
     * Reconciling comes first, so the charged check reads the predicted state.
     */
    private static void tickCrossbow(class_310 client) {
        class_746 player = client.field_1724;
        if (player != null) {
            reconcileOwnedActions(player, "client tick");
        }
        if (player != null && player.method_6115()) {
            class_1268 hand = player.method_6058();
            class_1799 weapon = player.method_5998(hand);
            if (
                weapon.method_7909() instanceof class_1764 &&
                    !class_1764.method_7781(weapon) &&
                    FeatureRegistry.isEnabled(ProtocolFeature.CROSSBOW) &&
                    shadowRuntimeReady()
            ) {
                int chargeTicks = weapon.method_7935(player) -
                    player.method_6014();
                // After a successful load the hand holds a charged crossbow, so the next tick
                // fails the uncharged check and does not load again.
                if (chargeTicks >= class_1764.method_7775(
                        weapon, player)) {
                    loadCrossbow(player, weapon, hand, chargeTicks,
                            "charge threshold");
                }
            }
        }
        // Clears the latch only on a tick when the key binding polled here is not pressed; until
        // then fireLoadedCrossbow suppresses new volleys.
        if (
            volleyTriggerHeld &&
            !client.field_1690.field_1904.method_1434()
        ) {
            volleyTriggerHeld = false;
            ClientTrace.log(
                    "SHADOW_CROSSBOW", "TRIGGER_RELEASED",
                    "next volley is eligible");
        }
    }

    /**
     * Drops the id from both maps and discards whichever entities were found; an unknown id does
     * nothing.
     */
    public static void removeProjectile(int projectileId) {
        class_1297 owned = ownedMirrors.remove(projectileId);
        if (owned != null) owned.method_31472();
        class_1297 observed = observedProjectiles.remove(projectileId);
        if (observed != null) {
            observed.method_31472();
        }
    }

    /**
     * With the crossbow feature disabled, all owned and pending state is dropped without touching
     * any stack. Otherwise every owned slot is reconciled, iterating over a copy of the keys
     * because restoreClientCrossbow can remove entries during the loop.
     */
    public static void reconcileOwnedActions(
        class_746 player,
        String source
    ) {
        if (!FeatureRegistry.isEnabled(ProtocolFeature.CROSSBOW)) {
            ownedActions.clear();
            pendingRollbacks.clear();
            return;
        }
        for (Integer weaponSlot : List.copyOf(ownedActions.keySet())) {
            restoreClientCrossbow(player, weaponSlot, source);
        }
    }

    /**
     * Rewrites the slot's stack to the owned charged state when they differ. An owned action from
     * an older feature revision is dropped while its pending rollback is kept, and a slot that no
     * longer holds a class_1764 drops both. For example, a sync that empties a crossbow the client
     * predicted as loaded is reloaded here and logged.
     */
    private static void restoreClientCrossbow(
        class_746 player,
        int weaponSlot,
        String source
    ) {
        OwnedAction owned = ownedActions.get(weaponSlot);
        if (owned == null) return;
        if (owned.featureRevision != FeatureRegistry.getRevision()) {
            ownedActions.remove(weaponSlot);
            return;
        }
        class_1799 weapon = stackInSlot(player, weaponSlot);
        if (!(weapon.method_7909() instanceof class_1764)) {
            ownedActions.remove(weaponSlot);
            pendingRollbacks.entrySet().removeIf(
                    entry -> entry.getValue().weaponSlot == weaponSlot);
            return;
        }
        class_9278 received = weapon.method_58695(
                class_9334.field_49649,
                class_9278.field_49298);
        if (received.equals(owned.charged)) return;

        // A fresh copy is written, so the stored owned state never shares stacks with the live
        // item.
        weapon.method_57379(class_9334.field_49649, copyCharged(owned.charged));
        ClientTrace.log(
                "SHADOW_CROSSBOW", "CLIENT_STATE_PRESERVED",
                "weaponSlot=" + weaponSlot
                        + ", actionSequence=" + owned.actionSequence
                        + ", ownedCharged=" + !owned.charged.method_57442()
                        + ", receivedCharged=" + !received.method_57442()
                        + ", source=" + source);
    }

    /**
     * Settles a pending action from the server's reply. The entry is removed first, and a reply
     * whose revision, slot or action does not match it is ignored. On rejection, when the slot's
     * owned action is still the rejected sequence, the owned state becomes the rollback state and
     * is applied at once. On success only the pending entry goes away, and the owned state keeps
     * being enforced by reconciliation.
     */
    public static void handleActionResponse(
        CrossbowActionAckPacket payload
    ) {
        PendingRollback pending = pendingRollbacks.remove(payload.ackId());
        if (
            pending == null ||
                pending.featureRevision != payload.revision() ||
                pending.weaponSlot != payload.slot() ||
                pending.action != payload.action()
        ) {
            return;
        }
        OwnedAction owned = ownedActions.get(payload.slot());
        // A newer action on the slot carries a different sequence, so a late rejection of an older
        // action never undoes it.
        if (
            !payload.success() &&
                owned != null &&
                owned.actionSequence == payload.ackId()
        ) {
            // The owned entry keeps the acknowledged revision and sequence but now holds the
            // rollback projectiles, so later reconciliation enforces the restored state.
            ownedActions.put(payload.slot(), new OwnedAction(
                    payload.revision(),
                    payload.ackId(),
                    pending.rollbackCharged));
            var client = class_310.method_1551();
            if (client.field_1724 != null) {
                restoreClientCrossbow(
                        client.field_1724,
                        payload.slot(),
                        "server rejection rollback");
            }
        }
        ClientTrace.log(
                "SHADOW_CROSSBOW",
                payload.success() ? "ACTION_ACKNOWLEDGED"
                                  : "ACTION_REJECTED_BY_SERVER",
                "action=" + payload.action()
                        + ", actionSequence=" + payload.ackId()
                        + ", weaponSlot=" + payload.slot());
    }

    /**
     * Builds the launch evidence from the payload's getters and the mirror's model rotation.
     * Feature, change kind and key are chosen from the payload's kind and ammo stack, shooter
     * state and enchantment levels are added only while a client player exists, and arrows add the
     * critical flag.
     */
    private static void reportLaunch(
        ShadowProjectileLaunchPayload report,
        class_1297 mirror
    ) {
        ProtocolFeature feature = featureFor(report.getKind(), report.getAmmoStack());
        CalculationReports.ChangeKind action = launchActionFor(report.getKind(), report.getAmmoStack());
        String formula = evidenceKey(report.getKind(), report.getAmmoStack(), "launch");
        // Read once, outside the evidence callback, and may be null when no player is present.
        class_746 player = class_310.method_1551().field_1724;
        EvidenceReporter.report(feature, action, formula, CalculationReports.ReportOutcome.APPLIED, null, evidence -> {
            evidence.putLong("projectile/id", report.getOwnerId())
                .putLong("projectile/kind", report.getKind().networkId())
                .putLong("projectile/source_slot", report.getHotbarSlot())
                .putLong("projectile/weapon_action_sequence", report.getChargeTicks())
                .putLong("projectile/charge_ticks", report.getUseDuration())
                .putLong("projectile/volley_id", report.getVolleyId())
                .putLong("projectile/volley_index", report.getVolleyIndex())
                .putLong("projectile/volley_size", report.getVolleySize())
                .putId("projectile/item", class_7923.field_41178.method_10221(report.getWeaponStack().method_7909()))
                .putId("projectile/weapon", class_7923.field_41178.method_10221(report.getAmmoStack().method_7909()))
                .putLong("projectile/source_count_before", report.getSourceSlot())
                .putLong("projectile/source_count_after", report.getTargetSlot())
                .putLong("projectile/weapon_damage_before", report.getHandSlot())
                .putLong("projectile/weapon_damage_after", report.getHandSlotEnd())
                .putVec("projectile/spawn", report.getOrigin())
                .putVec("projectile/calculated_velocity", report.getVelocity())
                .putDouble("projectile/calculated_speed", report.getVelocity().method_1033())
                .putDouble("trajectory/gravity", report.getKind().profile().gravity())
                .putDouble("trajectory/inertia", report.getKind().profile().inertia())
                .putLong("timing/client_tick", report.getStateA())
                .putLong("timing/client_tick_start_nanos", report.getStateB())
                .putLong("timing/client_launch_nanos", report.getStateC())
                .putLong("timing/client_first_simulation_nanos", report.getStateD())
                .putLong("timing/client_tick_nanos", report.getStateE())
                .putDouble("projectile/model_yaw", mirror.method_36454())
                .putDouble("projectile/model_pitch", mirror.method_36455())
                .putBoolean("projectile/randomness_embedded_in_velocity", !PredictiveProjectiles.isEnabled())
                .putBoolean("projectile/predictive_launch", PredictiveProjectiles.isEnabled());
            if (player != null) {
                evidence.putDouble("shooter/yaw", player.method_36454())
                    .putDouble("shooter/pitch", player.method_36455())
                    .putVec("shooter/look_direction", player.method_5720())
                    .putVec("shooter/velocity", player.method_18798())
                    .putLong("shooter/pose", player.method_18376().ordinal())
                    .putBoolean("shooter/on_ground", player.method_24828())
                    .putBoolean("projectile/cooldown_active_after_launch",
                            player.method_7357().method_7904(report.getWeaponStack()));
                addEnchantmentEvidence(evidence, player, report.getAmmoStack());
            }
            // The critical flag is recomputed through WeaponChargeUtil from the stack and use
            // duration carried in the payload.
            if (report.getKind() == ShadowProjectile.ARROW) {
                evidence.putBoolean("arrow/critical",
                    WeaponChargeUtil.isFullyCharged(report.getAmmoStack(), report.getUseDuration()));
            }
        });
    }

    /**
     * Builds the impact evidence for one sent impact report. The target is resolved in the
     * mirror's level only for a non-negative id, wind charges add the player velocity before and
     * after with the impulse between them, and owner-hit details are added when present.
     */
    private static void reportImpact(
        ShadowProjectileImpactReport report,
        LaunchData launch,
        class_1297 mirror,
        class_243 localVelocityBefore
    ) {
        class_1297 target = report.targetEntityId() < 0 ?
            null :
            mirror.method_73183().method_8469(report.targetEntityId());
        EvidenceReporter.report(
            featureFor(report.kind(), launch.weaponStack),
            impactActionFor(report.kind(), launch.weaponStack),
            evidenceKey(report.kind(), launch.weaponStack, "impact"),
            CalculationReports.ReportOutcome.APPLIED,
            target,
            evidence -> {
                evidence.putLong("projectile/id", report.projectileId())
                        .putLong("projectile/kind", report.kind().networkId())
                        .putLong("projectile/collision_sequence", report.collisionSequence())
                        .putLong("projectile/flight_ticks", mirror.field_6012)
                        .putBoolean("projectile/terminal", report.terminal())
                        .putLong("projectile/hit_kind", report.hitKind().ordinal())
                        .putVec("projectile/impact", report.getPosition())
                        .putVec("projectile/pre_impact_velocity", report.getProjectileVelocity())
                        .putVec("projectile/player_velocity_after", report.getPlayerVelocity());
                // Optional fields are written only when set; -1 and null mean the hit had no
                // entity or block.
                if (report.targetEntityId() >= 0) {
                    evidence.putLong("projectile/target_entity_id", report.targetEntityId());
                }
                if (report.targetUuid() != null) {
                    evidence.putUuid("projectile/target_uuid", report.targetUuid());
                }
                if (report.blockPosition() != null) {
                    evidence.putVec("projectile/block_position",
                            class_243.method_24954(report.blockPosition()))
                            .putLong("projectile/block_direction", report.blockDirection().ordinal());
                }
                // The impulse field is derived from the velocity after and the velocity captured
                // before this tick's simulation, using method_1020.
                if (report.kind() == ShadowProjectile.WIND_CHARGE) {
                    evidence.putVec("wind/player_velocity_before", localVelocityBefore)
                            .putVec("wind/calculated_impulse",
                                    report.getPlayerVelocity().method_1020(localVelocityBefore))
                            .putVec("wind/player_velocity_after", report.getPlayerVelocity());
                }
                var ownerResult = report.ownerHitResult();
                if (ownerResult != null) {
                    evidence.putBoolean("arrow/owner_damage_applied", ownerResult.damageApplied())
                            .putDouble("arrow/owner_health_before", ownerResult.healthBefore())
                            .putDouble("arrow/owner_health_after", ownerResult.healthAfter())
                            .putDouble("arrow/owner_absorption_before", ownerResult.absorptionBefore())
                            .putDouble("arrow/owner_absorption_after", ownerResult.absorptionAfter())
                            .putDouble("arrow/owner_exhaustion_after", ownerResult.exhaustionAfter())
                            .putLong("arrow/owner_damage_cooldown", ownerResult.damageCooldown())
                            .putLong("arrow/owner_remaining_fire_ticks", ownerResult.remainingFireTicks());
                }
            });
    }

    /**
     * Does nothing for an empty stack; otherwise records seven enchantment levels read from the
     * stack through the player's registry access, including zero levels.
     */
    private static void addEnchantmentEvidence(
        EvidenceReporter.FieldBuilder evidence,
        class_746 player,
        class_1799 weapon
    ) {
        if (weapon.method_7960()) return;
        var access = player.method_56673();
        evidence.putLong("enchantment/power", class_1890.method_8225(
                        access.method_66874(class_1893.field_9103), weapon))
                .putLong("enchantment/punch", class_1890.method_8225(
                        access.method_66874(class_1893.field_9116), weapon))
                .putLong("enchantment/flame", class_1890.method_8225(
                        access.method_66874(class_1893.field_9126), weapon))
                .putLong("enchantment/infinity", class_1890.method_8225(
                        access.method_66874(class_1893.field_9125), weapon))
                .putLong("enchantment/piercing", class_1890.method_8225(
                        access.method_66874(class_1893.field_9132), weapon))
                .putLong("enchantment/multishot", class_1890.method_8225(
                        access.method_66874(class_1893.field_9108), weapon))
                .putLong("enchantment/quick_charge", class_1890.method_8225(
                        access.method_66874(class_1893.field_9098), weapon));
    }

    /**
     * Arrows belong to the crossbow feature when the weapon is a class_1764 and to the bow feature
     * otherwise; the other kinds map one to one.
     */
    private static ProtocolFeature featureFor(ShadowProjectile kind, class_1799 weapon) {
        return switch (kind) {
            case ENDER_PEARL -> ProtocolFeature.ENDER_PEARL;
            case ARROW -> weapon.method_7909() instanceof class_1764 ?
                    ProtocolFeature.CROSSBOW : ProtocolFeature.BOW;
            case WIND_CHARGE -> ProtocolFeature.WIND_CHARGE;
        };
    }

    /**
     * Same split as featureFor, applied to the launch change kinds.
     */
    private static CalculationReports.ChangeKind launchActionFor(ShadowProjectile kind, class_1799 weapon) {
        return switch (kind) {
            case ENDER_PEARL -> CalculationReports.ChangeKind.ENDER_PEARL_LAUNCH;
            case ARROW -> weapon.method_7909() instanceof class_1764 ?
                    CalculationReports.ChangeKind.CROSSBOW_LAUNCH : CalculationReports.ChangeKind.BOW_LAUNCH;
            case WIND_CHARGE -> CalculationReports.ChangeKind.WIND_CHARGE_LAUNCH;
        };
    }

    /**
     * Same split as featureFor, applied to the impact change kinds.
     */
    private static CalculationReports.ChangeKind impactActionFor(ShadowProjectile kind, class_1799 weapon) {
        return switch (kind) {
            case ENDER_PEARL -> CalculationReports.ChangeKind.ENDER_PEARL_IMPACT;
            case ARROW -> weapon.method_7909() instanceof class_1764 ?
                    CalculationReports.ChangeKind.CROSSBOW_IMPACT : CalculationReports.ChangeKind.BOW_IMPACT;
            case WIND_CHARGE -> CalculationReports.ChangeKind.WIND_CHARGE_IMPACT;
        };
    }

    /**
     * Joins a kind prefix with the phase; for example, an arrow fired from a non-crossbow with
     * phase "impact" yields "projectile/bow_impact".
     */
    private static String evidenceKey(ShadowProjectile kind, class_1799 weapon, String phase) {
        return switch (kind) {
            case ENDER_PEARL -> "projectile/ender_pearl_" + phase;
            case ARROW -> (weapon.method_7909() instanceof class_1764 ?
                    "projectile/crossbow_" : "projectile/bow_") + phase;
            case WIND_CHARGE -> "projectile/wind_charge_" + phase;
        };
    }

    /**
     * Clears every map, the latch and the counter, so the next action sequence is 1 again; tracked
     * entities are dropped from the maps but not discarded.
     */
    public static void reset() {
        ownedMirrors.clear();
        observedProjectiles.clear();
        ownedActions.clear();
        pendingRollbacks.clear();
        volleyTriggerHeld = false;
        actionSequenceCounter = 0L;
    }

    /**
     * Acts only on the crossbow bit going from set to cleared; any other change leaves the state
     * alone, and unlike reset() the sequence counter and entity maps are kept.
     */
    public static void onFeatureMaskChanged(long previousMask, long enabledMask) {
        // Dropping the crossbow feature discards all locally owned crossbow state at once.
        if (
            (previousMask & ProtocolFeature.CROSSBOW.protocolBit()) != 0L &&
                (enabledMask & ProtocolFeature.CROSSBOW.protocolBit()) == 0L
        ) {
            ownedActions.clear();
            pendingRollbacks.clear();
            volleyTriggerHeld = false;
        }
    }

    /**
     * Reports the flag for the current thread only.
     */
    public static boolean isApplyingLocalHit() {
        return applyingLocalHit.get();
    }

    /**
     * Replay entities whose movement comes from an EntityReplayTimeline rather than their own
     * physics; the timeline snaps the entity at spawn and takes later server payloads.
     */
    interface SyncedProjectile {
        EntityReplayTimeline syncState();

        default void applyInitialState() {
            this.syncState().snapEntity((class_1297) this);
        }

        default void applyUpdate(
                VirtualProjectileState payload) {
            this.syncState().applyPayload(payload);
        }
    }

    /**
     * Replayed ender pearl whose tick only advances the timeline and discards the entity when the
     * timeline reports completion; the superclass tick is not called.
     */
    static final class SyncedEnderPearl
            extends class_1684
            implements SyncedProjectile {
        private final EntityReplayTimeline timeline;

        SyncedEnderPearl(
                class_638 level,
                class_1309 owner,
                ShadowProjectileSpawn payload
        ) {
            super(level, owner, payload.mainStack());
            this.timeline = new EntityReplayTimeline(
                    payload,
                    payload.kind().profile());
        }

        @Override
        public EntityReplayTimeline syncState() {
            return this.timeline;
        }

        @Override
        public void method_5773() {
            if (this.timeline.advanceEntity(this)) {
                this.method_31472();
            }
        }
    }

    /**
     * Replayed arrow that, on reaching its impact, lands in the block given by the spawn payload,
     * or is discarded when there is none. After landing it lingers until EmbeddedTickCheck's
     * threshold and then discards itself.
     */
    static final class SyncedArrow
            extends class_1667
            implements SyncedProjectile {
        private final EntityReplayTimeline syncState;
        private final class_2338 impactBlockPosition;
        private final class_2350 impactBlockDirection;
        private boolean impacted;
        private int ticksSinceImpact;

        SyncedArrow(
                class_638 level,
                class_1309 owner,
                ShadowProjectileSpawn payload
        ) {
            super(
                    level,
                    owner,
                    payload.mainStack(),
                    payload.offhandStack());
            this.method_7439(payload.critical());
            this.method_20803(payload.useTicks());
            // The impact block and face come from the spawn payload, so the arrow can land on its
            // own even if no impact payload arrives.
            this.impactBlockPosition = payload.blockPos();
            this.impactBlockDirection = payload.direction();
            this.syncState = new EntityReplayTimeline(
                    payload,
                    payload.kind().profile());
        }

        @Override
        public EntityReplayTimeline syncState() {
            return this.syncState;
        }

        @Override
        public void method_5773() {
            // The superclass tick is never called, so fire ticks are counted down here on every
            // tick, in flight and landed.
            if (this.method_20802() > 0) {
                this.method_20803(this.method_20802() - 1);
            }

            // While landed, only the age and the field_7574 countdown advance; position no longer
            // follows the timeline.
            if (this.impacted) {
                this.field_6012++;
                if (this.field_7574 > 0) {
                    this.field_7574--;
                }
                if (EmbeddedTickCheck.isAtLeastThreshold(++this.ticksSinceImpact)) {
                    this.method_31472();
                }
                return;
            }
            var reachedImpact = this.syncState.advanceEntity(this);
            if (reachedImpact) {
                // A known impact block makes the arrow land there; without one, reaching the
                // impact ends it.
                if (this.impactBlockPosition != null) {
                    this.landOnBlock(this.syncState.getImpactPosition(),
                            this.impactBlockPosition,
                            this.impactBlockDirection);
                } else {
                    this.method_31472();
                }
            } else {
                // Trail particles are drawn only while in flight; spawnArrowTrail itself skips
                // non-critical arrows.
                ShadowProjectileBridge.spawnArrowTrail(this);
            }
        }

        /**
         * Lands the arrow once through the superclass block-hit handler with a hit result built
         * from the given values; later calls, from removeMirror or the tick, return at the guard.
         */
        void landOnBlock(
                class_243 impact,
                class_2338 blockPosition,
                class_2350 blockDirection
        ) {
            if (this.impacted) return;
            super.method_24920(new class_3965(
                    impact, blockDirection, blockPosition, false));
            this.impacted = true;
        }
    }

    /**
     * Replayed wind charge started at the payload position, with the same timeline-driven tick as
     * SyncedEnderPearl.
     */
    static final class SyncedWindCharge
            extends class_8956
            implements SyncedProjectile {
        private final EntityReplayTimeline syncState;

        SyncedWindCharge(
                class_1309 owner,
                class_638 level,
                ShadowProjectileSpawn payload
        ) {
            super(
                    (class_1657) owner, level,
                    payload.posX(), payload.posY(), payload.posZ());
            this.syncState = new EntityReplayTimeline(
                    payload,
                    payload.kind().profile());
        }

        @Override
        public EntityReplayTimeline syncState() {
            return this.syncState;
        }

        @Override
        public void method_5773() {
            if (this.syncState.advanceEntity(this)) {
                this.method_31472();
            }
        }
    }

    /**
     * Pairs a shadow entity with the queue of impact events its hit overrides append. tickMirror
     * drains the queue each tick, and resolved is set once the shadow entity produced a terminal
     * event or the flight timed out, which stops ensureLoaded from driving it.
     */
    static final class ProjectileHandle {
        final ShadowProjectile kind;
        final class_1297 entity;
        final ArrayDeque<ImpactEvent> events = new ArrayDeque<>();
        boolean resolved;

        private ProjectileHandle(ShadowProjectile kind, class_1297 entity) {
            this.kind = kind;
            this.entity = entity;
        }

        /**
         * Builds the shadow entity for a kind and aims it. The one-element array is handed to the
         * entity's constructor before the handle exists and is filled right after, so the
         * overrides find the handle at handleHolder[0] once they run.
         */
        static ProjectileHandle createHandle(
                ShadowPlayerContext context, ShadowProjectile kind, int id,
                class_1799 projectile, class_1799 weapon,
                int chargeTicks, float speed, float shotAngle) {
            class_3218 level = context.getServerLevel();
            class_3222 owner = context.getServerPlayer();
            ProjectileHandle[] handleBox = new ProjectileHandle[1];
            class_1297 entity = switch (kind) {
                case ENDER_PEARL -> new ShadowEnderPearl(level, owner, projectile, handleBox);
                case ARROW -> new ShadowArrow(level, owner, projectile, weapon, handleBox);
                case WIND_CHARGE -> new ShadowWindCharge(owner, level, handleBox);
            };
            ProjectileHandle handle = new ProjectileHandle(kind, entity);
            handleBox[0] = handle;
            entity.method_5838(id);
            // Arrows are marked critical when WeaponChargeUtil counts the charge as full, and are
            // given the level and weapon through method_61546.
            if (entity instanceof class_1667 arrow) {
                arrow.method_7439(WeaponChargeUtil.isFullyCharged(weapon, chargeTicks));
                arrow.method_61546(level, weapon);
            }
            if (entity instanceof class_1676 projectileEntity) {
                // Crossbow arrows are aimed by the rotated look direction in aimProjectile;
                // everything else is launched from the owner's pitch and yaw with an extra 0.0F
                // argument. In both cases PredictiveProjectiles supplies the last argument.
                if (kind == ShadowProjectile.ARROW && weapon.method_7909() instanceof class_1764) {
                    aimProjectile(owner, projectileEntity, shotAngle, speed);
                } else {
                    projectileEntity.method_24919(
                        owner,
                        owner.method_36455(),
                        owner.method_36454(),
                        0.0F,
                        speed,
                        PredictiveProjectiles.getPredictionFactor());
                }
            }
            return handle;
        }

        /**
         * Rotates the owner's look vector around the vector from method_18864 by shotAngle
         * degrees, converted with pi/180 (for example, 10 degrees becomes about 0.1745 radians).
         * The shot is then launched along that direction at the given speed.
         */
        private static void aimProjectile(
                class_1309 owner, class_1676 projectile,
                float shotAngle, float speed) {
            class_243 up = owner.method_18864(1.0F);
            Quaternionf rotation = new Quaternionf()
                    .setAngleAxis(shotAngle * 0.017453292F,
                            up.field_1352, up.field_1351, up.field_1350);
            Vector3f direction = owner.method_5828(1.0F)
                    .method_46409()
                    .rotate(rotation);
            projectile.method_7485(direction.x(), direction.y(),
                    direction.z(), speed,
                    PredictiveProjectiles.getPredictionFactor());
        }

        /**
         * Passes the shadow entity to its server level's method_18762 while it is neither resolved
         * nor removed; tickMirror calls this once per mirror tick, and within this class it is the
         * only step that drives the shadow entity.
         */
        void ensureLoaded() {
            if (!resolved && !entity.method_31481()) {
                ((class_3218) entity.method_73183()).method_18762(entity);
            }
        }

        /**
         * Both accessors read the shadow entity's live values, so they change after each
         * ensureLoaded.
         */
        class_243 position() {
            return entity.method_73189();
        }

        class_243 velocity() {
            return entity.method_18798();
        }
    }

    /**
     * One impact produced by a shadow entity. A null hit means the flight ended without a hit
     * result, terminal ends the mirror, and the three-argument constructor leaves the owner-hit
     * result null.
     */
    record ImpactEvent(
        class_239 hit,
        class_243 velocity,
        boolean terminal,
        ShadowProjectileImpactReport.OwnerHitResult ownerResult
    ) {
        ImpactEvent(class_239 hit, class_243 velocity, boolean terminal) {
            this(hit, velocity, terminal, null);
        }
    }

    /**
     * Charged state the client enforces on a slot, tagged with the feature revision it was made
     * under and the sequence that created it.
     */
    record OwnedAction(
        long featureRevision,
        long actionSequence,
        class_9278 charged
    ) {}

    /**
     * What a rejection of one action restores, plus the revision, slot and action kind a server
     * reply must match.
     */
    record PendingRollback(
    long featureRevision,
    int weaponSlot,
    CrossbowActionAckPacket.CrossbowAction action,
    class_9278 rollbackCharged
) {}

    /**
     * Launch facts for one mirror. The constructor copies both stacks, so later changes to the
     * live stacks do not reach the reports. The last three fields are mutable flight state owned
     * by tickMirror and processEvent.
     */
    static final class LaunchData {
        final TickSync.TickWindow timing;
        final ShadowProjectile kind;
        final int projectileId;
        final int sourceSlot;
        final int chargeTicks;
        final int volleyId;
        final int volleyIndex;
        final int volleySize;
        final int sourceCountBefore;
        final int sourceCountAfter;
        final int damageBefore;
        final int damageAfter;
        final long weaponActionSequence;
        final class_1799 projectileStack;
        final class_1799 weaponStack;
        final class_243 spawnPosition;
        final class_243 spawnVelocity;
        boolean launchReported;
        boolean impactTerminated;
        int impactSequence;

        LaunchData(
            TickSync.TickWindow timing,
            ShadowProjectile kind,
            int projectileId,
            int sourceSlot,
            long weaponActionSequence,
            int chargeTicks,
            int volleyId,
            int volleyIndex,
            int volleySize,
            class_1799 projectile,
            class_1799 weapon,
            int sourceBefore,
            int sourceAfter,
            int damageBefore,
            int damageAfter,
            class_243 spawn,
            class_243 velocity
        ) {
            this.timing = timing;
            this.kind = kind;
            this.projectileId = projectileId;
            this.sourceSlot = sourceSlot;
            this.weaponActionSequence = weaponActionSequence;
            this.chargeTicks = chargeTicks;
            this.volleyId = volleyId;
            this.volleyIndex = volleyIndex;
            this.volleySize = volleySize;
            this.projectileStack = projectile.method_7972();
            this.weaponStack = weapon.method_7972();
            this.sourceCountBefore = sourceBefore;
            this.sourceCountAfter = sourceAfter;
            this.damageBefore = damageBefore;
            this.damageAfter = damageAfter;
            this.spawnPosition = spawn;
            this.spawnVelocity = velocity;
        }
    }

    /**
     * Owned ender pearl mirror whose whole tick is tickMirror; the superclass tick is not called.
     */
    static final class MirrorEnderPearl extends class_1684 {
        final ProjectileHandle handle;
        final LaunchData launch;

        MirrorEnderPearl(class_638 level, class_1309 owner,
                         class_1799 stack, ProjectileHandle handle, LaunchData launch) {
            super(level, owner, stack);
            this.handle = handle;
            this.launch = launch;
        }

        @Override
        public void method_5773() {
            tickMirror(this, handle, launch);
        }
    }

    /**
     * Owned arrow mirror that copies the critical flag and fire ticks from the shadow arrow. It
     * follows the shadow until a terminal block hit marks it impacted, then lingers until
     * EmbeddedTickCheck's threshold.
     */
    static final class MirrorArrow extends class_1667 {
        final ProjectileHandle handle;
        final LaunchData launch;
        private boolean impacted;
        private int ticksSinceImpact;

        MirrorArrow(class_638 level, class_1309 owner, class_1799 a, class_1799 w,
                    ProjectileHandle handle, LaunchData launch) {
            super(level, owner, a, w);
            this.handle = handle;
            this.launch = launch;
            this.method_7439(handle.entity instanceof class_1667 arrow && arrow.method_7443());
            this.method_20803(Math.max(0, handle.entity.method_20802()));
        }

        @Override
        public void method_5773() {
            if (impacted) {
                this.field_6012++;
                if (this.field_7574 > 0) this.field_7574--;
                if (this.method_20802() > 0) {
                    this.method_20803(this.method_20802() - 1);
                }
                if (EmbeddedTickCheck.isAtLeastThreshold(++this.ticksSinceImpact)) {
                    // Two-argument remove only drops the entry if it still maps to this mirror, so
                    // an id reused by a newer mirror is left alone.
                    ownedMirrors.remove(this.method_5628(), this);
                    this.method_31472();
                }
                return;
            }
            tickMirror(this, handle, launch);
        }

        /**
         * Freezes the mirror in place after a block hit: the critical flag is cleared, field_7574
         * is set to 7, velocity is zeroed, and later ticks skip tickMirror.
         */
        void markImpacted() {
            this.impacted = true;
            this.method_7439(false);
            this.field_7574 = 7;
            this.method_18799(class_243.field_1353);
        }
    }

    /**
     * Owned wind charge mirror spawned at the owner's position, using method_23320 for height, and
     * ticked only by tickMirror.
     */
    static final class MirrorWindCharge extends class_8956 {
        final ProjectileHandle handle;
        final LaunchData launch;

        MirrorWindCharge(class_746 owner, class_638 level, ProjectileHandle handle, LaunchData launch) {
            super(owner, level, owner.method_23317(), owner.method_23320(), owner.method_23321());
            this.handle = handle;
            this.launch = launch;
        }

        @Override
        public void method_5773() {
            tickMirror(this, handle, launch);
        }
    }

    /**
     * Advances one owned mirror by one tick. On the first tick it sends the launch report; each
     * tick it drives the shadow entity, copies its position, velocity, rotation and fire onto the
     * mirror, and carries a fresh wind impulse to the local player. It then sends a report for
     * every queued impact and forces a terminal expiry once the profile's flight limit is passed.
     */
    static void tickMirror(
        class_1297 mirror,
        ProjectileHandle handle,
        LaunchData launch
    ) {
        mirror.field_6012++;
        // Sent on the first tick rather than at launch, so the timing includes this first
        // simulation; the flag keeps it from being sent twice.
        if (!launch.launchReported) {
            launch.launchReported = true;
            FrameTiming timing = TickSync.createLaunchPacket(launch.timing);
            ShadowProjectileLaunchPayload launchReport =
                new ShadowProjectileLaunchPayload(
                    FeatureRegistry.getRevision(),
                    launch.kind,
                    launch.projectileId,
                    timing.clientTick(),
                    timing.tickStartNanos(),
                    timing.clientLaunchNanos(),
                    timing.firstSimulationNanos(),
                    timing.tickDurationNanos(),
                    mirror
                        .method_73183()
                        .method_27983()
                        .method_29177(),
                    launch.sourceSlot,
                    launch.weaponActionSequence,
                    launch.chargeTicks,
                    launch.volleyId,
                    launch.volleyIndex,
                    launch.volleySize,
                    launch.projectileStack,
                    launch.weaponStack,
                    launch.sourceCountBefore,
                    launch.sourceCountAfter,
                    launch.damageBefore,
                    launch.damageAfter,
                    launch.spawnPosition.field_1352,
                    launch.spawnPosition.field_1351,
                    launch.spawnPosition.field_1350,
                    launch.spawnVelocity.field_1352,
                    launch.spawnVelocity.field_1351,
                    launch.spawnVelocity.field_1350);
            ClientPacketSender.send(launchReport);
            reportLaunch(launchReport, mirror);
        }

        ShadowPlayerContext context = HungerTracker.getReadyRuntime();
        // Captured before ensureLoaded, so a resolution during this tick's simulation can be
        // detected below.
        boolean unresolvedBefore = !handle.resolved;
        // Velocities are captured only for wind charges with a runtime; otherwise the zero vector
        // is stored and not used for an impulse.
        class_243 shadowVelocityBefore = handle.kind == ShadowProjectile.WIND_CHARGE && context != null ?
            context.getServerPlayer().method_18798() : class_243.field_1353;
        class_243 localVelocityBefore = handle.kind == ShadowProjectile.WIND_CHARGE && context != null ?
            context.getLocalPlayer().method_18798() : class_243.field_1353;

        // The shadow entity is advanced first, so the values copied next are from this tick.
        handle.ensureLoaded();
        mirror.method_22862();
        mirror.method_33574(handle.position());
        mirror.method_18799(handle.velocity());
        orientArrow(mirror, handle);
        // Fire ticks are mirrored only when both entities are arrows, clamped at zero.
        if (mirror instanceof class_1667 && handle.entity instanceof class_1667 shadowArrow) {
            mirror.method_20803(Math.max(0, shadowArrow.method_20802()));
        }
        // Carry the wind charge impulse the shadow player received over to the local player.
        if (
            handle.kind == ShadowProjectile.WIND_CHARGE && context != null &&
                unresolvedBefore && handle.resolved
        ) {
            context.getLocalPlayer().method_18799(WindChargeVelocities.adjustVelocity(
                context.getLocalPlayer().method_18798(),
                shadowVelocityBefore,
                context.getServerPlayer().method_18798()));
        }

        ImpactEvent event;
        // Events are drained in the order the shadow entity added them; processEvent ignores any
        // after the first terminal one.
        while ((event = handle.events.pollFirst()) != null) {
            processEvent(
                mirror,
                handle,
                launch,
                context,
                event,
                localVelocityBefore);
        }
        // A mirror past maxFlightTicks that is still open gets a synthetic terminal event with no
        // hit. For example, a limit of 200 triggers it on tick 201, reported as EXPIRED at the
        // mirror's position.
        if (
            mirror.field_6012 > handle.kind.profile().maxFlightTicks() &&
                !launch.impactTerminated
        ) {
            handle.resolved = true;
            processEvent(
                mirror,
                handle,
                launch,
                context,
                new ImpactEvent(
                    null,
                    handle.velocity(),
                    true),
                localVelocityBefore);
        }
    }

    /**
     * Sends one impact report and evidence for an event, then ends the mirror when the event is
     * terminal. The sequence increases by one per report, and nothing is sent once the flight has
     * ended.
     */
    private static void processEvent(
        class_1297 mirror,
        ProjectileHandle handle,
        LaunchData launch,
        ShadowPlayerContext context,
        ImpactEvent event,
        class_243 localVelocityBefore
    ) {
        if (launch.impactTerminated) return;

        class_239 hit = event.hit();
        int target = -1;
        UUID uuid = null;
        ShadowProjectileImpactReport.HitKind hitKind =
            ShadowProjectileImpactReport.HitKind.EXPIRED;
        class_2338 blockPosition = null;
        class_2350 blockDirection = null;

        // Entity hits report the entity's id and UUID; block hits report position and face; a null
        // or other hit stays EXPIRED.
        if (hit instanceof class_3966 entityHit) {
            hitKind = ShadowProjectileImpactReport.HitKind.ENTITY;
            class_1297 reportedTarget = entityHit.method_17782();
            // A hit on the shadow player is reported as a hit on the local player, so the server
            // sees the real player's id and UUID.
            if (context != null && reportedTarget == context.getServerPlayer()) {
                reportedTarget = context.getLocalPlayer();
            }
            target = reportedTarget.method_5628();
            uuid = reportedTarget.method_5667();
        } else if (hit instanceof class_3965 blockHit) {
            hitKind = ShadowProjectileImpactReport.HitKind.BLOCK;
            blockPosition = blockHit.method_17777();
            blockDirection = blockHit.method_17780();
        }

        // The hit location is used when there is a hit; otherwise the mirror's current position is
        // used.
        class_243 pos = hit == null ? mirror.method_73189() : hit.method_17784();
        class_243 projectileVelocity = event.velocity();
        class_243 playerVelocity = context == null ?
            class_243.field_1353 : context.getLocalPlayer().method_18798();
        // Post-increment, so the first report of a flight carries sequence 0.
        int sequence = launch.impactSequence++;
        ShadowProjectileImpactReport impactReport =
            new ShadowProjectileImpactReport(
                FeatureRegistry.getRevision(),
                handle.kind,
                mirror.method_5628(),
                mirror.method_73183().method_75260(),
                sequence,
                event.terminal(),
                hitKind,
                target,
                uuid,
                pos.field_1352,
                pos.field_1351,
                pos.field_1350,
                projectileVelocity.field_1352,
                projectileVelocity.field_1351,
                projectileVelocity.field_1350,
                playerVelocity.field_1352,
                playerVelocity.field_1351,
                playerVelocity.field_1350,
                blockPosition,
                blockDirection,
                event.ownerResult());
        ClientPacketSender.send(impactReport);
        reportImpact(impactReport, launch, mirror, localVelocityBefore);
        ClientTrace.log(
                "SHADOW_PROJECTILE", "IMPACT_REPORT_SENT",
                "kind=" + handle.kind
                        + ", id=" + mirror.method_5628()
                        + ", sequence=" + sequence
                        + ", terminal=" + event.terminal()
                        + ", hit=" + hitKind
                        + ", target=" + target
                        + ", ownerResult=" + (event.ownerResult() != null)
                        + ", position=" + pos);

        // Non-terminal events, such as pierced entities, leave the mirror flying.
        if (!event.terminal()) return;

        launch.impactTerminated = true;
        // An arrow that ends on a block stays visible as an impacted mirror; every other terminal
        // outcome removes and discards the mirror.
        if (
            hitKind == ShadowProjectileImpactReport.HitKind.BLOCK &&
                mirror instanceof MirrorArrow arrow
        ) {
            arrow.markImpacted();
        } else {
            ownedMirrors.remove(mirror.method_5628(), mirror);
            mirror.method_31472();
        }
    }

    /**
     * Turns arrow mirrors to face their shadow's velocity; other kinds and near-zero velocities
     * keep the current rotation.
     */
    private static void orientArrow(
        class_1297 mirror,
        ProjectileHandle handle
    ) {
        if (handle.kind != ShadowProjectile.ARROW) return;
        if (handle.velocity().method_1027() < 1.0E-8) return;
        Rotation2 rotation =
            Rotation2.fromVelocity(handle.velocity());
        mirror.method_36456(rotation.getYaw());
        mirror.method_36457(rotation.getPitch());
    }

    /**
     * Emits four particles for a live critical arrow, a quarter of this tick's velocity apart and
     * moving against the velocity with 0.2 added upward. For example, x=10 with velocity (2,0,0)
     * places them at x=10, 10.5, 11 and 11.5.
     */
    static void spawnArrowTrail(class_1667 arrow) {
        if (!arrow.method_7443() || arrow.method_31481()) return;
        class_243 position = arrow.method_73189();
        class_243 velocity = arrow.method_18798();
        for (int step = 0; step < 4; step++) {
            arrow.method_73183().method_8406(
                class_2398.field_11205,
                position.field_1352 + velocity.field_1352 * step / 4.0,
                position.field_1351 + velocity.field_1351 * step / 4.0,
                position.field_1350 + velocity.field_1350 * step / 4.0,
                -velocity.field_1352, -velocity.field_1351 + 0.2, -velocity.field_1350);
        }
    }

    /**
     * Shadow ender pearl whose hit handler has an empty body, so its impacts queue no events and
     * change nothing.
     */
    static final class ShadowEnderPearl extends class_1684 {
        private final ProjectileHandle[] handleHolder;
        ShadowEnderPearl(class_3218 level, class_1309 owner, class_1799 stack,
                         ProjectileHandle[] handleBox) {
            super(level, owner, stack);
            this.handleHolder = handleBox;
        }
        @Override
        protected void method_7488(class_239 r) {}
    }

    /**
     * Shadow arrow that turns each entity hit into an impact event. Ids of hit entities are
     * remembered and excluded from further hits, and the arrow ends when the count passes the
     * limit derived from method_7447 or when method_7447 is zero or less.
     */
    static final class ShadowArrow extends class_1667 {
        private final ProjectileHandle[] handleHolder;
        private final Set<Integer> hitEntityIds = new HashSet<>();

        ShadowArrow(class_3218 level, class_1309 owner, class_1799 a, class_1799 w,
                    ProjectileHandle[] handleBox) {
            super(level, owner, a, w);
            this.handleHolder = handleBox;
        }

        @Override
        protected boolean method_26958(class_1297 entity) {
            return !hitEntityIds.contains(entity.method_5628()) && super.method_26958(entity);
        }

        @Override
        protected void method_7454(class_3966 r) {
            // The velocity is taken before any handling, so reports show the pre-impact motion.
            class_243 incoming = method_18798();
            // The limit is the unsigned byte value plus one; a method_7447 value of 2 allows 3
            // recorded hits.
            int maximumHits = Byte.toUnsignedInt(method_7447()) + 1;
            ShadowProjectileImpactReport.OwnerHitResult ownerResult = null;
            // A hit on the owner runs the full hit on the shadow player and records the local
            // effects.
            if (r.method_17782() == this.method_24921()) {
                ownerResult = applyOwnerHit(r);
            }
            // With method_7447 at zero or below, the first hit is terminal and carries the hit
            // result.
            if (this.method_7447() <= 0) {
                handleHolder[0].events.addLast(
                        new ImpactEvent(r, incoming, true, ownerResult));
                handleHolder[0].resolved = true;
                this.method_31472();
                return;
            }
            // Once the limit is reached, the flight ends with a terminal event without a hit
            // result, and this hit is not recorded.
            if (hitEntityIds.size() >= maximumHits) {
                handleHolder[0].events.addLast(
                        new ImpactEvent(null, incoming, true));
                handleHolder[0].resolved = true;
                this.method_31472();
                return;
            }
            // The id is added before the event is queued, so method_26958 rejects that entity on
            // later ticks.
            hitEntityIds.add(r.method_17782().method_5628());
            handleHolder[0].events.addLast(
                    new ImpactEvent(r, incoming, false, ownerResult));
        }

        /**
         * Runs the superclass entity-hit handling against the shadow player, then copies the
         * shadow's velocity and fire to the local player. It records local health and absorption
         * around the whole step, with damage counted as applied when either value dropped. Returns
         * null when there is no runtime or the hit is not on the shadow player.
         */
        private ShadowProjectileImpactReport.OwnerHitResult applyOwnerHit(
                class_3966 hit
        ) {
            ShadowPlayerContext context = HungerTracker.getReadyRuntime();
            if (context == null || hit.method_17782() != context.getServerPlayer()) return null;
            class_746 local = context.getLocalPlayer();
            class_3222 shadow = context.getServerPlayer();
            float healthBefore = local.method_6032();
            float absorptionBefore = local.method_6067();
            super.method_7454(hit);
            local.method_18799(shadow.method_18798());
            int remainingFireTicks = Math.max(0, shadow.method_20802());
            // Local fire ticks are only raised to the shadow's value, never lowered.
            if (remainingFireTicks > local.method_20802()) {
                local.method_20803(remainingFireTicks);
            }
            if (remainingFireTicks > 0) local.method_33572(true);
            float healthAfter = local.method_6032();
            float absorptionAfter = local.method_6067();
            float exhaustion = local.method_7344().field_7752;
            boolean damageApplied =
                healthAfter < healthBefore || absorptionAfter < absorptionBefore;
            // The damage cooldown is read from the shadow player and clamped at zero.
            var result = new ShadowProjectileImpactReport.OwnerHitResult(
                    damageApplied,
                    healthBefore,
                    healthAfter,
                    absorptionBefore,
                    absorptionAfter,
                    exhaustion,
                    Math.max(0, shadow.field_6008),
                    remainingFireTicks);
            SurvivalReporter.updateLastState();
            ClientTrace.log(
                    "SHADOW_PROJECTILE", "OWNER_ARROW_HIT_APPLIED_LOCAL",
                    "health=" + healthBefore + "->" + healthAfter
                            + ", absorption=" + absorptionBefore + "->" + absorptionAfter
                            + ", exhaustion=" + exhaustion
                            + ", cooldown=" + shadow.field_6008
                            + ", fireTicks=" + remainingFireTicks);
            return result;
        }

        /**
         * Block hits always end the flight: the superclass handler runs first, then a terminal
         * event with the pre-hit velocity is queued.
         */
        @Override
        protected void method_24920(class_3965 r) {
            class_243 incoming = method_18798();
            super.method_24920(r);
            handleHolder[0].events.addLast(new ImpactEvent(r, incoming, true));
            handleHolder[0].resolved = true;
        }
    }

    /**
     * Shadow wind charge that sends hits on any entity other than the shadow player into its own
     * handler at the current position, remembering the hit. A hit on the shadow player goes
     * through the superclass handler.
     */
    static final class ShadowWindCharge extends class_8956 {
        private final ProjectileHandle[] handleHolder;
        @Nullable
        private class_3966 pendingHit;

        ShadowWindCharge(class_3222 o, class_3218 l, ProjectileHandle[] handleBox) {
            super(o, l, o.method_23317(), o.method_23320(), o.method_23321());
            this.handleHolder = handleBox;
        }

        @Override
        protected void method_7454(class_3966 r) {
            ShadowPlayerContext context = HungerTracker.getReadyRuntime();
            if (context == null || r.method_17782() != context.getServerPlayer()) {
                pendingHit = r;
                method_55055(method_73189());
                return;
            }
            super.method_7454(r);
        }

        /**
         * Queues a terminal event, using the remembered entity hit or otherwise a hit result built
         * at p with face class_2350.field_11036. It marks the handle resolved, runs the superclass
         * handler with applyingLocalHit set, and discards the entity.
         */
        @Override
        protected void method_55055(class_243 p) {
            // The fallback hit uses the block position from class_2338.method_49638(p), so its
            // coordinates line up with the given point.
            class_239 hit = pendingHit != null ?
                pendingHit :
                new class_3965(p, class_2350.field_11036, class_2338.method_49638(p), false);
            handleHolder[0].events.addLast(
                new ImpactEvent(hit, method_18798(), true));
            handleHolder[0].resolved = true;
            boolean previous = applyingLocalHit.get();
            applyingLocalHit.set(true);
            try {
                super.method_55055(p);
            } finally {
                applyingLocalHit.set(previous);
            }
            this.method_31472();
        }
    }
}
