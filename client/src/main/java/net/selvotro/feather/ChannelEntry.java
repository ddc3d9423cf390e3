/*
 * Immutable channel setting whose slug, colour and split flag Gson reads and writes under the JSON
 * keys slug, color and split.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ChannelEntry implements ActionProvider {

    @SerializedName("slug")
    @NotNull
    private final String slug;

    @SerializedName("color")
    @NotNull
    private final ColorSetting color;

    @SerializedName("split")
    private final boolean split;

    /**
     * The constructor stores its arguments as given, without checking them.
     */
    public ChannelEntry(@NotNull String slug, @NotNull ColorSetting color, boolean split) {
        this.slug = slug;
        this.color = color;
        this.split = split;
    }

    @NotNull
    public String getSlug() {
        return this.slug;
    }

    @NotNull
    public ColorSetting getColor() {
        return this.color;
    }

    public boolean isSplit() {
        return this.split;
    }

    /**
     * Every entry reports UPDATE_ITEM_COUNTER_SETTING as its action, whatever its field values
     * are.
     */
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_ITEM_COUNTER_SETTING;
    }
}
