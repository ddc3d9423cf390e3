package net.selvotro.feather;

import java.lang.ref.WeakReference;

import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.jetbrains.annotations.Nullable;

/**
 * Cache entry for rendered entity images.
 *
 * <p>This entry uses a WeakReference to allow entities to be garbage collected,
 * and keeps the render parameters on top of the base SlotEntry.
 */
public class EntityEntry extends SlotEntry<Integer> {
    private static final FeatherAssert LOGGER = Assertions.forName("RdgEntityEntry");

    public static final int PRIORITY_PLAYER         = 10;
    public static final int PRIORITY_LIVING_EQUIPPED = 7;
    public static final int PRIORITY_LIVING          = 4;
    public static final int PRIORITY_OTHER           = 2;

    /**
     * Held weakly so this cache does not keep an entity alive. getEntity returns null once the
     * entity has been collected.
     */
    private final WeakReference<class_1297> entityRef;
    /**
     * isLiving, isPlayer, height and width are captured at construction, so they stay readable
     * after the entity is gone.
     */
    private final boolean isLiving;
    private final boolean isPlayer;

    /** Entity bounding box dimensions. */
    private final float height;
    private final float width;

    private float renderYaw   = 0.0f;
    private float renderPitch = 0.0f;
    private float renderScale = 1.0f;
    private long  renderRetryAtNanos = 0L;

    public EntityEntry(AtlasSlot slot, Integer key, class_1297 entity, int allocationId) {
        super(slot, key, allocationId);

        // Checked before the WeakReference is built because every field below reads from the
        // entity. The failure is reported first and then thrown.
        if (entity == null) {
            LOGGER.fail("Entity must be non-null at entry creation");
            throw new IllegalArgumentException("Entity must be non-null at entry creation");
        }

        this.entityRef  = new WeakReference<>(entity);
        this.isLiving   = entity instanceof class_1309;
        this.isPlayer   = entity instanceof class_1657;
        this.height     = entity.method_17682();
        this.width      = entity.method_17681();
        // Cost is computed once here. Later equipment changes do not alter it.
        this.setCost(computePriority(entity));
    }

    /**
     * @param slot        The allocated atlas slot
     * @param key         The entry key
     * @param entity      The entity being rendered (held weakly)
     * @param allocationId The slot allocation ID
     * @return A new EntityEntry
     */
    public static EntityEntry create(AtlasSlot slot, Integer key, class_1297 entity, int allocationId) {
        return new EntityEntry(slot, key, entity, allocationId);
    }

    /**
     * The player test comes first, so an entity that is both class_1657 and class_1309 scores
     * PRIORITY_PLAYER (10). A class_1309 scores 7 as soon as one class_1304 slot holds an item
     * that fails method_7960, and 4 otherwise. Anything else scores 2.
     */
    private static int computePriority(class_1297 entity) {
        if (entity instanceof class_1657) {
            return PRIORITY_PLAYER;
        }

        if (entity instanceof class_1309 living) {
            for (class_1304 slot : class_1304.values()) {
                if (!living.method_6118(slot).method_7960()) {
                    return PRIORITY_LIVING_EQUIPPED;
                }
            }
            return PRIORITY_LIVING;
        }

        return PRIORITY_OTHER;
    }

    @Nullable
    public class_1297 getEntity() {
        return this.entityRef.get();
    }

    @Override
    public boolean isEntityAlive() {
        // Reads the reference once so the null check and the method calls see the same object.
        class_1297 entity = this.entityRef.get();
        return entity != null && entity.method_5805() && !entity.method_31481();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public String toString() {
        class_1297 entity = this.entityRef.get();
        return "RdgEntityEntry{" +
                "key="    + this.getIdentityKey() +
                ", entity=" + (entity != null ? entity.method_5864().toString() : "GC'd") +
                ", ready=" + this.isReady() +
                ", cost=" + this.getCost() +
                "}";
    }

    /** Returns true if the cached entity was a {@link class_1309}. */
    public boolean isLiving() {
        return this.isLiving;
    }

    /** Returns true if the cached entity was an {@link class_1657}. */
    public boolean isPlayer() {
        return this.isPlayer;
    }

    /** Returns the entity's bounding box height in world units. */
    public float getEntityHeight() { return height; }

    /** Returns the entity's bounding box width in world units. */
    public float getEntityWidth() { return width; }

    public float getRenderYaw()   { return renderYaw;   }
    public float getRenderPitch() { return renderPitch; }
    public float getRenderScale() { return renderScale; }
    public long  getRenderRetryAtNanos() { return renderRetryAtNanos; }

    public void setRenderYaw(float renderYaw)     { this.renderYaw   = renderYaw;   }
    public void setRenderPitch(float renderPitch) { this.renderPitch = renderPitch; }
    public void setRenderScale(float renderScale) { this.renderScale = renderScale; }
    public void setRenderRetryAtNanos(long renderRetryAtNanos) { this.renderRetryAtNanos = renderRetryAtNanos; }
}
