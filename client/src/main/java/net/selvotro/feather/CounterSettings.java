/*
 * Settings for one custom counter: the item slug in the item-id$potion-id form that
 * findItemFromSlug reads, the label color, and whether the counter is split into its own HUD
 * layout.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class CounterSettings {
    @SerializedName("slug")
    private final String slug;
    @SerializedName("color")
    private final ColorSetting color;
    @SerializedName("split")
    private final boolean split;

    public CounterSettings(String slug, ColorSetting color, boolean split) {
        this.slug = slug;
        this.color = color;
        this.split = split;
    }

    public String getSlug() {
        return this.slug;
    }

    public ColorSetting getColor() {
        return this.color;
    }

    public boolean isSplit() {
        return this.split;
    }
}
