/*
 * Resolves a player UUID to a PlayerSkin asynchronously and hands it to a callback within a
 * timeout. skinCache keeps one future per UUID, expiring an hour after its last access. Its loader
 * fetches the profile through method_73361().comp_837() on the common pool, then asks class_1071
 * for the skin and pairs the profile with the comp_1626().comp_3627() texture. fetchSkin replaces
 * a cached future that has already failed, then races the future against a timer run on
 * timeoutExecutor.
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_1071;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

public class SkinFetcher {

    private static final LoadingCache<UUID, CompletableFuture<PlayerSkin>> skinCache = CacheBuilder.newBuilder()
            .expireAfterAccess(Duration.ofHours(1))
            .build(new CacheLoader<UUID, CompletableFuture<PlayerSkin>>() {

                @Override
                public CompletableFuture<PlayerSkin> load(UUID key) {
                    CompletableFuture<GameProfile> profileFuture = CompletableFuture.supplyAsync(() -> {
                        class_310 minecraft = class_310.method_1551();
                        return minecraft.method_73361().comp_837().fetchProfile(key, true).profile();
                    });
                    return profileFuture.thenCompose((profile) -> {
                        class_1071 skinManager = class_310.method_1551().method_1582();
                        CompletableFuture<Optional<class_8685>> skinFuture = skinManager.method_52863(profile);
                        // An empty Optional becomes a NoSuchElementException, which fails the
                        // future, so a later fetchSkin call loads it again.
                        return skinFuture.thenApply(Optional::orElseThrow)
                                .thenApply((skin) -> {
                                    class_2960 texture = skin.comp_1626().comp_3627();
                                    return new PlayerSkin(profile, texture);
                                });
                    });
                }
            });
    /**
     * A single daemon thread serves every timeout and does not keep the JVM alive.
     */
    private static final ScheduledExecutorService timeoutExecutor = Executors.newScheduledThreadPool(1,
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("failAfter-%d").build());

    public static void fetchSkin(UUID player, Consumer<PlayerSkin> callback) {
        fetchSkin(player, Duration.ofMillis(500), callback);
    }

    public static void fetchSkin(UUID player, Duration timeout, Consumer<PlayerSkin> callback) {
        CompletableFuture<PlayerSkin> future = skinCache.getUnchecked(player);
        if (future.isCompletedExceptionally()) {
            // The two-argument remove evicts only if the entry still maps to this failed future,
            // so a replacement loaded by another caller is kept. A future that is still pending
            // and fails later stays cached until the next fetch.
            skinCache.asMap().remove(player, future);
            future = skinCache.getUnchecked(player);
        }
        // The callback runs only on success; on timeout or failure it is never called. The timeout
        // does not cancel the cached future, so a later call may find it already complete.
        withTimeout(future, timeout).thenAccept(callback);
    }

    // Completes with the future's result, or exceptionally if the timeout fires first
    private static <T> CompletableFuture<T> withTimeout(CompletableFuture<T> future, Duration duration) {
        CompletableFuture<T> timeout = createTimeout(duration);
        return future.applyToEither(timeout, Function.identity());
    }

    private static <T> CompletableFuture<T> createTimeout(Duration duration) {
        CompletableFuture<T> promise = new CompletableFuture<>();
        // A task is scheduled even when the future is already done; completing the promise
        // afterwards does not change the result.
        timeoutExecutor.schedule(() -> {
            TimeoutException ex = new TimeoutException("Timeout after " + duration);
            return promise.completeExceptionally(ex);
        }, duration.toMillis(), TimeUnit.MILLISECONDS);
        return promise;
    }

}
