/*
 * Base class for a texture resource that keeps its size and layout in a TextureDesc and ties its
 * lifetime to a count of open views. close marks the texture closed and destroys it at once when
 * one view or none is held. Otherwise ViewCounter.removeView destroys it once the count falls to
 * one or fewer. Destruction runs the onDestroy hook, releases the handle and toggles the
 * Switchable reference. isValid depends on the closed flag and on whether that reference reports
 * active. Creation and uploads are handed to the object returned by DebugFlags.getInstance().
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicLong;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;

/**
 * Represents a texture resource in the render pipeline.
 */
@ApiStatus.NonExtendable
@NotNullByDefault
public abstract class RhiTexture implements AutoCloseable {

    private static final RhiAssert assertions = RhiAssert.forName("RhiTexture");
    /**
     * incrementAndGet makes ids start at 1 and stay distinct across threads.
     */
    private static final AtomicLong idCounter = new AtomicLong();
    protected final String name;
    protected final TextureDesc descriptor;
    protected final Switchable reference;
    protected final long instanceId;
    /**
     * This class never assigns the handle, yet destroy calls releaseDefault on it, so a subclass
     * must set it before the texture is destroyed.
     */
    protected @UnknownNullability TextureView2 handle;
    private final ViewCounter viewCounter;
    @Nullable private Runnable refusal;

    protected RhiTexture(final String name, final TextureDesc descriptor, final Switchable resourceReference) {
        this.instanceId = idCounter.incrementAndGet();
        this.name = name;
        this.descriptor = descriptor;
        this.reference = resourceReference;
        this.viewCounter = new ViewCounter(this);
    }

    public final int getWidth() {
        return this.descriptor.getWidth();
    }

    public final int getHeight() {
        return this.descriptor.getHeight();
    }

    public final int getDepth() {
        return this.descriptor.getDepth();
    }

    public final int getMipLevels() {
        return this.descriptor.getMipLevels();
    }

    public final int getArrayLayers() {
        return this.descriptor.getArrayLayers();
    }

    public final int getSampleCount() {
        return this.descriptor.getSamples();
    }

    public final TextureTarget getFormat() {
        return this.descriptor.getDimension();
    }

    public final boolean isCubemap() {
        return this.descriptor.isMultisampled();
    }

    public final boolean isRenderTarget() {
        return this.descriptor.hasMipmaps();
    }

    public final void upload(@UnknownNullability final RhiTextureUploadDesc desc, @UnknownNullability final ByteBuffer data) {
        DebugFlags.getInstance().getUploadQueue().uploadTexture(this, desc, data);
    }

    public final void setRefusal(final Runnable refusal) {
        this.refusal = refusal;
    }

    public final boolean refuse() {
        // Read once into a local, so the null check and the run use the same value even if
        // setRefusal runs in between.
        final Runnable refusal = this.refusal;
        if (refusal == null) {
            return false;
        } else {
            refusal.run();
            return true;
        }
    }

    public boolean isExternal() {
        return false;
    }

    public final boolean isValid() {
        return this.viewCounter.isValid();
    }

    @Override
    @Contract(mutates = "this")
    public final void close() {
        this.viewCounter.closed = true;
        // With 3 views, close only marks the texture closed. The removeView call that brings the
        // count to 1 then destroys it.
        if (!(this.viewCounter.views > 1)) {
            this.destroy();
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() +
                "{name='" + this.name + '\'' +
                ", desc=" + this.descriptor +
                ", valid=" + isValid() +
                '}';
    }

    private void destroy() {
        // destroying is set first, so removeView calls made while the hook or the release runs
        // cannot start a second destroy.
        this.viewCounter.destroying = true;
        this.onDestroy();
        this.handle.releaseDefault();
        this.reference.toggle();
    }

    protected void onDestroy() {
    }

    /**
     * Delegates to createTexture on the DebugFlags instance. The contract marks a null name or
     * desc as failing, and the result may be null.
     */
    @Contract("null,_->fail;_,null->fail")
    public static @Nullable RhiTexture create(@UnknownNullability final String name, @UnknownNullability final TextureDesc desc) {
        return DebugFlags.getInstance().createTexture(name, desc);
    }

    public String getName() {
        return this.name;
    }

    public TextureDesc getDescriptor() {
        return this.descriptor;
    }

    public long getId() {
        return this.instanceId;
    }

    public @UnknownNullability TextureView2 getHandle() {
        return this.handle;
    }

    protected ViewCounter getViewCounter() {
        return this.viewCounter;
    }

    @ApiStatus.Internal
    public static final class ViewCounter {

        private final RhiTexture texture;

        private int views;

        private boolean closed;
        private boolean destroying;

        public ViewCounter(final RhiTexture texture) {
            this.texture = texture;
        }

        public void addView() {
            if (this.closed) {
                // No view may be added once the texture is closed.
                assertions.throwIllegalState("Tried to add a view to a removed texture");
            }

            ++this.views;
        }

        public void removeView() {
            if (this.views <= 0) {
                assertions.throwIllegalState("Tried to remove too many views");
            }

            --this.views;
            // Destroys only after close, and only once, because destroy sets destroying before
            // anything else.
            if (this.closed && !this.destroying && !(this.views > 1)) {
                this.texture.destroy();
            }
        }

        public boolean isValid() {
            // Valid until closed, and only while the reference reports active.
            return !this.closed && this.texture.reference.isActive();
        }
    }
}
