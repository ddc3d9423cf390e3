/*
 * Keeps two color lists, recently used and favorites, in the preferences object returned by
 * getFavoritesHistory, and returns empty lists until GuiceServices.isReady() is true. Reads either
 * keep each stored alpha and drop exact duplicates, or force the last two characters to FF and
 * merge entries that then match. Writes normalize the color, prepend it to or remove it from the
 * list read back through the same getters, store the new list and call save() on the preferences
 * handler. Nothing is cached: each call looks the services up again through GuiceServices.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Tracks recently used colors and favorites, backed by {@link ProfileHistory}.
 */
@ProfileClass
public final class ColorHistory {

    private ColorHistory() {
    }

    private static ClientPreferencesHandler getConfigModule() {
        return GuiceServices.getInstance(ClientPreferencesHandler.class);
    }

    private static ProfileHistory getFavoritesHistory() {
        return getConfigModule().getPreferencesHolder().getColorPickerPreferences();
    }

    /**
     * With opacity false, entries differing only in alpha collapse into one, so ["#112233AA",
     * "#11223380"] comes back as ["#112233FF"]; with opacity true both are kept.
     */
    public static List<String> getRecentColors(boolean opacity) {
        if (!GuiceServices.isReady()) {
            return Collections.emptyList();
        }
        List<String> stored = nullToEmpty(getFavoritesHistory().getLastUsed());
        return opacity ? distinctColors(stored) : toOpaqueColors(stored);
    }

    public static List<String> getFavoriteColors(boolean opacity) {
        if (!GuiceServices.isReady()) {
            return Collections.emptyList();
        }
        List<String> stored = nullToEmpty(getFavoritesHistory().getFavorites());
        return opacity ? distinctColors(stored) : toOpaqueColors(stored);
    }

    public static void addRecentColor(String color, boolean opacity) {
        // The list written back is the filtered read, so with opacity false any stored alpha
        // values are saved as FF. Adding "#ABCDEF" stores "#ABCDEFFF" at the front and removes its
        // earlier position.
        List<String> updated = prependColor(normalizeColor(color), getRecentColors(opacity));
        getFavoritesHistory().setLastUsed(updated);
        getConfigModule().save();
    }

    public static void toggleFavoriteColor(String color, boolean opacity) {
        String verified = normalizeColor(color);
        List<String> current = getFavoriteColors(opacity);
        List<String> updated;

        // Membership is tested after normalization, so toggling "#ABCDEF" removes a stored
        // "#ABCDEFFF".
        if (current.contains(verified)) {
            // Remove from favorites
            updated = new ArrayList<>(current);
            updated.remove(verified);
        } else {
            // Add to favorites
            updated = prependColor(verified, current);
        }

        getFavoritesHistory().setFavorites(updated);
        getConfigModule().save();
    }

    /**
     * Only strings of exactly seven characters get "FF" appended; any other length is returned
     * unchanged, and a null color throws NullPointerException.
     */
    static String normalizeColor(String color) {
        // #RRGGBB -> #RRGGBBFF
        return color.length() == 7 ? color + "FF" : color;
    }

    /**
     * Moves or inserts the color at index 0 and keeps the rest in order without its old copies, so
     * prepending "B" to [A, B, C] gives [B, A, C].
     */
    static List<String> prependColor(String color, List<String> colors) {
        List<String> result = new ArrayList<>(colors.size() + 1);
        result.add(color);
        for (String existing : colors) {
            if (!existing.equals(color)) {
                result.add(existing);
            }
        }
        return result;
    }

    /**
     * The first occurrence wins and order is kept; contains() makes this quadratic in list length.
     */
    static List<String> distinctColors(List<String> colors) {
        List<String> result = new ArrayList<>(colors.size());
        for (String color : colors) {
            if (!result.contains(color)) {
                result.add(color);
            }
        }
        return result;
    }

    static List<String> toOpaqueColors(List<String> colors) {
        // Replace the alpha component with FF and drop duplicates
        List<String> result = new ArrayList<>(colors.size());
        for (String color : colors) {
            // The last two characters are replaced whatever they are, so "#112233AA" becomes
            // "#112233FF", and a string shorter than two characters becomes just "FF".
            String opaque = color.substring(0, Math.max(0, color.length() - 2)) + "FF";
            if (!result.contains(opaque)) {
                result.add(opaque);
            }
        }
        return result;
    }

    /**
     * The history getters may return null, which is mapped to an immutable empty list.
     */
    private static List<String> nullToEmpty(@Nullable List<String> list) {
        return list == null ? Collections.emptyList() : list;
    }
}
