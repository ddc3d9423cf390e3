/*
 * Tracks one account and an expiry; isValid keeps the session only for the same account before
 * expiry and otherwise clears it, so start must run again.
 */
package net.selvotro.feather;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Holds an account and the time until which it stays valid.
 */
final class AccountSession
{
    private @Nullable UUID account;
    private long until;

    void start(final UUID selectedPlayer, final long passiveUntil)
    {
        this.account = selectedPlayer;
        this.until = passiveUntil;
    }

    boolean isValid(final UUID selectedPlayer, final long passiveUntil)
    {
        // Subtracting and testing below zero stays correct even if the long values wrap around.
        if (selectedPlayer.equals(this.account) && passiveUntil - this.until < 0) {
            return true;
        }

        this.clear();
        return false;
    }

    void clear()
    {
        this.account = null;
        this.until = 0L;
    }
}
