/*
 * JSON message body that lists module types under "mods" and is tagged with the DISABLED_MODS
 * action.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class DisabledModsRequest implements ActionProvider {
   @SerializedName("mods")
   @NotNull
   private final Collection<ModuleType> mods;

   public DisabledModsRequest(@NotNull Collection<ModuleType> mods) {
      // The collection is kept by reference, so later changes to it appear in what gets
      // serialized.
      this.mods = mods;
   }

   @NotNull
   public Collection<ModuleType> getMods() {
      return this.mods;
   }

   @Override
   @NotNull
   public MessageType getAction() {
      return MessageType.DISABLED_MODS;
   }
}
