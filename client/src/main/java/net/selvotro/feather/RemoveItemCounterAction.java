/*
 * Holds one item-counter slug as an action payload whose message type never varies, so the slug is
 * the only part that differs between instances.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Serialized as "slug". The call type is always REMOVE_ITEM_COUNTER_SETTING.
 */
public class RemoveItemCounterAction implements ActionProvider {
   @SerializedName("slug")
   private final String slug;

   public RemoveItemCounterAction(String slug) {
      // The slug is stored without any null or empty check.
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
