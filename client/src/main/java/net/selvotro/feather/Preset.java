/*
 * Value object for a selected preset, mapped to JSON by Gson through the @SerializedName keys id,
 * version and fallback. Equality and hash cover all three fields and treat two null ids as equal,
 * so deserialized instances with the same values compare equal.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

public final class Preset {
    @SerializedName("id")
    @Nullable
    private final String id;
    @SerializedName("version")
    private final int version;
    @SerializedName("fallback")
    private final boolean fallback;

    public Preset(@Nullable String id, int version, boolean fallback) {
        this.id = id;
        this.version = version;
        this.fallback = fallback;
    }

    @Nullable
    public String getId() {
      return this.id;
    }

    public int getVersion() {
      return this.version;
    }

    public boolean isFallback() {
      return this.fallback;
    }

    /**
     * Compares version and fallback before the id. A non-null id is compared with equals; a null
     * id matches only another null id.
     */
    public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof Preset)) {
         return false;
      } else {
         Preset other = (Preset)o;
         if (this.getVersion() != other.getVersion()) {
            return false;
         } else if (this.isFallback() != other.isFallback()) {
            return false;
         } else {
            Object this$id = this.getId();
            Object other$id = other.getId();
            if (this$id == null) {
               if (other$id != null) {
                  return false;
               }
            } else if (!this$id.equals(other$id)) {
               return false;
            }

            return true;
         }
      }
   }

   /**
    * Uses 59 as the multiplier, 79 or 97 for the boolean and 43 for a null id. For example,
    * version 2, fallback true and id null gives ((1*59+2)*59+79)*59+43 = 217045.
    */
   public int hashCode() {
      int PRIME = 59;
      int result = 1;
      result = result * 59 + this.getVersion();
      result = result * 59 + (this.isFallback() ? 79 : 97);
      Object $id = this.getId();
      result = result * 59 + ($id == null ? 43 : $id.hashCode());
      return result;
   }

   public String toString() {
      return "SelectedModulePreset(id=" + this.getId() + ", version=" + this.getVersion() + ", fallback=" + this.isFallback() + ")";
   }
}
