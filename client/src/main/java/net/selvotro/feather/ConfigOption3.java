/*
 * Gson-mapped description of one configuration option, bound to JSON keys by each field's
 * SerializedName and read-only once built. The type enum decides what kind of option it is. Every
 * other field except name is nullable, so callers must check those values before using them.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigOption3 {

    @SerializedName("type")
    @NotNull
    private final OptionType type;

    @SerializedName("name")
    @NotNull
    private final String name;

    @SerializedName("description")
    @Nullable
    private final String description;

    @SerializedName("slug")
    @Nullable
    private final String slug;

    @SerializedName("parent")
    @Nullable
    private final FieldValueFilter parent;

    @SerializedName("value")
    @Nullable
    private final ServerInfoMarker value;

    @SerializedName("chroma")
    @Nullable
    private final Boolean chroma;

    @SerializedName("opacity")
    @Nullable
    private final Boolean opacity;

    /**
     * The last parameter, alpha, is stored in the opacity field, so it is written and read under
     * the JSON key "opacity".
     */
    public ConfigOption3(@NotNull OptionType type, @NotNull String name, @Nullable String description, @Nullable String slug, @Nullable FieldValueFilter parent, @Nullable ServerInfoMarker value, @Nullable Boolean chroma, @Nullable Boolean alpha) {
        this.type = type;
        this.name = name;
        this.description = description;
        this.slug = slug;
        this.parent = parent;
        this.value = value;
        this.chroma = chroma;
        this.opacity = alpha;
    }

    @NotNull
    public OptionType getType() {
        return type;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getSlug() {
        return slug;
    }

    @Nullable
    public FieldValueFilter getParent() {
        return parent;
    }

    @Nullable
    public ServerInfoMarker getValue() {
        return value;
    }

    @Nullable
    public Boolean getChroma() {
        return chroma;
    }

    @Nullable
    public Boolean getOpacity() {
        return opacity;
    }

    /**
     * Each constant is matched by its exact SerializedName string, not its Java name. JSON must
     * say "bool" for BOOLEAN and "colorpicker" for COLOR_PICKER, and the mixed case of "keyPicker"
     * and "customForm" must match.
     */
    public enum OptionType {
        @SerializedName("title") TITLE,
        @SerializedName("radio") RADIO,
        @SerializedName("dropdown") DROPDOWN,
        @SerializedName("bool") BOOLEAN,
        @SerializedName("colorpicker") COLOR_PICKER,
        @SerializedName("slider") SLIDER,
        @SerializedName("text") TEXT,
        @SerializedName("keyPicker") KEY_PICKER,
        @SerializedName("checkbox") CHECKBOX,
        @SerializedName("customForm") CUSTOM_FORM,
        @SerializedName("button") BUTTON,
    }
}
