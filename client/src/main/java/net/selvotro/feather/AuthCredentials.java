/*
 * Holds an account UUID, an auth token and an expiration string in final fields, which Gson maps
 * to the keys account, authToken and expirationDate. It always reports its action as a callback
 * message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class AuthCredentials implements ActionProvider {
    @SerializedName("account")
    private final UUID account;
    @SerializedName("authToken")
    private final String authToken;
    /**
     * The expiration is kept as raw text, and nothing here parses or checks it.
     */
    @SerializedName("expirationDate")
    private final String expirationDate;

    public AuthCredentials(UUID account, String authToken, String expirationDate) {
        this.account = account;
        this.authToken = authToken;
        this.expirationDate = expirationDate;
    }

    public UUID getAccount() {
        return this.account;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public String getExpirationDate() {
        return this.expirationDate;
    }

    @Override
    public MessageType getAction() {
        return MessageType.CALLBACK;
    }
}
