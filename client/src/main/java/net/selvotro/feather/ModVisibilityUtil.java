/*
 * Decides whether a ConfigOption3 is shown, given saved settings flattened into a map keyed by
 * slug. isFormVisible follows the option's parent filter and then the parent's own filter, finds
 * each referenced option in the same list while ignoring TITLE entries, and compares the saved
 * value against the filter's allowed strings or, when there is no list, against a truthiness test.
 * ModProfiles and ModState are value types with field-wise equality; their create factories copy
 * the input into read-only collections.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Utilities for computing which mod settings should be visible for the currently saved module values.
 */
public final class ModVisibilityUtil {

    private ModVisibilityUtil() {
    }

    public static final class ModProfiles {
        /**
         * Shared empty instance: an empty current name and an immutable empty list.
         */
        public static final ModProfiles EMPTY = new ModProfiles("", Collections.emptyList());

        private final String current;
        private final List<String> names;

        /**
         * The names are copied and wrapped read-only, so later edits to the caller's list don't
         * show; the public constructor stores the given list as is.
         */
        public static ModProfiles create(String current, List<String> names) {
            return new ModProfiles(current, Collections.unmodifiableList(new ArrayList<>(names)));
        }

        public ModProfiles(String current, List<String> names) {
            this.current = current;
            this.names = names;
        }

        public String getCurrent() {
            return this.current;
        }

        public List<String> getNames() {
            return this.names;
        }

        /**
         * Names are compared with List.equals, so the same names in a different order are not
         * equal.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ModProfiles)) return false;
            final ModProfiles other = (ModProfiles) o;
            final Object this$current = this.getCurrent();
            final Object other$current = other.getCurrent();
            if (this$current == null ? other$current != null : !this$current.equals(other$current))
                return false;
            final Object this$names = this.getNames();
            final Object other$names = other.getNames();
            if (this$names == null ? other$names != null : !this$names.equals(other$names))
                return false;
            return true;
        }

        public int hashCode() {
            // Combines both fields with multiplier 59 and uses 43 for a null field, covering the
            // same fields equals compares.
            final int PRIME = 59;
            int result = 1;
            final Object $current = this.getCurrent();
            result = result * PRIME + ($current == null ? 43 : $current.hashCode());
            final Object $names = this.getNames();
            result = result * PRIME + ($names == null ? 43 : $names.hashCode());
            return result;
        }

        public String toString() {
            return "ModsModels.ModProfiles(current=" + this.getCurrent() + ", names=" + this.getNames() + ")";
        }
    }

    public static final class ModState {
        private final ModuleType type;
        private final boolean enabled;
        private final boolean favorite;
        private final Map<String, JsonElement> settings;

        /**
         * Each value is deep-copied into a LinkedHashMap that keeps the source order and is then
         * wrapped read-only, so later edits to the JsonObject don't reach this state.
         */
        public static ModState create(ModuleType type, boolean enabled, boolean favorite, JsonObject flattened) {
            Map<String, JsonElement> settings = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : flattened.entrySet()) {
                settings.put(entry.getKey(), entry.getValue().deepCopy());
            }
            return new ModState(type, enabled, favorite, Collections.unmodifiableMap(settings));
        }

        public ModState(ModuleType type, boolean enabled, boolean favorite, Map<String, JsonElement> settings) {
            this.type = type;
            this.enabled = enabled;
            this.favorite = favorite;
            this.settings = settings;
        }

        public ModuleType getType() {
            return this.type;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public boolean isFavorite() {
            return this.favorite;
        }

        public Map<String, JsonElement> getSettings() {
            return this.settings;
        }

        /**
         * All four fields take part; settings use Map.equals, which ignores key order, and Gson
         * elements compare by content.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof ModState)) return false;
            final ModState other = (ModState) o;
            if (this.isEnabled() != other.isEnabled()) return false;
            if (this.isFavorite() != other.isFavorite()) return false;
            final Object this$type = this.getType();
            final Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type))
                return false;
            final Object this$settings = this.getSettings();
            final Object other$settings = other.getSettings();
            if (this$settings == null ? other$settings != null : !this$settings.equals(other$settings))
                return false;
            return true;
        }

        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            // Each boolean contributes 79 when true and 97 when false.
            result = result * PRIME + (this.isEnabled() ? 79 : 97);
            result = result * PRIME + (this.isFavorite() ? 79 : 97);
            final Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            final Object $settings = this.getSettings();
            result = result * PRIME + ($settings == null ? 43 : $settings.hashCode());
            return result;
        }

        public String toString() {
            return "ModsModels.ModState(type=" + this.getType() + ", enabled=" + this.isEnabled() + ", favorite=" + this.isFavorite() + ", settings=" + this.getSettings() + ")";
        }
    }

    /**
     * Checks at most two levels of ancestry. Example: parent {field "mode", values ["fast"]} with
     * settings mode = "slow" returns false; the same filter with mode = "fast" then checks the
     * mode option's own parent, if it has one. A parent or grandparent that names no non-TITLE
     * option counts as satisfied, and levels above the grandparent are never checked.
     */
    public static boolean isFormVisible(ConfigOption3 form, List<ConfigOption3> forms, Map<String, JsonElement> settings) {
        FieldValueFilter parent = form.getParent();
        if (parent == null) {
            return true;
        }

        ConfigOption3 parentForm = findVisibleForm(forms, parent.getField());
        if (parentForm == null) {
            return true;
        }

        // The lookup key is the parent option's slug, which equals parent.getField() because
        // findVisibleForm matched on that.
        if (!matchesParentValue(parent, settings.get(parentForm.getSlug()))) {
            return false;
        }

        FieldValueFilter grandParent = parentForm.getParent();
        if (grandParent == null || findVisibleForm(forms, grandParent.getField()) == null) {
            return true;
        }

        return matchesParentValue(grandParent, settings.get(grandParent.getField()));
    }

    /**
     * Returns the first non-TITLE option with this slug, so with duplicate slugs the earlier one
     * is used; returns null when none match.
     */
    @Nullable
    private static ConfigOption3 findVisibleForm(List<ConfigOption3> forms, String slug) {
        for (ConfigOption3 candidate : forms) {
            if (slug.equals(candidate.getSlug()) && candidate.getType() != ConfigOption3.OptionType.TITLE) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * With no value list the setting only has to be truthy; with a list, only a JSON string in the
     * list matches, so the number 1 never matches "1" and a missing setting fails.
     */
    private static boolean matchesParentValue(FieldValueFilter parent, @Nullable JsonElement value) {
        List<String> expected = parent.getValues();
        if (expected == null) {
            return isTruthy(value);
        }

        return value != null
                && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isString()
                && expected.contains(value.getAsString());
    }

    /**
     * Null and JSON null are false; arrays and objects are true even when empty; booleans are
     * taken as stored; numbers are true unless 0 or NaN; strings are true unless empty, so the
     * string "false" counts as true.
     */
    static boolean isTruthy(@Nullable JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return false;
        }

        if (!value.isJsonPrimitive()) {
            return true;
        }

        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            return number != 0.0 && !Double.isNaN(number);
        }
        return !primitive.getAsString().isEmpty();
    }
}
