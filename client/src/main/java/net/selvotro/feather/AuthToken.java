package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class AuthToken {

    private final boolean authorized;
    @NotNull
    private final String token;

    /**
     * Create a new instance of AuthToken
     *
     * @param authorized Whether the mod is authorized
     * @param token      The authentication token
     */
    public AuthToken(boolean authorized, @NotNull String token) {
        this.authorized = authorized;
        this.token = token;
    }

    /**
     * Check whether the mod is authorized
     *
     * @return True if authorized, false if not
     */
    public boolean isAuthorized() {
        return this.authorized;
    }

    /**
     * Get the token
     *
     * @return The authentication token
     */
    public String getToken() {
        return this.token;
    }

}
