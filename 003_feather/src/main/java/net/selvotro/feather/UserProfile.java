package net.selvotro.feather;

import java.util.Map;
import java.util.UUID;

/**
 * Represents a Feather user profile.
 *
 * <p>Holds the user's ID, session ID, username and country. Permissions are
 * available through {@link #getPermissions()}.</p>
 */
public class UserProfile {

    /** The user's identifier. */
    public final UUID userId;

    /** The session identifier. */
    public final UUID sessionId;

    /** The username. */
    public final String username;

    /** The user's country. */
    public final String country;

    /** Cached user permissions, fetched on first access. */
    private Map<String, Object> permissions = null;

    /**
     * Creates a new UserProfile instance.
     *
     * @param userId The unique user identifier
     * @param sessionId The current session identifier
     * @param username The username
     * @param country The user's country
     */
    UserProfile(
            UUID userId,
            UUID sessionId,
            String username,
            String country) {
        this.userId = userId;
        this.sessionId = sessionId;
        this.username = username;
        this.country = country;
    }

    /**
     * Gets the user's permission settings.
     *
     * <p>Permissions are fetched through the {@link ProfileService} while none are
     * cached yet; a successful result is cached for subsequent calls.</p>
     *
     * @return Map of permission keys to values, or null if the fetch failed
     */
    public Map<String, Object> getPermissions() {
        // A failed fetch leaves the field null, so each later call retries and logs again. Any
        // non-null result, an empty map included, is kept and never refreshed.
        if (this.permissions == null) {
            // The service is looked up only when a fetch is attempted, not once a map is cached.
            ProfileService profileService = Bootstrap2.getInjector().getInstance(ProfileService.class);
            try {
                this.permissions = profileService.getSettingsMap();
            } catch (Exception e) {
                Loggers.LOGGER.error("Failed to get permission {}", e.getMessage());
            }
        }
        return this.permissions;
    }

    /**
     * Checks whether the user has a specific permission.
     *
     * <p>This is a convenience method that looks up the permission key and returns
     * whether its value equals Boolean.TRUE.</p>
     *
     * <p>If permissions haven't been fetched yet, this will trigger a fetch.
     * If the permission doesn't exist or its value isn't a Boolean true,
     * this method returns false.</p>
     *
     * @param permission The permission key to check
     * @return true if the user has the permission enabled, false otherwise
     */
    public boolean hasPermission(String permission) {
        if (this.permissions == null) {
            getPermissions();
        }

        // The fetch failed, so every permission counts as absent.
        if (this.permissions == null)
            return false;

        Object permissionValue = permissions.get(permission);
        // instanceof rejects null and values of other types, so a string "true" or a number still
        // yields false.
        if (permissionValue instanceof Boolean) {
            return (boolean) permissionValue;
        }

        return false;
    }

}
