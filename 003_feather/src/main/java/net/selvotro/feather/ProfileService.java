/*
 * Declares the account operations the client uses. These cover UUID-to-name and name-to-UUID
 * lookups, both single and bulk, clearing a cache, and reading the session token, login state,
 * privacy status, settings map, premium flag, friends and server id. Guice binds the interface to
 * ProfileServiceImpl through @ImplementedBy unless a module overrides that binding.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ImplementedBy(ProfileServiceImpl.class)
public interface ProfileService {

    void refresh();

    @Nullable String getName(@NotNull UUID uuid);

    /**
     * The bulk lookups are only guaranteed to return a non-null map, unlike the single lookups,
     * which may return null.
     */
    @NotNull Map<UUID, String> getNames(@NotNull UUID ...uuids);

    @Nullable UUID getUuid(@NotNull String name);

    @NotNull Map<String, UUID> getUuids(@NotNull String ...usernames);

    void clearCache();

    String getSessionToken();

    String getUsername();

    @NotNull String getUserId();

    void disconnect();

    UserProfile getAccount();

    boolean isLoggedIn();

    PrivacySettings getStatus();

    void setStatus(PrivacySettings status);

    void setToken(@Nullable String token);

    void logout();

    Map<String, Object> getSettingsMap();

    boolean isPremium();

    List<Reason> getFriends();

    String getServerId();
}
