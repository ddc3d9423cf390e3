/*
 * Enumerates NEAREST and LINEAR, each with a one-letter short name.
 */
package net.selvotro.feather;

public enum FilterMode2 {
    NEAREST("N"),
    LINEAR("L");

    private final String shortName;

    FilterMode2(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return this.shortName;
    }
}
