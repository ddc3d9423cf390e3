package net.selvotro.feather;

/**
 * The projectile kinds that are mirrored and shadowed, each with the flight model of its kind.
 */
public enum ShadowProjectile {
    ENDER_PEARL(new FlightSettings(0.03D, 0.99D, EffectRegistry.MAX_FLIGHT_TICKS)),
    ARROW(new FlightSettings(0.05D, 0.99D, EffectRegistry.MAX_FLIGHT_TICKS)),
    WIND_CHARGE(new FlightSettings(0.0D, 1.0D, EffectRegistry.MAX_FLIGHT_TICKS));

    private final FlightSettings profile;

    ShadowProjectile(FlightSettings profile) {
        this.profile = profile;
    }

    public FlightSettings profile() {
        return this.profile;
    }

    /**
     * The id is the ordinal, so only append new constants.
     */
    public int networkId() {
        return ordinal();
    }

    public static ShadowProjectile fromNetworkId(int id) {
        ShadowProjectile[] values = values();
        if (id < 0 || id >= values.length) {
            throw new IllegalArgumentException("Unknown shadow projectile kind " + id);
        }
        return values[id];
    }
}
