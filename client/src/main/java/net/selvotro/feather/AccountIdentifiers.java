package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.Nullable;

/**
 * Body of an account search: backend ids, game UUIDs or game names. Gson leaves null lists out.
 */
class AccountIdentifiers {
   @SerializedName("ids")
   @Nullable
   private final List<UUID> ids;
   @SerializedName("mcIDs")
   @Nullable
   private final List<UUID> mcIds;
   @SerializedName("mcUsernames")
   @Nullable
   private final List<String> mcUsernames;

   AccountIdentifiers(@Nullable List<UUID> ids, @Nullable List<UUID> mcIds, @Nullable List<String> mcUsernames) {
      this.ids = ids;
      this.mcIds = mcIds;
      this.mcUsernames = mcUsernames;
   }
}
