/*
 * Holds a signed-in user's fixed identity fields plus a replaceable policy that decides permission
 * and feature checks. The policy is volatile and each check reads it once into a local, so a
 * concurrent setPolicy cannot swap it between the null test and the set lookup. Policies are built
 * from entitlements, with roles stored as rankIds.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Value;

import org.jetbrains.annotations.Nullable;

public class AuthenticatedUser {

    public final UUID userId;
    public final UUID minecraftId;
    public final String minecraftUsername;
    public final String country;
    /**
     * A null policy makes every permission and feature check return false.
     */
    @Nullable
    private volatile AuthenticatedUser.Policy policy;

    /*package*/ AuthenticatedUser(UUID userId, UUID minecraftId, String minecraftUsername, String country,
            @Nullable AuthenticatedUser.Policy policy) {
        this.userId = userId;
        this.minecraftId = minecraftId;
        this.minecraftUsername = minecraftUsername;
        this.country = country;
        this.policy = policy;
    }

    public boolean hasPermission(String key) {
        // Read once so the null check and the lookup see the same policy.
        AuthenticatedUser.Policy policy = this.policy;
        return policy != null && policy.getPermissions()
                .contains(key);
    }

    public boolean hasFeature(String key) {
        AuthenticatedUser.Policy policy = this.policy;
        return policy != null && policy.getFeatures()
                .contains(key);
    }

    @Nullable
    /*package*/ AuthenticatedUser.Policy getPolicy() {
        return policy;
    }

    /*package*/ void setPolicy(AuthenticatedUser.Policy policy) {
        this.policy = policy;
    }

    @AllArgsConstructor
    @Value
    static final class Policy {

        Set<String> permissions;
        Set<String> rankIds;
        Set<String> features;

        static AuthenticatedUser.Policy fromEffective(ApiModels2.Entitlements effective) {
            // The entitlement roles list becomes the policy's rankIds set.
            return new AuthenticatedUser.Policy(toSet(effective.permissions), toSet(effective.roles), toSet(effective.features));
        }

        private static Set<String> toSet(@Nullable List<String> values) {
            // A null list gives an empty set, and duplicate entries collapse into one.
            return values == null ? Collections.emptySet() : Collections.unmodifiableSet(new HashSet<>(values));
        }
    }
}
