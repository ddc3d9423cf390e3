/*
 * Holds one slug string, read and written by Gson under the JSON name "slug", and always reports
 * REMOVE_ITEM_COUNTER_SETTING as its action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SlugConfig implements ActionProvider {
    @SerializedName("slug")
    private final String slug;

    public SlugConfig(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return this.slug;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.REMOVE_ITEM_COUNTER_SETTING;
    }
}
