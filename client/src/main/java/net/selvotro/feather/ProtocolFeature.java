/*
 * Gives each feature one bit of a long mask, taken from its declaration position, and builds named
 * groupings of those bits. fromMask does not expand SURVIVAL, so the survival field features
 * appear only if migrateLegacySurvivalMask ran first.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum ProtocolFeature {
    // Legacy bit, expanded by migrateLegacySurvivalMask into the survival field bits
    @Deprecated(forRemoval = false)
    SURVIVAL,
    SPLASH_POTION,
    KNOCKBACK,
    SPEAR_LUNGE,
    MACE,
    ENDER_PEARL,
    BOW,
    CROSSBOW,
    WIND_CHARGE,
    PREDICTIVE_PROJECTILES,
    ENDER_CHEST_CACHE,
    SHULKER_BOX_CACHE,
    VIRTUAL_ENDER_CHEST_CACHE,
    DETERMINISTIC_EXPLOSIONS,
    END_CRYSTAL_INTERACTIONS,
    POSITIVE_HEALTH_UPDATES,
    HUNGER,
    SATURATION,
    ELYTRA_FALL_FLYING,
    ELYTRA_FIREWORK_USE,
    FIRE_AND_LAVA_DAMAGE,
    FOOD_AND_MILK_CONSUMPTION;

    /**
     * SURVIVAL is 1 and SPLASH_POTION is 2, so inserting or reordering constants shifts every
     * later bit; Java uses only the low six bits of the shift count, so a 65th constant would
     * share bit 0.
     */
    public long protocolBit() { return 1L << ordinal(); }

    /**
     * With the 22 constants this gives 0x3FFFFF.
     */
    public static long allMask() { long m = 0; for (var v : values()) { m |= v.protocolBit(); } return m; }
    public static long projectileMask() {
        return SPLASH_POTION.protocolBit() | ENDER_PEARL.protocolBit()
                | BOW.protocolBit() | CROSSBOW.protocolBit() | WIND_CHARGE.protocolBit();
    }
    public static long reservedEntityIdMask() {
        return projectileMask() | END_CRYSTAL_INTERACTIONS.protocolBit() | ELYTRA_FIREWORK_USE.protocolBit();
    }
    public static long survivalFieldMask() {
        return POSITIVE_HEALTH_UPDATES.protocolBit() | HUNGER.protocolBit() | SATURATION.protocolBit();
    }
    /**
     * For example, 0x1 becomes 0x38001, because POSITIVE_HEALTH_UPDATES, HUNGER and SATURATION sit
     * at bits 15 to 17, and SURVIVAL stays set.
     */
    public static long migrateLegacySurvivalMask(long mask) {
        return (mask & SURVIVAL.protocolBit()) != 0 ? mask | survivalFieldMask() : mask;
    }
    public static long simulationRuntimeMask() {
        return allMask() & ~(ENDER_CHEST_CACHE.protocolBit() | SHULKER_BOX_CACHE.protocolBit()
                | VIRTUAL_ENDER_CHEST_CACHE.protocolBit() | DETERMINISTIC_EXPLOSIONS.protocolBit()
                | END_CRYSTAL_INTERACTIONS.protocolBit() | ELYTRA_FALL_FLYING.protocolBit()
                | ELYTRA_FIREWORK_USE.protocolBit()
                | PREDICTIVE_PROJECTILES.protocolBit());
    }
    public static Set<ProtocolFeature> fromMask(long mask) {
        var result = EnumSet.noneOf(ProtocolFeature.class);
        // Bits 22 and above match no constant and are dropped, and a mask of 0 gives an empty set.
        for (var v : values()) { if ((mask & v.protocolBit()) != 0) result.add(v); }
        return Collections.unmodifiableSet(result);
    }
}
