/*
 * Resolves a player UUID to a skin texture id off the calling thread and hands it to a callback.
 * fetchSkin takes the cached future, replaces it if it has already failed, and races it against a
 * 500 ms timer from a shared scheduler. The callback runs only when the lookup wins; a lookup that
 * merely ran late keeps running and stays cached.
 */
package net.selvotro.feather;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.mojang.authlib.GameProfile;

import java.time.Duration;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the user skin asynchronously.
 */
public class ProfileSkinFetcher {

    // cache skin lookups, dropped an hour after the last access
    private static final LoadingCache<UUID, CompletableFuture<class_2960>> profileCache = CacheBuilder.newBuilder()
            .expireAfterAccess(1L, TimeUnit.HOURS)
            .build(new CacheLoader<UUID, CompletableFuture<class_2960>>() {

                // The future itself is cached, so concurrent requests for one UUID share a single
                // lookup. A failed future is dropped by the next fetchSkin, which starts a new one.
                @Override
                public @NotNull CompletableFuture<class_2960> load(@NotNull UUID uuid) {
                    // Without an executor, supplyAsync runs this on the common ForkJoinPool, and
                    // the blocking get calls below wait on that pool thread.
                    return CompletableFuture.supplyAsync(() -> {
                        GameProfile profile = class_310.method_1551().method_73361().comp_837()
                                .fetchProfile(uuid, true)
                                .profile();

                        try {
                            class_2960 location = ((class_8685) ((Optional) class_310.method_1551().method_1582().method_52863(profile)
                                    .get())
                                    .get())
                                    .comp_1626()
                                    .comp_3627();

                            return location;
                        } catch (InterruptedException | ExecutionException e) {
                            // Rethrowing makes this future complete exceptionally, which is the
                            // state fetchSkin checks before dropping and retrying it.
                            throw new RuntimeException(e);
                        }
                    });
                }

            });

    /**
     * Daemon threads keep this scheduler from holding the JVM open; each task only completes a
     * future, so one thread suffices.
     */
    private static final ScheduledExecutorService timeoutExecutor = Executors.newScheduledThreadPool(
            1,
            new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("failAfter-%d")
                    .build()
    );

    protected static void fetchSkin(UUID uuid, Consumer<class_2960> consumer) {
        CompletableFuture<class_2960> future = profileCache.getUnchecked(uuid);
        if (future.isCompletedExceptionally()) {
            // The two-argument remove only drops the entry while it still maps to this failed
            // future, so a fresh lookup stored by another thread is kept.
            profileCache.asMap().remove(uuid, future);
            future = profileCache.getUnchecked(uuid);
        }
        // The consumer runs on whichever thread completes first, or at once on this thread if the
        // lookup is already done; on timeout or failure it is never called.
        withTimeout(future, Duration.ofMillis(500L))
                .thenAccept(consumer);
    }

    private static <T> CompletableFuture<T> withTimeout(CompletableFuture<T> supplier, Duration timeout) {
        return supplier.applyToEither(timeoutFuture(timeout), Function.identity());
    }

    /**
     * Each call schedules one task; if the lookup completed first, this later exceptional
     * completion does not change what applyToEither produced.
     */
    private static <T> CompletableFuture<T> timeoutFuture(Duration timeout) {
        CompletableFuture<T> result = new CompletableFuture<>();
        timeoutExecutor.schedule(
                () -> result.completeExceptionally(new TimeoutException("Timeout after " + timeout)),
                timeout.toMillis(),
                TimeUnit.MILLISECONDS
        );
        return result;
    }

}
