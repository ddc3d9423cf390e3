/*
 * Shared, mutable holder for a primary and an optional secondary target handle;
 * RenderTargetManager reads it when resolving world-phase targets.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;

@Singleton
public class ActiveTargetHolder {

    @Nullable
    private TextureHandle primary;

    @Nullable
    private TextureHandle secondary;

    /**
     * Also drops any earlier secondary, so the main depth is used again as the fallback.
     */
    public void setPrimary(TextureHandle primary) {
        this.primary = primary;
        this.secondary = null;
    }

    public void set(TextureHandle primary, TextureHandle secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * After this, hasPrimary is false and the override no longer applies.
     */
    public void clear() {
        this.primary = null;
        this.secondary = null;
    }

    public boolean hasPrimary() {
        return this.primary != null;
    }

    public boolean hasSecondary() {
        return this.secondary != null;
    }

    @Nullable
    public TextureHandle getPrimary() {
        return this.primary;
    }

    @Nullable
    public TextureHandle getSecondary() {
        return this.secondary;
    }

}
