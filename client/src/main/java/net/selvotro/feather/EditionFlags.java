/*
 * Reads two system properties once, at class initialization, into constant flags; a missing
 * property yields false and matching ignores case.
 */
package net.selvotro.feather;

public final class EditionFlags {
    private static final String MCPVP_EDITION_NAME = "mcpvp";
    private static final String MODERN_THEME_NAME = "modern";
    private static final boolean mcpvpEdition = "mcpvp".equalsIgnoreCase(System.getProperty("wish.edition"));
    private static final boolean modernTheme = "modern".equalsIgnoreCase(System.getProperty("wish.theme"));

    private EditionFlags() {}

    public static boolean isMcpvpEdition() {
        return mcpvpEdition;
    }

    public static boolean isModernTheme() {
        return modernTheme;
    }
}
