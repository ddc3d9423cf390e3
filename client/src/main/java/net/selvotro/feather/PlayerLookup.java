package net.selvotro.feather;

import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up feather data for a player by UUID. {@link PlayerRankCache} is the default
 * implementation.
 */
@ImplementedBy(PlayerRankCache.class)
public interface PlayerLookup {

    /** The rank for {@code uuid}, or {@code null} when unknown. */
    @Nullable PlayerRank findByUuid(@NotNull UUID uuid);
}
