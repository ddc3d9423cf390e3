/*
 * Holds an immutable slug, color and split flag, set once by the constructor and serialized by
 * Gson under the keys slug, color and split, and reports itself as an UPDATE_ITEM_COUNTER_SETTING
 * action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ColorSlugSetting implements ActionProvider {

    @SerializedName("slug")
    @NotNull
    private final String slug;

    @SerializedName("color")
    @NotNull
    private final ChromaColor color;

    @SerializedName("split")
    private final boolean split;

    public ColorSlugSetting(@NotNull String slug, @NotNull ChromaColor color, boolean split) {
        this.slug = slug;
        this.color = color;
        this.split = split;
    }

    @NotNull
    public String getSlug() {
        return slug;
    }

    @NotNull
    public ChromaColor getColor() {
        return color;
    }

    public boolean isSplit() {
        return split;
    }

    /**
     * Dispatched as UPDATE_ITEM_COUNTER_SETTING, so handlers route it by that type, not by color.
     */
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_ITEM_COUNTER_SETTING;
    }
}
