/*
 * An OpenGL-backed texture that adds a GL object id, a GL target and an immutable-storage flag to
 * the name, descriptor and handle kept by RhiTexture. Only getGlId checks that the texture is
 * still live.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;

@ApiStatus.Internal
@NotNullByDefault
public final class GlRhiTexture extends RhiTexture {

    private final int glId;
    private final int glTarget;
    private final boolean immutableStorage;

    public GlRhiTexture(String name, TextureDesc desc, Switchable resourceHandle,
                        int glId, int target, boolean immutableStorage) {
        super(name, desc, resourceHandle);
        this.glId = glId;
        this.glTarget = target;
        this.immutableStorage = immutableStorage;
    }

    @Override
    public RhiTexture.ViewCounter getViewCounter() {
        return super.getViewCounter();
    }

    public void setView(TextureView4 view) {
        // Replaces the inherited handle with the given view without checking it.
        this.handle = view;
    }

    public int getGlId() {
        // Once the reference is inactive the id is refused, so a stale GL name is never handed
        // out; getTarget and isImmutableStorage skip this check.
        if (this.reference.isInactive()) {
            throw new IllegalStateException(
                    "Trying to access a destroyed texture: " + this);
        }

        return this.glId;
    }

    @Override
    public String toString() {
        // Depth appears only above 1, layers only above 1, samples only when multisampled, so a
        // 256x256 texture with 6 layers prints "256x256 [6]"; no liveness check, so destroyed
        // textures can still be printed.
        return String.format("FGlRhiTexture{name='%s', id=%d, dimension=%s, %dx%d%s%s, format=%s, mips=%d%s, valid=%s}",
                getName(),
                this.glId,
                this.descriptor.getDimension(),
                this.descriptor.getWidth(),
                this.descriptor.getHeight(),
                this.descriptor.getDepth() > 1 ? "x" + this.descriptor.getDepth()
                        : "",
                this.descriptor.getArrayLayers() > 1
                        ? " [" + this.descriptor.getArrayLayers() + "]"
                        : "",
                this.descriptor.getFormat(),
                this.descriptor.getMipLevels(),
                this.descriptor.isMultisampled()
                        ? ", samples=" + this.descriptor.getSamples()
                        : "",
                isValid());
    }

    public int getTarget() {
        return this.glTarget;
    }

    public boolean isImmutableStorage() {
        return this.immutableStorage;
    }
}
