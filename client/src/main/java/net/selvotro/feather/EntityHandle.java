/*
 * Wraps an integer-keyed AtlasHandle and an EntityEntry, either of which may be null, and forwards
 * reads and writes to them. Each read returns a fixed fallback when its backing object is null:
 * false, 0 or null in general, -1 for getPriority and getIndex, and 1 for getBodyScale; setters
 * then do nothing. Validity, equality and hashing look only at the delegate, so the entry never
 * affects whether two handles are equal.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.Nullable;

/**
 * Handle to an entity, combining an {@link AtlasHandle} keyed by an integer with an optional
 * {@link EntityEntry}. Every accessor falls back to a default value when the backing part is absent.
 */
public final class EntityHandle {

    private static final FeatherAssert HANDLE_KEY = Assertions.forName("RdgEntityHandle");

    @Nullable private final AtlasHandle<Integer> delegate;
    @Nullable private final EntityEntry entry;

    EntityHandle(@Nullable AtlasHandle<Integer> delegate, @Nullable EntityEntry entry) {
        this.delegate = delegate;
        this.entry = entry;
    }

    /**
     * Both parts are null, so every getter returns its fallback, isValid is false and toString
     * prints the INVALID form.
     */
    public static EntityHandle empty() {
        return new EntityHandle(null, null);
    }

    // ═════════════════ Validity ═════════════════

    public boolean isValid() {
        return delegate != null && delegate.isValid();
    }

    public boolean isReady() {
        return delegate != null && delegate.isReady();
    }

    public boolean isPending() {
        return delegate != null && delegate.isPending();
    }

    /**
     * Unlike isReady, this also requires that the delegate has not failed, so a ready but failed
     * delegate counts as ready yet not loaded.
     */
    public boolean isLoaded() {
        return delegate != null && delegate.isReady() && !delegate.isFailed();
    }

    // ═════════════════ Delegate properties ═════════════════

    @Nullable
    public RhiTexture getModel() {
        return delegate != null ? delegate.getTexture() : null;
    }

    /**
     * The delegate getters below forward to differently named delegate methods: getScale returns
     * U0, getOffsetX, getOffsetY and getOffsetZ return V0, U1 and V1, getTint and getLightLevel
     * return the delegate's offsetX and offsetY, and getOverlay and getAlpha its width and height.
     */
    public float getScale() {
        return delegate != null ? delegate.getU0() : 0f;
    }

    public float getOffsetX() {
        return delegate != null ? delegate.getV0() : 0f;
    }

    public float getOffsetY() {
        return delegate != null ? delegate.getU1() : 0f;
    }

    public float getOffsetZ() {
        return delegate != null ? delegate.getV1() : 0f;
    }

    public int getTint() {
        return delegate != null ? delegate.getOffsetX() : 0;
    }

    public int getLightLevel() {
        return delegate != null ? delegate.getOffsetY() : 0;
    }

    public int getOverlay() {
        return delegate != null ? delegate.getWidth() : 0;
    }

    public int getAlpha() {
        return delegate != null ? delegate.getHeight() : 0;
    }

    public int getPriority() {
        return delegate != null ? delegate.getIndex() : -1;
    }

    // ═════════════════ Entity metadata ═════════════════

    @Nullable
    public class_1297 getEntity() {
        return entry != null ? entry.getEntity() : null;
    }

    public boolean isPlayer() {
        return entry != null && entry.isPlayer();
    }

    /**
     * Returns entry.isLiving(), or false without an entry.
     */
    public boolean isSneaking() {
        return entry != null && entry.isLiving();
    }

    /**
     * The entity readers map onto entry values: getWidth to entity width, getPitch to entity
     * height, getRoll and setYaw to render yaw, getHeadYaw and setPitch to render pitch.
     */
    public float getWidth() {
        return entry != null ? entry.getEntityWidth() : 0f;
    }

    public float getPitch() {
        return entry != null ? entry.getEntityHeight() : 0f;
    }

    public float getRoll() {
        return entry != null ? entry.getRenderYaw() : 0f;
    }

    public void setYaw(float val) {
        if (entry != null) entry.setRenderYaw(val);
    }

    public float getHeadYaw() {
        return entry != null ? entry.getRenderPitch() : 0f;
    }

    public void setPitch(float val) {
        if (entry != null) entry.setRenderPitch(val);
    }

    public float getBodyScale() {
        return entry != null ? entry.getRenderScale() : 1f;
    }

    public void setBodyScale(float val) {
        if (entry != null) entry.setRenderScale(val);
    }

    // ═════════════════ Metadata ═════════════════

    @Nullable
    public Integer getKey() {
        return delegate != null ? delegate.getKey() : null;
    }

    public int getIndex() {
        // Reports the delegate's frame generation, or -1 without a delegate.
        return delegate != null ? delegate.getFrameGeneration() : -1;
    }

    /**
     * Only forwards to the delegate's touch; the entry is not involved.
     */
    public void dispose() {
        if (delegate != null) {
            delegate.touch();
        }
    }

    // ═════════════════ Internal access ═════════════════

    @Nullable
    AtlasHandle<Integer> getDelegate() {
        return delegate;
    }

    @Nullable
    EntityEntry getEntry() {
        return entry;
    }

    @Override
    public String toString() {
        if (!isValid()) return "RdgEntityHandle{INVALID}";
        // When getEntity returns null the entity part reads "GC'd"; otherwise it is the string
        // form of method_5864.
        class_1297 e = getEntity();
        return "RdgEntityHandle{" + "key=" + getKey() + ", entity="
                + (e != null ? e.method_5864().toString() : "GC'd") + ", ready=" + isReady() + ", player=" + isPlayer()
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityHandle that)) return false;
        // Two handles without a delegate are equal whatever their entries, which matches hashCode
        // returning 0 for both.
        if (delegate == null) return that.delegate == null;
        return delegate.equals(that.delegate);
    }

    @Override
    public int hashCode() {
        return delegate != null ? delegate.hashCode() : 0;
    }
}
