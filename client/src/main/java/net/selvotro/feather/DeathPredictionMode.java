/*
 * Three modes, each paired with an integer protocol id. fromProtocolId scans the constants in
 * order and throws IllegalArgumentException for any id other than 0, 1 or 2.
 */
package net.selvotro.feather;

public enum DeathPredictionMode {

    OFF(0),
    RESPAWN_SCREEN(1),
    SPECTATOR(2);

    private final int protocolId;

    DeathPredictionMode(int protocolId) {
        this.protocolId = protocolId;
    }

    public int protocolId() {
        return this.protocolId;
    }

    public static DeathPredictionMode fromProtocolId(int protocolId) {
        for (DeathPredictionMode mode : values()) {
            if (mode.protocolId == protocolId) return mode;
        }
        throw new IllegalArgumentException("unknown death prediction mode: " + protocolId);
    }

}
