package net.selvotro.feather;

import net.minecraft.class_1267;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1702;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks the local player's food saturation and exhaustion on the client.
 *
 * <p>When the integrated server's player is available (or the bridge supplies the data),
 * its food data is used directly; otherwise the values are estimated from the synced
 * health and food level and from the player's movement each tick.
 */
public final class SaturationTracker {

    // Squared movement per tick above which no movement exhaustion is counted.
    private static final double MAX_MOVE_DISTANCE = 100.0D;
    // Upper bound for accumulated exhaustion.
    private static final float MAX_EXHAUSTION = 40.0F;
    // Ticks between saturation increments on Peaceful.
    private static final int PEACEFUL_REGEN_TICKS = 20;

    // Tracked values exposed through the getters.
    private float saturation;
    private float exhaustion;

    // Externally supplied values, set via setHostSaturation/setHostExhaustion.
    private float hostSaturation = Float.NaN;
    private float hostExhaustion = Float.NaN;

    // State used by the change-detection algorithm.
    private float lastHealth = Float.NaN;
    private int lastFoodLevel = -1;
    private float lastSaturationLevel = Float.NaN;
    private boolean onGround = true;

    // Exhaustion added through addPendingExhaustion, consumed on the next tick.
    private float pendingExhaustion;
    private int peacefulTicks;

    // Cached reference to the integrated server's player; re-resolved once it is removed.
    @Nullable
    private class_3222 cachedServerPlayer;

    public float getSaturation() {
        return this.saturation;
    }

    public float getExhaustion() {
        return this.exhaustion;
    }

    /**
     * Sets an externally supplied saturation, used when no integrated server
     * player data is available.
     */
    public void setHostSaturation(float value) {
        this.hostSaturation = value;
    }

    public void setHostExhaustion(float value) {
        this.hostExhaustion = value;
    }

    public void addPendingExhaustion() {
        this.pendingExhaustion += 0.1F;
    }

    /** Per-client-tick update. */
    public void tick(class_310 client) {
        class_746 player = client.field_1724;
        if (player == null) {
            reset();
            return;
        }

        @Nullable class_1702 hostFood = this.resolveFoodSource(client, player);
        // A true result skips local estimation for this tick, and restoreFromHost has already
        // discarded any pending exhaustion.
        if (this.restoreFromHost(hostFood)) return;

        float health = player.method_6032();
        class_1702 food = player.method_7344();
        // Recomputes only when health, food level or saturation changed. On the first tick after
        // reset lastHealth is NaN, so health != NaN is true and the baseline is recorded.
        if (this.hasFoodStateChanged(health, food)) {
            // Comparisons with a NaN lastHealth are false, so the first tick after reset counts
            // neither damage nor regeneration.
            float damageTaken = health < this.lastHealth
                ? SaturationTracker.getLastDamageAmount(player) : 0.0F;
            boolean naturalRegen = health > this.lastHealth
                && !player.method_6059(class_1294.field_5924);
            this.updateFoodState(health, food, damageTaken, naturalRegen);
        }

        this.applyTickExhaustion(this.calculateExhaustion(player),
            player.method_73183().method_8407() == class_1267.field_5801);
    }

    /**
     * Applies authoritative saturation/exhaustion and returns {@code true}
     * when {@link #tick(class_310)} should skip local exhaustion accounting.
     */
    boolean restoreFromHost(@Nullable class_1702 hungerManager) {
        if (hungerManager != null) {
            this.saturation = hungerManager.method_7589();
            this.exhaustion = hungerManager.field_7752;
            this.pendingExhaustion = 0.0F;
            return true;
        }
        if (!Float.isNaN(this.hostSaturation)) {
            this.saturation = this.hostSaturation;
            // When only saturation was supplied, exhaustion falls back to 0.
            this.exhaustion = Float.isNaN(this.hostExhaustion)
                ? 0.0F : this.hostExhaustion;
            this.pendingExhaustion = 0.0F;
            return true;
        }
        return false;
    }

    boolean hasFoodStateChanged(float health, class_1702 hungerManager) {
        return health != this.lastHealth
            || hungerManager.method_7586() != this.lastFoodLevel
            || hungerManager.method_7589() != this.lastSaturationLevel;
    }

    void updateFoodState(float health, class_1702 hungerManager,
                         float damageExhaustion, boolean naturalRegen) {
        int foodLevel = hungerManager.method_7586();
        float saturationLevel = hungerManager.method_7589();

        // A food drop, or saturation falling to zero from above, means the server has just spent
        // exhaustion, so the local estimate restarts from zero. A NaN lastHealth does not pass the
        // <= 0 test.
        if (this.lastHealth <= 0.0F
            || foodLevel < this.lastFoodLevel
            || (saturationLevel == 0.0F && this.lastSaturationLevel > 0.0F)) {
            this.exhaustion = 0.0F;
        }

        float healed = health - this.lastHealth;
        // Each healed point counts as 6 exhaustion, so healing 1.0 adds 6.0. This applies only to
        // heals of at most one point with the food level at 18 or more.
        if (naturalRegen && healed > 0.0F && healed <= 1.0F && foodLevel >= 18) {
            this.exhaustion += healed * 6.0F;
        }

        // The running total is capped at MAX_EXHAUSTION (40).
        this.exhaustion = Math.min(this.exhaustion + damageExhaustion, MAX_EXHAUSTION);
        this.lastHealth = health;
        this.lastFoodLevel = foodLevel;
        this.lastSaturationLevel = saturationLevel;
        this.saturation = saturationLevel;
    }

    void applyTickExhaustion(float tickExhaustion, boolean peaceful) {
        this.exhaustion = Math.min(this.exhaustion + tickExhaustion, MAX_EXHAUSTION);
        // At most one 4-point step is taken per tick. For example, 9.5 becomes 5.5 and the rest
        // carries into later ticks. Saturation never goes below 0.
        if (this.exhaustion > 4.0F) {
            this.exhaustion -= 4.0F;
            this.saturation = Math.max(this.saturation - 1.0F, 0.0F);
        }

        // The counter restarts whenever difficulty is not Peaceful. On Peaceful, saturation gains
        // 1 every 20 ticks, but only while it is below 20.
        if (!peaceful) {
            this.peacefulTicks = 0;
        } else if (++this.peacefulTicks >= PEACEFUL_REGEN_TICKS) {
            this.peacefulTicks = 0;
            if (this.saturation < 20.0F) this.saturation += 1.0F;
        }
    }

    void reset() {
        this.saturation = 0.0F;
        this.exhaustion = 0.0F;
        this.hostSaturation = Float.NaN;
        this.hostExhaustion = Float.NaN;
        this.lastHealth = Float.NaN;
        this.lastFoodLevel = -1;
        this.lastSaturationLevel = Float.NaN;
        this.onGround = true;
        this.pendingExhaustion = 0.0F;
        this.peacefulTicks = 0;
        this.cachedServerPlayer = null;
    }

    private float calculateExhaustion(class_746 player) {
        boolean onGround = player.method_24828();
        // The ground state is stored before the early return so the jump check always compares
        // against the previous tick.
        boolean hadGround = this.onGround;
        this.onGround = onGround;
        // Pending exhaustion is consumed on every call, including when the abilities flag makes
        // the method return 0.
        float total = this.pendingExhaustion;
        this.pendingExhaustion = 0.0F;
        if (player.method_31549().field_7480) return 0.0F;

        double dx = player.method_23317() - player.field_6014;
        double dy = player.method_23318() - player.field_6036;
        double dz = player.method_23321() - player.field_5969;
        double moved = dx * dx + dy * dy + dz * dz;
        // Moves whose squared length exceeds 100 (more than 10 blocks) add no jump or movement
        // exhaustion.
        if (moved <= MAX_MOVE_DISTANCE) {
            // A jump means leaving the ground this tick while moving upward. It costs 0.2 when
            // method_5624 is true and 0.05 otherwise.
            if (hadGround && !onGround && dy > 0.0D) {
                total += player.method_5624() ? 0.2F : 0.05F;
            }
            if (player.method_5854() == null) {
                total += calculateMovementExhaustion(player, dx, dz, moved, onGround);
            }
        }

        class_1293 hunger = player.method_6112(class_1294.field_5903);
        // Cost is 0.005 per effect level, so amplifier 0 adds 0.005 and amplifier 1 adds 0.01.
        if (hunger != null) total += 0.005F * (hunger.method_5578() + 1);
        return total;
    }

    private static float calculateMovementExhaustion(class_746 player,
                                                     double dx, double dz,
                                                     double moved, boolean onGround) {
        // Uses the full 3D distance at 0.01 per metre.
        if (player.method_5795(4) || player.field_6000) {
            return SaturationTracker.exhaustionForDistance(Math.sqrt(moved), 0.01F);
        }
        if (SaturationTracker.isHorizontalCollision(player)) {
            return SaturationTracker.exhaustionForDistance(Math.sqrt(dx * dx + dz * dz), 0.01F);
        }
        // Uses horizontal distance at 0.1 per metre.
        if (onGround && player.method_5624() && !player.method_55667()
            .method_26164(class_3481.field_22414)) {
            return SaturationTracker.exhaustionForDistance(Math.sqrt(dx * dx + dz * dz), 0.1F);
        }
        return 0.0F;
    }

    private static boolean isHorizontalCollision(class_746 player) {
        return player.field_5957;
    }

    static float exhaustionForDistance(double distance, float perMetre) {
        // Distance is rounded to whole centimetres, so 0.004 gives 0 and 1.234 gives 123 cm, which
        // is 0.01 × 123 × 0.01 = 0.0123.
        int centimetres = Math.round((float) distance * 100.0F);
        return centimetres > 0 ? perMetre * centimetres * 0.01F : 0.0F;
    }

    private static float getLastDamageAmount(class_746 player) {
        class_1282 source = player.method_6081();
        return source == null ? 0.0F : source.method_5528();
    }

    /**
     * Returns the authoritative food data when it is available on this client, and
     * {@code null} otherwise.
     */
    @Nullable
    private class_1702 resolveFoodSource(class_310 client, class_746 player) {
        // When the bridge is active, the client player's own food data is used.
        if (ClientSurvivalBridge.isEnabled() && ClientSurvivalBridge.isExhaustionSyncEnabled()) {
            return player.method_7344();
        }

        class_3222 host = this.resolveServerPlayer(client, player);
        return host == null ? null : host.method_7344();
    }

    @Nullable
    private class_3222 resolveServerPlayer(class_310 client,
                                           class_746 player) {
        MinecraftServer server = client.method_1576();
        // Without an integrated server the cached player is dropped so a later server cannot reuse
        // it.
        if (server == null) {
            this.cachedServerPlayer = null;
            return null;
        }

        class_3222 cached = this.cachedServerPlayer;
        // Looks the player up again by UUID when nothing is cached or the cached player reports it
        // has been removed.
        if (cached == null || cached.method_31481()) {
            cached = server.method_3760().method_14602(player.method_5667());
            this.cachedServerPlayer = cached;
        }
        return cached;
    }
}
