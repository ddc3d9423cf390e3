/*
 * Immutable request body carrying an item counter's slug, color setting and split flag, which Gson
 * writes under the keys "slug", "color" and "split"; getAction always reports it as
 * UPDATE_ITEM_COUNTER_SETTING.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class ItemCounterPayload implements ActionProvider {
    @SerializedName("slug")
    @NotNull
    private final String slug;

    @SerializedName("color")
    @NotNull
    private final ColorSetting color;

    /**
     * A primitive, so it can never be null and always holds either true or false, defaulting to
     * neither.
     */
    @SerializedName("split")
    private final boolean split;

    public ItemCounterPayload(@NotNull String slug, @NotNull ColorSetting color, boolean split) {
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

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.UPDATE_ITEM_COUNTER_SETTING;
    }
}
