/*
 * Immutable Gson-mapped entry pairing a slug with a colour setting and a split flag. The
 * @SerializedName keys fix the JSON field names independently of the Java names.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class ColorEntry {

    @SerializedName("slug")
    private final String slug;

    @SerializedName("color")
    private final ColorSetting color;

    @SerializedName("split")
    private final boolean split;

    public ColorEntry(String slug, ColorSetting color, boolean split) {
        this.slug = slug;
        this.color = color;
        this.split = split;
    }

    public String getSlug() {
        return slug;
    }

    public ColorSetting getColor() {
        return color;
    }

    public boolean isSplit() {
        return split;
    }
}
