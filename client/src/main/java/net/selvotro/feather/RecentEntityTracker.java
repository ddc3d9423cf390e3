/*
 * Keeps one shared instance that registers its listeners when it is built. The ready event clears
 * every mark. Each entry stores a deadline tick, current tick plus 140, so an entity marked at
 * tick 1000 stores 1140 and reports 40 remaining at tick 1100. Entries also leave the cache 7
 * seconds after being written, independent of that deadline.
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

/**
 * Remembers recently marked entities together with the tick until which they stay marked.
 */
public class RecentEntityTracker {

    private static final int CACHE_EXPIRE_SECONDS = 7;
    private static final int HIGHLIGHT_DURATION = 140;

    public static final RecentEntityTracker INSTANCE = new RecentEntityTracker();

    /**
     * weakKeys makes lookups compare entities by identity and lets an entry drop out once its
     * entity is garbage collected.
     */
    private final Cache<class_1297, Long> entityTimes;
    private final class_310 client;

    private RecentEntityTracker() {
        this.entityTimes = CacheBuilder.newBuilder()
            .expireAfterWrite(CACHE_EXPIRE_SECONDS, TimeUnit.SECONDS)
            .weakKeys()
            .build();
        this.client = class_310.method_1551();

        // registerListeners is public; calling it again adds a second set of listeners.
        this.registerListeners();
    }

    public void registerListeners() {
        AttackListener.ATTACK_EVENT.register(this::onAttackEntity);
        DamageListener2.EVENT.register(this::onEntityHit);
        PlayerHandlerListener.readyEvent.register((packet, self) -> this.entityTimes.invalidateAll());
    }

    public boolean isTargeted(class_1297 e) {
        return this.entityTimes.getIfPresent(e) != null;
    }

    public int getRemainingTime(class_1297 e) {
        Long x = this.entityTimes.getIfPresent(e);

        // Can return zero or less while the entry still exists, if the tick count has passed the
        // deadline before the 7-second cache expiry.
        return x == null ? 0 : (int) (x - TaskScheduler.getTickCount());
    }

    // Marks the attacking player while the crosshair rests on another player.
    private void onAttackEntity(class_1657 player, class_1297 entity) {
        // The cast to class_3966 is reached only after the type check passes, because the two
        // conditions are checked in order.
        if (client.field_1765 == null ||
                client.field_1765.method_17783() != class_239.class_240.field_1331) {
            return;
        } else if (!(((class_3966) client.field_1765).method_17782() instanceof class_1657)) {
            return;
        }

        this.markTargeted(player);
    }

    private void onEntityHit(class_1297 entity) {
        // Only class_1657 instances are marked; other damaged entities are ignored.
        if (!(entity instanceof class_1657)) {
            return;
        }

        this.markTargeted(entity);
    }

    private void markTargeted(class_1297 entity) {
        // Marking an entity again replaces its deadline and restarts its 7-second cache expiry.
        this.entityTimes.put(entity, TaskScheduler.getTickCount() + HIGHLIGHT_DURATION);
    }
}
