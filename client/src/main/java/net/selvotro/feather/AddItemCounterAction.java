/*
 * Carries a slug that Gson writes under the key "slug" and reports its message type as
 * ADD_ITEM_COUNTER_SETTING.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class AddItemCounterAction implements ActionProvider{
        @SerializedName("slug")
        private final String slug;

        public AddItemCounterAction(String slug) {
            this.slug = slug;
        }

        public String getSlug() {
            return slug;
        }

        @Override
        @NotNull
        public MessageType getAction() {
            return MessageType.ADD_ITEM_COUNTER_SETTING;
        }
}
