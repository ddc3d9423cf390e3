package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The core backend's session token as CoreApiImpl last received it. Each new token also goes to
 * the access token manager, whose refresh task runs while the store is initialized.
 */
@Singleton
class SessionStore {
   @NotNull
   private final WishAccessTokenManager tokens;
   @Nullable
   private volatile String sessionToken;

   @Inject
   SessionStore(@NotNull WishAccessTokenManager tokens) {
      this.tokens = tokens;
   }

   void initialize() {
      this.tokens.startRefresh();
   }

   void invalidate() {
      this.tokens.stopRefresh();
   }

   void clear() {
      this.sessionToken = null;
      this.tokens.stopRefresh();
   }

   @Nullable
   String getSessionToken() {
      return this.sessionToken;
   }

   void setSessionToken(@NotNull String sessionToken) {
      this.sessionToken = sessionToken;
      this.tokens.setAccessToken(sessionToken);
   }

   @Nullable
   String getRefreshToken() {
      return this.tokens.getRefreshToken();
   }
}
