/*
 * Static lookup from a server player or server level to the ShadowPlayerContext registered for it.
 * register stores a context under both keys and unregister removes both, while a volatile flag
 * lets lookups return null at once when nothing is registered. Lookups accept general entity and
 * level types and return null for anything that is not a class_3222 or class_3218.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Runtime lookup of every alive {@link ShadowPlayerContext}.
 *
 * <p>Weak keys mean the registry does not extend the lifetime of the players
 * and levels it holds.
 */
public final class PlayerContextRegistry {
    private static final Map<class_3222, ShadowPlayerContext> playerContexts = new WeakHashMap<>();
    private static final Map<class_3218, ShadowPlayerContext> levelContexts = new WeakHashMap<>();

    /** Cheap fast-path: false while no context is registered. */
    private static volatile boolean hasContexts;

    private PlayerContextRegistry() {}

    static void register(ShadowPlayerContext context) {
        // Registering for a player or level that already has a context replaces that entry in its
        // map.
        playerContexts.put(context.getServerPlayer(), context);
        levelContexts.put(context.getServerLevel(), context);

        hasContexts = true;
    }

    static void unregister(ShadowPlayerContext context) {
        playerContexts.remove(context.getServerPlayer());
        levelContexts.remove(context.getServerLevel());

        // The flag is recomputed from both maps rather than cleared, since other contexts may
        // still be registered.
        hasContexts = !levelContexts.isEmpty() || !playerContexts.isEmpty();
    }

    @Nullable
    public static ShadowPlayerContext getForLevel(class_1937 level) {
        if (!hasContexts) {
            return null;
        }

        // Any level that is not a class_3218 yields null.
        return level instanceof class_3218 serverLevel ? levelContexts.get(serverLevel) : null;
    }

    @Nullable
    public static ShadowPlayerContext getForEntity(class_1297 entity) {
        if (!hasContexts) {
            return null;
        }

        return entity instanceof class_3222 player ? playerContexts.get(player) : null;
    }

    public static Optional<ShadowPlayerContext> optionalForEntity(class_1297 entity) {
        return Optional.ofNullable(getForEntity(entity));
    }

    public static Optional<ShadowPlayerContext> optionalForLevel(class_1937 level) {
        return Optional.ofNullable(getForLevel(level));
    }
}
