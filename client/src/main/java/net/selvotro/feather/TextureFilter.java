/*
 * Two texture filtering modes, each carrying a two-letter short name returned by getShortName.
 */
package net.selvotro.feather;

public enum TextureFilter {
    NEAREST("MN"),
    LINEAR("ML");

    private final String shortName;

    TextureFilter(String shortName) {
        this.shortName = shortName;
    }

    public String getShortName() {
        return this.shortName;
    }
}
