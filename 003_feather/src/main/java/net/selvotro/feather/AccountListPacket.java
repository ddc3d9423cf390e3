/*
 * Holds the data for a LOAD_ACCOUNT_LIST action: the UUID of the selected account and one
 * AccountEntry per account, each with a UUID and a username. Gson reads the JSON keys from the
 * SerializedName strings and not from the field names. A field can therefore be renamed without
 * changing the JSON, but editing an annotation string changes it.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class AccountListPacket implements Action {
    @SerializedName("selected")
    @NotNull
    private final UUID selectedId;

    @SerializedName("list")
    @NotNull
    private final List<AccountEntry> accounts;

    /**
     * The list is stored as passed and not copied, so later changes the caller makes to it show up
     * in getAccounts.
     */
    public AccountListPacket(@NotNull UUID selectedId, @NotNull List<AccountEntry> accounts) {
        this.selectedId = selectedId;
        this.accounts = accounts;
    }

    @NotNull
    public UUID getSelectedId() {
        return selectedId;
    }

    @NotNull
    public List<AccountEntry> getAccounts() {
        return accounts;
    }

    @NotNull
    @Override
    public ActionType getCallType() {
        return ActionType.LOAD_ACCOUNT_LIST;
    }

    public static class AccountEntry {

        @SerializedName("mcID")
        @NotNull
        private final UUID mcId;

        @SerializedName("mcUsername")
        @NotNull
        private final String username;

        /**
         * Takes only the UUID and the name from a stored account.
         */
        public static AccountEntry fromProfile(AccountManager.StoredAccount account) {
            return new AccountEntry(account.getUuid(), account.getName());
        }

        public AccountEntry(@NotNull UUID mcId, @NotNull String username) {
            this.mcId = mcId;
            this.username = username;
        }

        @NotNull
        public UUID getMcId() {
            return mcId;
        }

        @NotNull
        public String getUsername() {
            return username;
        }
    }
}
