/*
 * Lists the texture address modes, each carrying a short code that getShortName returns.
 */
package net.selvotro.feather;

/**
 * Texture address modes
 */
public enum WrapMode {
    REPEAT("R"), MIRRORED_REPEAT("MR"), CLAMP_TO_EDGE("CE"), CLAMP_TO_BORDER("CB");

    WrapMode(String shortName) {
        this.shortName = shortName;
    }

    private final String shortName;
    public String getShortName() {
        return shortName;
    }
}
