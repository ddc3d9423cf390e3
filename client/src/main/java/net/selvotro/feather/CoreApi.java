package net.selvotro.feather;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Guice uses CoreApiImpl unless another binding is configured.
 */
@ImplementedBy(CoreApiImpl.class)
public interface CoreApi {
    void reload() throws FeatherException3, IOException;

    /**
     * Gets the display name for the UUID
     *
     * @param uuid The UUID
     * @return The display name
     */
    @NotNull
    String getNameForUuid(@NotNull UUID uuid);

    /**
     * Gets the display names for UUIDs
     *
     * @param uuids The UUIDs
     * @return The display names
     */
    @NotNull
    Map<UUID, String> getNamesForUuids(@NotNull UUID... uuids);

    /**
     * Gets the UUID for the display name
     *
     * @param name The display name
     * @return The UUID or null
     */
    @Nullable
    UUID getUuidForName(@NotNull String name);

    /**
     * Gets the UUIDs for display names
     *
     * @param names The display names
     * @return The UUIDs
     */
    @NotNull
    Map<String, UUID> getUuidsForNames(@NotNull String... names);

    void save() throws IOException;

    String getAccessToken();

    String getRefreshToken();

    /**
     * Can fail with IOException or FeatherException3, so callers must handle both.
     */
    void refreshTokens() throws IOException, FeatherException3;

    void load() throws IOException;

    AuthenticatedUser getSession();

    boolean isLoggedIn();

    PrivacySettings readAccount() throws IOException;

    void writeAccount(PrivacySettings account) throws IOException;

    /**
     * Accepts null as the profile.
     */
    void setActiveProfile(@Nullable String profile) throws IOException;

    void setDisplayName(@NotNull String displayName) throws IOException;

    /**
     * clearCache, reset, save, load and reload are separate operations. Callers should not assume
     * any one of them implies another.
     */
    void clearCache();

    void reset();

    boolean hasPendingUpdate() throws IOException;

    List<Suspension> getProfiles() throws IOException;

    String getStatus() throws IOException;
}
