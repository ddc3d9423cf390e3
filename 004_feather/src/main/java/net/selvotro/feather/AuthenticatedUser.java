package net.selvotro.feather;

import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.Logger;

/**
 * Represents an authenticated user with their identification and permission details.
 */
public class AuthenticatedUser {

    private static final Logger logger = DevLog.getLogger("AuthenticatedUser");

    /**
     * The unique identifier of the player.
     */
    public final UUID playerUuid;

    /**
     * The unique identifier of the player's session.
     */
    public final UUID sessionId;

    /**
     * The player's username.
     */
    public final String username;

    /**
     * The access token used for authentication.
     */
    public final String accessToken;

    private Map<String, Object> permissions = null;

    AuthenticatedUser(final UUID playerUuid,
                      final UUID sessionId,
                      final String username,
                      final String accessToken) {
        this.playerUuid = playerUuid;
        this.sessionId = sessionId;
        this.username = username;
        this.accessToken = accessToken;
    }

    public Map<String, Object> getPermissions() {
        // Fetch permissions lazily
        if (this.permissions == null) {
            FeatherApi instance = Bootstrap2.getInjector().getInstance(FeatherApi.class);
            try {
                this.permissions = instance.getSettingsMap();
            } catch (Exception e) {
                logger.error("Failed to get permission {}", e.getMessage());
            }
        }

        return this.permissions;
    }

    public boolean hasPermission(String value) {
        if (this.permissions == null) {
            getPermissions();
        }
        // If permissions still could not be fetched, every check is denied.
        if (this.permissions == null) return false;
        Object o = this.permissions.get(value);
        // Only a Boolean value can grant; a missing key or any other type, such as the string
        // "true", denies.
        if (o instanceof Boolean) {
            return (boolean) o;
        }
        return false;
    }
}
