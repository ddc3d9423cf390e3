/*
 * Pairs a SharedTexture with an RhiTexture and records whether the shared texture was locked when
 * wrapped. lockAndWrap attempts the lock and wrap never does. The resulting flag takes part in
 * equality and hashing along with both textures.
 */
package net.selvotro.feather;

import net.selvotro.fcef.renderer.SharedTexture;

public final class SharedTextureWrapper {
    public final SharedTexture sharedTexture;
    public final RhiTexture rhiTexture;
    /**
     * Fixed at construction from the outcome of lockAndWrap, or false for wrap.
     */
    public final boolean locked;

    public static SharedTextureWrapper lockAndWrap(SharedTexture sharedTexture, RhiTexture texture) {
        // Short-circuit && calls lock only when isValid returns true, so an invalid texture and a
        // failed lock both give locked = false.
        boolean locked = sharedTexture.isValid() && sharedTexture.lock();
        return new SharedTextureWrapper(sharedTexture, texture, locked);
    }

    public static SharedTextureWrapper wrap(SharedTexture sharedTexture, RhiTexture texture) {
        return new SharedTextureWrapper(sharedTexture, texture, false);
    }

    public SharedTexture getSharedTexture() {
        return this.sharedTexture;
    }

    public RhiTexture getRhiTexture() {
        return this.rhiTexture;
    }

    public boolean isLocked() {
        return this.locked;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof SharedTextureWrapper other)) {
            return false;
        } else if (this.isLocked() != other.isLocked()) {
            return false;
        } else {
            Object this$sharedTexture = this.getSharedTexture();
            Object other$sharedTexture = other.getSharedTexture();
            if (this$sharedTexture == null) {
                if (other$sharedTexture != null) {
                    return false;
                }
            } else if (!this$sharedTexture.equals(other$sharedTexture)) {
                return false;
            }

            Object this$rhiTexture = this.getRhiTexture();
            Object other$rhiTexture = other.getRhiTexture();
            if (this$rhiTexture == null) {
                if (other$rhiTexture != null) {
                    return false;
                }
            } else if (!this$rhiTexture.equals(other$rhiTexture)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // The locked flag adds 79 or 97 and each texture adds its hashCode, or 43 when null, each
        // step multiplied by 59. This covers the same three fields that equals compares.
        result = result * 59 + (this.isLocked() ? 79 : 97);
        Object $sharedTexture = this.getSharedTexture();
        result = result * 59 + ($sharedTexture == null ? 43 : $sharedTexture.hashCode());
        Object $rhiTexture = this.getRhiTexture();
        result = result * 59 + ($rhiTexture == null ? 43 : $rhiTexture.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SharedTextureWrapper(sharedTexture=" + this.getSharedTexture() + ", rhiTexture=" + this.getRhiTexture() + ", locked=" + this.isLocked() + ")";
    }

    /**
     * Private, so instances come only from lockAndWrap or wrap.
     */
    private SharedTextureWrapper(SharedTexture sharedTexture, RhiTexture rhiTexture, boolean locked) {
        this.sharedTexture = sharedTexture;
        this.rhiTexture = rhiTexture;
        this.locked = locked;
    }
}
