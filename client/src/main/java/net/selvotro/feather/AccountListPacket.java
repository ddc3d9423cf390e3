/*
 * Describes a LOAD_ACCOUNT_LIST message made of the selected account's UUID and a list of entries,
 * each pairing a UUID with a username. SerializedName fixes the JSON keys "selected" and "list",
 * so renaming the Java fields does not change the serialized form.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class AccountListPacket implements ActionProvider {
   @SerializedName("selected")
   @NotNull
   private final UUID selectedId;
   @SerializedName("list")
   @NotNull
   private final List<AccountEntry> accounts;

   public AccountListPacket(@NotNull UUID selectedId, @NotNull List<AccountEntry> accounts) {
      this.selectedId = selectedId;
      // Keeps the caller's list itself, so later changes to that list show through getAccounts and
      // in serialization.
      this.accounts = accounts;
   }

   @NotNull
   public UUID getSelectedId() {
      return this.selectedId;
   }

   @NotNull
   public List<AccountEntry> getAccounts() {
      return this.accounts;
   }

   @Override
   @NotNull
   public MessageType getAction() {
      return MessageType.LOAD_ACCOUNT_LIST;
   }

   public static class AccountEntry {
      /**
       * The JSON keys are mcID and mcUsername, whatever the Java fields are called.
       */
      @SerializedName("mcID")
      @NotNull
      private final UUID mcId;
      @SerializedName("mcUsername")
      @NotNull
      private final String mcUsername;

      /**
       * Copies only the UUID and the name from the stored account.
       */
      public static AccountEntry fromProfile(AccountManager.StoredAccount profile) {
         return new AccountEntry(profile.getUuid(), profile.getName());
      }

      public AccountEntry(@NotNull UUID mcId, @NotNull String mcUsername) {
         this.mcId = mcId;
         this.mcUsername = mcUsername;
      }

      @NotNull
      public UUID getMcId() {
         return this.mcId;
      }

      @NotNull
      public String getMcUsername() {
         return this.mcUsername;
      }
   }
}
