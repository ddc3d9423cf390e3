/*
 * A request that carries a slug, which Gson serializes under the key "slug"; its action type is
 * ADD_ITEM_COUNTER_SETTING.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddItemCounterRequest implements ActionProvider {

    @SerializedName("slug")
    private final String slug;

    public AddItemCounterRequest(String slug) {
        this.slug = slug;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.ADD_ITEM_COUNTER_SETTING;
    }

}
