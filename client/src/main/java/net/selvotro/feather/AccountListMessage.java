/*
 * Holds the selected account's UUID and a list of account entries, with Gson field names
 * "selected" and "list", and reports LOAD_ACCOUNT_LIST as its action. The nested AccountEntry
 * pairs an account UUID with a username, built directly or from a stored account.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class AccountListMessage implements ActionProvider {
   @SerializedName("selected")
   @NotNull
   private final UUID selected;
   @SerializedName("list")
   @NotNull
   private final List<AccountEntry> accounts;


   public AccountListMessage(@NotNull UUID selected, @NotNull List<AccountEntry> list) {
      this.selected = selected;
      // The list is stored without a copy; later changes to it show through getAccounts.
      this.accounts = list;
   }

   @NotNull
   public UUID getSelected() {
      return this.selected;
   }

   @NotNull
   public List<AccountEntry> getAccounts() {
      return this.accounts;
   }

   @Override
   @NotNull
   public MessageType getAction() {
      // The action is fixed, whatever the selected account or list holds.
      return MessageType.LOAD_ACCOUNT_LIST;
   }

   public static class AccountEntry {
      /**
       * The JSON key "mcID" differs in case from the Java field name, so both names must stay in
       * step with the other side.
       */
      @SerializedName("mcID")
      @NotNull
      private final UUID mcId;
      @SerializedName("mcUsername")
      @NotNull
      private final String mcUsername;

      /**
       * Takes only the UUID and name from the stored account.
       */
      public static AccountEntry fromAccount(AccountManager.StoredAccount account) {
         return new AccountEntry(account.getUuid(), account.getName());
      }

      public AccountEntry(@NotNull UUID uuid, @NotNull String username) {
         this.mcId = uuid;
         this.mcUsername = username;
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
