/*
 * Plain data holders for account information: a user record with an optional linked Minecraft
 * identity, a Minecraft account, and a list of accounts with an optional selected id. Lombok's
 * @Data generates getters, equals, hashCode and toString from the final fields, so two instances
 * with equal fields compare equal.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;

import org.jetbrains.annotations.Nullable;

public final class AccountModels {

    private AccountModels() {
    }

    @Data
    public static final class WishUser {
        private final UUID id;

        @Nullable
        private final UUID minecraftId;

        private final String minecraftName;

        public WishUser(UUID id, @Nullable UUID minecraftId, String minecraftName) {
            this.id = id;
            this.minecraftId = minecraftId;
            this.minecraftName = minecraftName;
        }
    }

    @Data
    public static final class MinecraftAccount {
        private final UUID id;
        private final String name;

        public MinecraftAccount(UUID id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Data
    public static final class AccountList {
        /**
         * Shared instance with no selection and an empty list, so findSelectedAccount on it always
         * returns empty.
         */
        public static final AccountList EMPTY = new AccountList(null, Collections.emptyList());

        @Nullable
        private final UUID selectedId;
        private final List<MinecraftAccount> accounts;

        public static AccountList of(@Nullable UUID selectedId, List<MinecraftAccount> accounts) {
            // The input is copied before wrapping, so later changes to the caller's list do not
            // show through; the public constructor below stores the list as given instead.
            return new AccountList(selectedId, Collections.unmodifiableList(new ArrayList<>(accounts)));
        }

        /**
         * Linear scan that returns the first account whose id equals selectedId; with a null
         * selectedId, UUID.equals(null) is false, so the result is empty.
         */
        public Optional<MinecraftAccount> findSelectedAccount() {
            for (MinecraftAccount account : accounts) {
                if (account.id.equals(selectedId)) {
                    return Optional.of(account);
                }
            }
            return Optional.empty();
        }

        public AccountList(@Nullable UUID selectedId, List<MinecraftAccount> accounts) {
            this.selectedId = selectedId;
            this.accounts = accounts;
        }
    }
}
