/*
 * Identifies an atlas by cosmetic and frame selection; equals and hashCode combine both, and the
 * builders fold its hash into texture names.
 */
package net.selvotro.feather;

import java.util.Objects;

public class TextureKey {
    public final Cosmetic texture;
    public final FrameIndices frameIndices;

    public TextureKey(Cosmetic texture) {
        this.texture = texture;
        // Uses the default selection with null indices, which equals FrameIndices.EMPTY.
        this.frameIndices = new FrameIndices();
    }

    public TextureKey(Cosmetic texture, FrameIndices fps) {
        this.texture = texture;
        this.frameIndices = fps;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other instanceof TextureKey) {
            TextureKey that = (TextureKey)other;
            return Objects.equals(this.texture, that.texture) && Objects.equals(this.frameIndices, that.frameIndices);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{this.texture, this.frameIndices});
    }
}
