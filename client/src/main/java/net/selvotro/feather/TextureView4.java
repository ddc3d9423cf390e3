/*
 * GL-backed texture view that records a GL target and object id. These are either given explicitly
 * or copied from the source texture, and fromTexture tells which.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;

@ApiStatus.Internal
@NotNullByDefault
public final class TextureView4 extends TextureView2 {
    private final int target;
    private final int glId;
    private final boolean fromTexture;

    public TextureView4(TextureViewDesc desc, GlRhiTexture texture, Switchable reference, int target, int glId) {
        super(desc, texture, reference);
        this.target = target;
        this.glId = glId;
        this.fromTexture = false;
    }

    public TextureView4(TextureViewDesc desc, GlRhiTexture texture, Switchable reference) {
        super(desc, texture, reference);
        this.target = texture.getTarget();
        this.glId = texture.getGlId();
        this.fromTexture = true;
    }

    public GlRhiTexture getSourceTexture() {
        return (GlRhiTexture) super.getTexture();
    }

    public int getGlId() {
        // Only the id is guarded: once this.resource reports inactive this throws, while getTarget
        // still returns its stored value.
        if (this.resource.isInactive()) {
            throw new IllegalStateException("Trying to access a destroyed texture view: " + this);
        }
        return this.glId;
    }

    public int getTarget() {
        return this.target;
    }

    public boolean isFromTexture() {
        return this.fromTexture;
    }

    @Override
    public RhiTexture getTexture() {
        // Narrows by casting what the superclass returns; both constructors accept only a
        // GlRhiTexture.
        return this.getSourceTexture();
    }
}
