/*
 * Base class for a view onto an RhiTexture whose size, format and subresource range come from the
 * view descriptor resolved against the texture's own descriptor. Each view gets an id from a
 * shared counter, and its lifetime follows a Switchable resource. isUsable needs both a valid
 * texture and an active resource. The texture's handle is the default view and is released only
 * through releaseDefault, while other views use close. Views are made through create, which
 * delegates to DebugFlags.
 */
package net.selvotro.feather;

import java.util.concurrent.atomic.AtomicLong;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

@NotNullByDefault
public abstract class TextureView2 implements AutoCloseable {
    private static final RhiAssert LOG = RhiAssert.forName("RhiTextureView");
    /**
     * Shared by all views; incrementAndGet makes the first id 1 and keeps ids distinct across
     * threads.
     */
    private static final AtomicLong UID_COUNTER = new AtomicLong();
    protected final TextureViewDesc descriptor;
    protected final RhiTexture texture;
    protected final Switchable resource;
    private final long uid;

    protected TextureView2(TextureViewDesc descriptor, RhiTexture texture, Switchable resourceReference) {
        this.descriptor = descriptor;
        this.texture = texture;
        this.resource = resourceReference;
        this.uid = UID_COUNTER.incrementAndGet();
    }

    public String getName() {
        return this.texture.getName();
    }

    /**
     * Sizes count from the subresource's base mip level, so mipLevel is relative: with base level
     * 2, getWidth(1) gives mip 3's width.
     */
    public int getWidth() {
        return this.texture.getDescriptor().mipWidth(this.getSubresource().getBaseMipLevel());
    }

    public int getWidth(int mipLevel) {
        return this.texture.getDescriptor().mipWidth(this.getSubresource().getBaseMipLevel() + mipLevel);
    }

    public int getHeight() {
        return this.texture.getDescriptor().mipHeight(this.getSubresource().getBaseMipLevel());
    }

    public int getHeight(int mipLevel) {
        return this.texture.getDescriptor().mipHeight(this.getSubresource().getBaseMipLevel() + mipLevel);
    }

    public int getDepth() {
        return this.texture.getDescriptor().mipDepth(this.getSubresource().getBaseMipLevel());
    }

    public int getDepth(int mipLevel) {
        return this.texture.getDescriptor().mipDepth(this.getSubresource().getBaseMipLevel() + mipLevel);
    }

    public TextureFormat2 getFormatInfo() {
        return this.descriptor.resolveFormat(this.texture.getDescriptor());
    }

    public SubresourceRange getSubresource() {
        return this.descriptor.resolveSubresourceRange(this.texture.getDescriptor());
    }

    @Contract(pure = true)
    public final boolean isUsable() {
        return this.texture.isValid() && this.resource.isActive();
    }

    @Contract(mutates = "this")
    final void releaseDefault() {
        // releaseDefault accepts only the default view and close rejects it; both toggle the
        // resource.
        if (this != this.texture.getHandle()) {
            LOG.throwIllegalState("Only default view can be closed");
        }
        this.resource.toggle();
    }

    @Override
    @Contract(mutates = "this")
    public final void close() {
        if (this == this.texture.handle) {
            LOG.throwIllegalState("Cannot close default texture view");
        }
        this.resource.toggle();
    }

    @Override
    public String toString() {
        return "RhiTextureView{texture=" + this.texture + ", descriptor=" + this.descriptor + ", uid=" + this.uid + '}';
    }

    /**
     * The contract declares that a null texture or descriptor fails; the result itself may be
     * null.
     */
    @Contract(value="null,_->fail;_,null->fail")
    public static @Nullable TextureView2 create(@UnknownNullability RhiTexture texture, @UnknownNullability TextureViewDesc desc) {
        return DebugFlags.getInstance().createTextureView(texture, desc);
    }

    public TextureViewDesc getDescriptor() {
        return descriptor;
    }

    public RhiTexture getTexture() {
        return texture;
    }

    public long getUid() {
        return uid;
    }
}
