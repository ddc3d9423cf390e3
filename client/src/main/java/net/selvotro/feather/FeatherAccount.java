/*
 * Immutable account record mapped to JSON by Gson. Its keys "id", "mcUsername", "mcID" and
 * "country" are fixed by the SerializedName annotations, and only country is marked nullable.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeatherAccount {

    @SerializedName("id")
    @NotNull
    private final UUID accountId;

    @SerializedName("mcUsername")
    @NotNull
    private final String mcUsername;

    @SerializedName("mcID")
    @NotNull
    private final UUID mcId;

    @SerializedName("country")
    @Nullable
    private final String country;

    /**
     * Arguments are stored as given; the NotNull annotations state the contract, but the
     * constructor does not check it.
     */
    public FeatherAccount(@NotNull UUID accountId, @NotNull String mcUsername, @NotNull UUID mcId,
                          @Nullable String country) {
        this.accountId = accountId;
        this.mcUsername = mcUsername;
        this.mcId = mcId;
        this.country = country;
    }

    public String getMcUsername() {
        return mcUsername;
    }

    public UUID getAccountId() {
        return accountId;
    }

    public UUID getMcId() {
        return mcId;
    }

    public String getCountry() {
        return country;
    }

}
