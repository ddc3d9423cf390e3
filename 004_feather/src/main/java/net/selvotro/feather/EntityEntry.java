/*
 * Wraps a class_1297 as a cache entry keyed by an Integer, holding it through a WeakReference so
 * the entry does not keep it reachable. The constructor rejects null, then caches the class_1309
 * and class_1657 instanceof results, the method_17682 and method_17681 values, and the cost from
 * computeCost; later changes to the object do not update these. load reports ready only while the
 * referent is still reachable, method_5805 is true and method_31481 is false. progress, speed and
 * scale start at 0, 0 and 1.
 */
package net.selvotro.feather;

import java.lang.ref.WeakReference;

import lombok.Getter;
import lombok.Setter;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.jetbrains.annotations.Nullable;

public class EntityEntry extends CacheEntry<Integer> {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("RdgEntityEntry");

    public static final int PLAYER_COST   = 10;
    public static final int EQUIPPED_COST = 7;
    public static final int LIVING_COST   = 4;
    public static final int OTHER_COST    = 2;

    private final WeakReference<class_1297> entity;

    // Cached classification
    /** Cached isLiving classification. */
    @Getter
    private final boolean living;
    /** Cached isPlayer classification (instanceof class_1657). */
    @Getter
    private final boolean player;
    /** Cached entity height. */
    @Getter
    private final float height;
    /** Cached entity width. */
    @Getter
    private final float width;

    // Mutable render state.
    @Getter @Setter private float progress = 0f;
    @Getter @Setter private float speed    = 0f;
    @Getter @Setter private float scale    = 1f;

    public EntityEntry(Slot slot, Integer key, class_1297 entity, int priority) {
        super(slot, key, priority);
        // The check must come before the WeakReference and the method calls below, which would
        // fail on null; the message is logged and then thrown, so no entry is built.
        if (entity == null) {
            LOGGER.log("Entity must be non-null at entry creation");
            throw new IllegalArgumentException("Entity must be non-null at entry creation");
        }
        this.entity = new WeakReference<>(entity);
        this.living = entity instanceof class_1309;
        this.player = entity instanceof class_1657;
        this.height = entity.method_17682();
        this.width = entity.method_17681();
        this.setCost(computeCost(entity));
    }

    public static EntityEntry create(Slot slot, Integer key, class_1297 entity, int priority) {
        return new EntityEntry(slot, key, entity, priority);
    }

    /**
     * Checks run in order, so a class_1657 gets PLAYER_COST 10 even if it also passes the
     * class_1309 check. For other class_1309 values, the first class_1304 slot whose method_6118
     * result has method_7960 false returns 7; if every slot's method_7960 is true, it returns 4.
     * Anything else costs 2.
     */
    private static int computeCost(class_1297 entity) {
        if (entity instanceof class_1657) return PLAYER_COST;
        if (entity instanceof class_1309 living) {
            for (class_1304 slot : class_1304.values()) {
                if (!living.method_6118(slot).method_7960()) {
                    return EQUIPPED_COST;
                }
            }
            return LIVING_COST;
        }
        return OTHER_COST;
    }

    @Nullable
    public class_1297 getEntity() {
        // Returns null once the referent has been cleared, so callers must check before use.
        return this.entity.get();
    }

    @Override
    public boolean load() {
        class_1297 e = this.entity.get();
        return e != null && e.method_5805() && !e.method_31481();
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public boolean isLoadedCheck() {
        return false;
    }

    @Override
    public String toString() {
        class_1297 e = this.entity.get();
        return "RdgEntityEntry{key=" + this.getIdentityKey()
                + ", entity=" + (e != null ? e.method_5864().toString() : "GC'd")
                + ", ready=" + this.isReady()
                + ", cost=" + this.getCost()
                + "}";
    }
}
