/*
 * Remembers class_1657 entities from attack and hurt events and stores, for each one, the tick at
 * which a cooldown ends. A Guava cache with weak keys holds the entries and drops each one
 * ATTACK_WINDOW_SECONDS after its last write. getRemainingTicks measures the stored tick against
 * TaskScheduler's current tick count. The whole cache is cleared on
 * PlayerHandlerListener.readyEvent.
 */
package net.selvotro.feather;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_310;
import net.minecraft.class_3966;

public class RecentAttackTracker {

    private static final int ATTACK_WINDOW_SECONDS = 7;

    private static final int COOLDOWN_TICKS = 140;

    /**
     * The instance is created when the class is initialised, and its constructor registers the
     * listeners, so loading the class hooks all three events.
     */
    public static final RecentAttackTracker INSTANCE = new RecentAttackTracker();

    private final Cache<class_1297, Long> attackTimes;
    private final class_310 minecraft;

    private RecentAttackTracker() {
        // Guava's weakKeys compares keys by identity. With expireAfterWrite, marking an entity
        // again restarts its window.
        this.attackTimes =
                CacheBuilder.newBuilder()
                        .expireAfterWrite(ATTACK_WINDOW_SECONDS, TimeUnit.SECONDS)
                        .weakKeys()
                        .build();

        this.minecraft = class_310.method_1551();

        this.registerListeners();
    }

    /**
     * This method is public, so each extra call registers the same handlers again.
     */
    public void registerListeners() {
        AttackListener.ATTACK_EVENT.register(this::onLeftClick);
        HurtListener.hurtEvent.register(this::onAttack);
        PlayerHandlerListener.readyEvent.register((entity, level) -> this.attackTimes.invalidateAll());
    }

    public boolean isRecentlyAttacked(class_1297 entity) {
        return this.attackTimes.getIfPresent(entity) != null;
    }

    public int getRemainingTicks(class_1297 entity) {
        Long ticks = this.attackTimes.getIfPresent(entity);
        // For example, an entity marked at tick 1000 stores 1140, so at tick 1100 this returns 40.
        // It returns 0 when no entry exists and can go negative if the tick count passes the
        // stored value before the entry expires.
        return ticks == null ? 0 : (int) (ticks - TaskScheduler.getTickCount());
    }

    private void onLeftClick(class_1657 player, class_1297 target) {
        // The check uses minecraft.field_1765 rather than the target argument, and that value's
        // type must be class_240.field_1331 before the cast.
        if (this.minecraft.field_1765 == null
                || this.minecraft.field_1765.method_17783() != class_239.class_240.field_1331) {
            return;
        }

        class_3966 entityHitResult = (class_3966) this.minecraft.field_1765;
        class_1297 entity = entityHitResult.method_17782();
        if (!(entity instanceof class_1657)) {
            return;
        }

        // It is the player argument that gets marked, once the targeted entity is a class_1657.
        this.markAttacked(player);
    }

    private void onAttack(class_1297 entity) {
        if (!(entity instanceof class_1657)) {
            return;
        }

        this.markAttacked(entity);
    }

    private void markAttacked(class_1297 entity) {
        this.attackTimes.put(entity, TaskScheduler.getTickCount() + (long) COOLDOWN_TICKS);
    }
}
