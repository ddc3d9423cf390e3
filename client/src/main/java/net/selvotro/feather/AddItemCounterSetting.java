/*
 * Holds one slug, serialized by Gson under the "slug" key, and reports ADD_ITEM_COUNTER_SETTING as
 * its message type through getAction.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddItemCounterSetting implements ActionProvider {
    
    @SerializedName("slug")
    private final String slug;
    
    public AddItemCounterSetting(String slug) {
        this.slug = slug;
    }
    
    public String getSlug() {
        return this.slug;
    }
    
    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.ADD_ITEM_COUNTER_SETTING;
    }
}
