/*
 * A message that carries a list of cosmetic slots and reports SKIP_MODULE_PRESETS as its action;
 * Gson maps the list to the key "types". Equality, hashing and the string form depend only on that
 * list.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SkipModulePresets implements ActionProvider {
   @SerializedName("types")
   @NotNull
   private final List<CosmeticSlot> types;

   @Override
   @NotNull
   public MessageType getAction() {
      return MessageType.SKIP_MODULE_PRESETS;
   }

   public SkipModulePresets(@NotNull List<CosmeticSlot> types) {
	   // Rejects a null list with a NullPointerException before the field is set.
	   if (types == null) {
            throw new NullPointerException("types is marked non-null but is null");
        }
      this.types = types;
   }

   @NotNull
	public List<CosmeticSlot> getTypes() {
      return this.types;
   }

   @Override
	public boolean equals(final Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof SkipModulePresets)) {
         return false;
      } else {
         SkipModulePresets other = (SkipModulePresets)o;
         Object this$types = this.getTypes();
         Object other$types = other.getTypes();
         // Delegates to List.equals, so the same slots in a different order are not equal.
         if (this$types == null ? other$types != null : !this$types.equals(other$types)) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
	public int hashCode() {
      int PRIME = 59;
      int result = 1;
      Object $types = this.getTypes();
      // Computes 59 plus the list's hash; an empty list, whose hash is 1, gives 60.
      result = result * 59 + ($types == null ? 43 : $types.hashCode());
      return result;
   }

   @Override
	public String toString() {
      return "SkipModulePresets(types=" + this.getTypes() + ")";
   }
}
