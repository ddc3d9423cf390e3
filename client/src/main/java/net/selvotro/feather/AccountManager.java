/*
 * Keeps the list of stored Minecraft accounts and moves the game session between them. init asks
 * the messenger for the accounts, sends a snapshot to the frontend, registers ChangeAccountHandler
 * and schedules two repeating jobs: a poll that notices session changes and a periodic forced
 * token refresh. A switch request looks up the account, refreshes its token through refreshToken
 * when needed, then applySession installs a new session and rebuilds the client objects that
 * depend on it. accounts and currentSession are the shared state, and init must run before the
 * scheduled jobs or the handler can act.
 */
package net.selvotro.feather;

import static net.selvotro.feather.Loggers.LOGGER;

import com.google.gson.annotations.SerializedName;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.exceptions.AuthenticationException;
import com.mojang.authlib.minecraft.UserApiService;
import com.mojang.authlib.yggdrasil.YggdrasilAuthenticationService;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.core.MinecraftAccessor;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_156;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_5520;
import net.minecraft.class_7569;
import net.minecraft.class_7574;
import net.minecraft.class_7853;

import org.jetbrains.annotations.NotNull;

@Singleton
public class AccountManager {

    @NotNull
    final class_310 client;
    @NotNull
    final WindowLauncher messenger;
    @NotNull
    private final RenderGraphService componentRegistry;
    @NotNull
    private final TaskScheduler scheduler;
    @NotNull
    private final WishAccessTokenManager featherAuth;
    @NotNull
    private final CoreApi settings;
    @NotNull
    private final ClientBootstrap menuRefresher;

    /**
     * Replaced as a whole by the messenger callback in init; refreshToken swaps single entries by
     * index, matching them with StoredAccount.equals.
     */
    @NotNull
    List<StoredAccount> accounts = new ArrayList<>();

    /**
     * Compared by reference in onAccountChanged. applySession also sets it, so a switch made here
     * matches what the poll reads back, provided method_1548 returns the session that was just
     * set.
     */
    private class_320 currentSession = null;

    @Inject
    AccountManager(
        @NotNull class_310 client,
        @NotNull WindowLauncher messenger,
        @NotNull RenderGraphService componentRegistry,
        TaskScheduler scheduler,
        WishAccessTokenManager featherAuth,
        CoreApi settings,
        ClientBootstrap menuRefresher
    ) {
        this.client = client;
        this.messenger = messenger;
        this.componentRegistry = componentRegistry;
        this.scheduler = scheduler;
        this.featherAuth = featherAuth;
        this.menuRefresher = menuRefresher;
        this.settings = settings;
    }

    public void init() {
        // Taking the session before the poll is scheduled keeps the first poll from reporting a
        // change.
        currentSession = this.client.method_1548();

        this.messenger.openInRustWith(new AccountSwitchDetailsRequest(), new Consumer<AccountsPacket>() {
            @Override
            public void accept(AccountsPacket packet) {
                accounts = packet.getAccounts();

                // The current profile's UUID travels with the snapshot so the frontend can mark
                // which entry is active.
                UUID current = GameAccessUtil.getGameProfile(client).id();
                List<AccountListPacket.AccountEntry> snapshot = accounts.stream().map(AccountListPacket.AccountEntry::fromProfile).collect(Collectors.toList());

                messenger.openInFrontend(new AccountListPacket(current, snapshot));
            }
        }, null);

        // In test mode, an account built from the current profile is added with blank token,
        // expiration and refresh fields. Traced through switchAccount, refreshToken sees the empty
        // expirationDate and returns that entry unchanged.
        if (WishFlags.isTest()) {
            GameProfile profile = GameAccessUtil.getGameProfile(client);
            this.accounts.add(new StoredAccount("support@mail.example", profile.id(), profile.name(), "", "", ""));

            List<AccountListPacket.AccountEntry> snapshot = accounts.stream().map(AccountListPacket.AccountEntry::fromProfile).collect(Collectors.toList());
            this.messenger.openInFrontend(new AccountListPacket(profile.id(), snapshot));
        }

        // Routes CHANGE_ACCOUNT messages to switchAccount.
        this.componentRegistry.register(new ChangeAccountHandler(this));

        // Polls for an external session change, with 200 passed as both timing arguments.
        this.scheduler.scheduleRepeatingInline(this::onAccountChanged, 200, 200);

        // Both timing arguments are 21600 × 12 = 259200.
        this.scheduler.scheduleRepeatingInline(
                this::refreshCurrentToken,
                TimeUnit.HOURS.toSeconds(6L) * 12L,
                TimeUnit.HOURS.toSeconds(6L) * 12L
        );

    }

    /**
     * Detects a session replaced outside this class by reference identity. It then fires
     * changeAccount after 100. After 200 it re-authenticates only when settings report a login but
     * featherAuth is not authenticated, and it always calls syncAccount.
     */
    private void onAccountChanged() {
        class_320 session = this.client.method_1548();
        if (session == this.currentSession) return;
        this.currentSession = session;

        LOGGER.info("Detected Minecraft account change, switching accounts");

        this.scheduler.scheduleDelayed(() ->
            AccountSwitchEvents.EVENT.invoker().changeAccount(), 100);

        this.scheduler.scheduleDelayed(() -> {
            if (this.settings.isLoggedIn()) {
                if (!this.featherAuth.isAuthenticated()) {
                    this.featherAuth.resetAndRefresh();
                }
            }

            this.menuRefresher.syncAccount();
        }, 200);
    }

    /**
     * Finds the stored entry whose UUID matches SessionUtil.getAccountUuid() and forces a refresh
     * with reauth true, which skips the expiry check. It does nothing when no entry matches.
     * Failures are logged and the session is left as it was.
     */
    private void refreshCurrentToken() {
        if (this.accounts.isEmpty()) {
            return;
        }

        this.accounts.stream()
                .filter(account -> account.getUuid().equals(SessionUtil.getAccountUuid()))
                .findFirst().ifPresent(stored ->
                        refreshToken(stored, true).thenAccept(refreshed -> {
                            applySession(refreshed);
                            LOGGER.info("Updated Minecraft session for {}", refreshed.name);
                        }).exceptionally(throwable -> {
                            LOGGER.error("Failed to refresh token", throwable);
                            return null;
                        }));
    }

    /**
     * The lookup runs before refreshToken is called, so an unknown UUID throws
     * IllegalArgumentException straight to the caller instead of reaching exceptionally.
     * changeAccount fires only after applySession has installed the session.
     */
    public void switchAccount(UUID uuid) {
        LOGGER.info("Changing account to " + uuid + "...");

        refreshToken(
                this.accounts.stream()
                        .filter(account -> account.getUuid().equals(uuid))
                        .findFirst().orElseThrow(IllegalArgumentException::new),
                false
        ).thenAccept(refreshed -> {
            applySession(refreshed);
            AccountSwitchEvents.EVENT.invoker().changeAccount();
        }).exceptionally(throwable -> {
            LOGGER.error("Failed to refresh token", throwable);
            return null;
        });
    }

    /**
     * Builds a class_320 from the stored name, UUID and auth token with two empty Optionals. It
     * installs it through MinecraftAccessor, then creates a UserApiService from a new
     * YggdrasilAuthenticationService and session.method_1674(). Each object set after that is
     * constructed from this new service, so none of them keeps the previous account's service.
     */
    private void applySession(StoredAccount account) {
        class_310 client = this.client;
        MinecraftAccessor accessor = (MinecraftAccessor) client;

        class_320 session = new class_320(
                account.getName(),
                account.getUuid(),
                account.getAuthToken(),
                Optional.empty(),
                Optional.empty()
        );

        accessor.setSession(session);
        this.currentSession = session;

        UserApiService service = createUserApiService(
                this.createAuthService(),
                session.method_1674()
        );

        accessor.setUserApiService(service);
        accessor.setPlayerSocialManager(new class_5520(
                client,
                service
        ));
        accessor.setProfileKeyPairManager(class_7853.method_46532(
                service,
                session,
                client.field_1697.toPath()
        ));
        accessor.setReportingContext(class_7574.method_44599(
                class_7569.method_44586(),
                service
        ));

        // Properties load asynchronously on the executor from class_156.method_27958(). An
        // AuthenticationException is logged and replaced by OFFLINE_PROPERTIES, so that case still
        // completes the future normally.
        accessor.setUserPropertiesFuture(CompletableFuture.supplyAsync(() -> {
            try {
                return service.fetchProperties();
            } catch (AuthenticationException e) {
                LOGGER.error("Failed to fetch user properties", e);
            }

            return UserApiService.OFFLINE_PROPERTIES;
        }, class_156.method_27958()));
    }

    /**
     * With reauth false, a missing or empty expirationDate, or one still in the future, returns
     * the account as is. Otherwise the refresh token is exchanged for a new access token. The try
     * only covers synchronous failures, such as a date that cannot be parsed, and those return the
     * unchanged account; a failed login arrives later through the returned future.
     */
    private CompletableFuture<StoredAccount> refreshToken(StoredAccount account, boolean reauth) {
        try {
            if (!reauth) {
                if (account.expirationDate == null || account.expirationDate.isEmpty()) {
                    LOGGER.info("No expiration date for auth token on  {}, proceeding", account.getName());
                    return CompletableFuture.completedFuture(account);
                }

                // Expects the ISO-8601 form that Instant.toString writes below.
                Instant expirationTime = Instant.parse(account.getExpirationDate());
                if (Instant.now().isBefore(expirationTime)) {
                    return CompletableFuture.completedFuture(account);
                }
            }

            LOGGER.info("Refreshing auth token for {} ...", account.getName());

            AuthHttpClient authClient = AuthHttpClient.getInstance();

            return authClient.loginWithRefreshToken(account.getRefreshToken())
                .thenApply(tokenResponse -> {
                    // expiresIn is read as milliseconds; for example, 3600000 gives an expiration
                    // one hour after now.
                    String newExpirationDate = Instant.now()
                        .plus(tokenResponse.getExpiresIn(), ChronoUnit.MILLIS)
                        .toString();

                    StoredAccount refreshed = new StoredAccount(
                        account.getEmail(),
                        account.getUuid(),
                        account.getName(),
                        tokenResponse.getAccessToken(),
                        newExpirationDate,
                        account.getRefreshToken()
                    );

                    // indexOf relies on equals, which includes authToken, so only the entry still
                    // holding the old token is replaced. If the list was replaced in the meantime,
                    // the index is -1, the list is left alone, and the refreshed account is still
                    // returned.
                    int index = this.accounts.indexOf(account);
                    if (index >= 0) {
                        this.accounts.set(index, refreshed);
                    }

                    LOGGER.info("Successfully refreshed token for {}", account.getName());
                    return refreshed;
                });

        } catch (Exception e) {
            LOGGER.error("Error checking token expiration", e);
            return CompletableFuture.completedFuture(account);
        }
    }

    private YggdrasilAuthenticationService createAuthService() {
        return new YggdrasilAuthenticationService(this.client.method_1487());
    }

    private static UserApiService createUserApiService(
            YggdrasilAuthenticationService service,
            String accessToken
    ) {
        return service.createUserApiService(accessToken);
    }

    /**
     * Immutable account record whose fields map to JSON keys through Gson's SerializedName.
     * expirationDate holds an ISO-8601 instant string.
     */
    public static class StoredAccount {
        @SerializedName("email")
        private final String email;

        @SerializedName("uuid")
        private final UUID uuid;

        @SerializedName("name")
        final String name;

        @SerializedName("authToken")
        private final String authToken;

        @SerializedName("expirationDate")
        final String expirationDate;

        @SerializedName("refreshToken")
        private final String refreshToken;

        public StoredAccount(
                String email,
                UUID uuid,
                String name,
                String authToken,
                String expirationDate,
                String refreshToken
        ) {
            this.email = email;
            this.uuid = uuid;
            this.name = name;
            this.authToken = authToken;
            this.expirationDate = expirationDate;
            this.refreshToken = refreshToken;
        }

        public String getEmail() {
            return this.email;
        }

        public UUID getUuid() {
            return this.uuid;
        }

        public String getName() {
            return this.name;
        }

        public String getAuthToken() {
            return this.authToken;
        }

        public String getRefreshToken() {
            return this.refreshToken;
        }

        public String getExpirationDate() {
            return this.expirationDate;
        }

        /**
         * expirationDate and refreshToken are left out, so two records that differ only in those
         * fields are equal. hashCode uses the same four fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            StoredAccount that = (StoredAccount) o;
            return Objects.equals(this.email, that.email)
                   && Objects.equals(this.uuid, that.uuid)
                   && Objects.equals(this.name, that.name)
                   && Objects.equals(this.authToken, that.authToken);
        }

        @Override
        public int hashCode() {
            return Objects.hash(this.email, this.uuid, this.name, this.authToken);
        }
    }

    /**
     * Passes the requested UUID to switchAccount. The result is only logged there, and an unknown
     * UUID surfaces as an exception thrown from handle.
     */
    public static class ChangeAccountHandler implements MessageHandler<ChangeAccountMessage, CallbackAction, CallbackMessage> {
        @NotNull
        private final AccountManager accountManager;

        ChangeAccountHandler(@NotNull AccountManager accountManager) {
            this.accountManager = accountManager;
        }

        @Override
        public void handle(ChangeAccountMessage data, Consumer<CallbackAction> onSuccess, Consumer<CallbackMessage> onError) {
            UUID uuid = data.getAccount();
            this.accountManager.switchAccount(uuid);
        }

        @Override
        public MessageType getMessageType() {
            return MessageType.CHANGE_ACCOUNT;
        }
    }

}
