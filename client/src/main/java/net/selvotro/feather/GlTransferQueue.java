/*
 * Runs GPU buffer and texture transfers as immediate GL calls and returns futures keyed by a batch
 * number. Each create method issues its copy and calls submitFence, which tags the result with the
 * current submitCount and marks a batch pending. submit closes that batch by incrementing
 * submitCount. insertFence places one sync object after the newest closed batch, and waitUntil,
 * flushPending and finish read that ring to advance completedIndex. A TransferFence can't be
 * waited on with a positive timeout until submit, fence or finish has closed its batch.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.nio.ByteBuffer;

import net.selvotro.feather.rhi.environment.RhiDevConsole;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.ARBCopyImage;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.opengl.GL40C;
import org.lwjgl.system.MemoryUtil;

/**
 * Transfer queue for the OpenGL backend. Completion of submitted transfers is tracked
 * by submit index, using a ring of GLsync fences when fence sync is available.
 */
@NotNullByDefault
public final class GlTransferQueue implements DrawCommandFactory
{
    /**
     * Capacity of the fence ring; once all 16 slots are used, insertFence deletes the oldest sync
     * object to make room.
     */
    private static final int RING_SIZE = 16;

    private final RenderDeviceCaps renderDeviceCaps;
    private final GlDsaFactory bridge;
    private final GlStateSnapshot stateManager;
    private final FramebufferPool framebufferPool;
    private final BufferAllocator transientMemoryPool;

    /**
     * Decided once in the constructor from the GL 3.2 version check or the GL_ARB_sync extension;
     * when false, no sync objects are created and waits fall back to glFinish.
     */
    private final boolean supportsFenceSync;

    /**
     * Circular buffer of sync handles, starting at ringHead with ringCount live entries. The same
     * slot in submitIndices holds the batch each fence follows, so entries rise from head to tail.
     */
    private final long[] fenceRing = new long[RING_SIZE];
    private final long[] submitIndices = new long[RING_SIZE];
    private int ringHead;
    private int ringCount;

    /**
     * Number of closed batches; a future created now carries this value, and the newest closed
     * batch is submitCount - 1.
     */
    private long submitCount;
    /**
     * Highest batch already covered by a fence, or drained by glFinish; -1 means none yet.
     */
    private long lastFencedIndex = -1L;
    /**
     * Highest batch known to be finished; only markCompleted changes it, and only upward.
     */
    private long completedIndex = -1L;
    /**
     * Set by every create that records GL work, so submit opens a new batch number only when
     * something was recorded.
     */
    private boolean submitPending;
    /**
     * Limits fence to one sync object until flushPending clears the flag.
     */
    private boolean fenceRequested;
    private boolean fenceWarningLogged;

    GlTransferQueue(
        RenderDeviceCaps renderDeviceCaps,
        GlDsaFactory bridge,
        GlStateSnapshot stateManager,
        FramebufferPool framebufferPool,
        BufferAllocator transientMemoryPool
    )
    {
        this.renderDeviceCaps = renderDeviceCaps;
        this.bridge = bridge;
        this.stateManager = stateManager;
        this.framebufferPool = framebufferPool;
        this.transientMemoryPool = transientMemoryPool;
        this.supportsFenceSync = bridge.isVersionAtLeast(3, 2) || bridge.matches("GL_ARB_sync");
    }

    @Override
    @ProfileMethod
    public TransferFuture create(BufferView dst, ByteBuffer data)
    {
        // The bytes go through a staging block of exactly data.remaining() bytes with alignment 1,
        // so the rest of the work is an ordinary buffer-to-buffer copy.
        StagingAllocation allocation = this.transientMemoryPool.allocateBlock(data.remaining(), 1L);
        // memAddress gives the address at data's current position, so the bytes from position to
        // limit are copied and the position is left unchanged.
        long src = MemoryUtil.memAddress(data);
        MemoryUtil.memCopy(src, allocation.getMappedBufferPointer(), data.remaining());
        // The block is closed before the GPU copy is recorded; its buffer view is still used as
        // the copy source below.
        allocation.close();

        return this.create(allocation.getBuffer(), dst);
    }

    @Override
    @ProfileMethod
    public TransferFuture create(BufferView src, BufferView dst)
    {
        GlRhiBuffer glSrc = ((GlRhiBuffer) src.getBuffer());
        GlRhiBuffer glDst = ((GlRhiBuffer) dst.getBuffer());
        int srcId = glSrc.getId();
        int dstId = glDst.getId();

        GlBufferOperations bufferBackend = this.bridge.getBufferStorage();
        // Both buffers are bound for the copy and unbound in the finally block, so the state
        // snapshot is restored even if the copy throws.
        bufferBackend.bindRange(this.stateManager, srcId, dstId);
        try
        {
            // The byte count comes from the source view only; the destination view supplies just
            // its offset.
            bufferBackend.copyRange(srcId, dstId, src.getOffset(), dst.getOffset(), src.getSize());

            return this.submitFence();
        } finally
        {
            bufferBackend.unbindAll(this.stateManager);
        }
    }

    @Override
    public TransferFuture create(RhiTexture src, BufferView dst, RhiTextureToBufferCopyDesc desc)
    {
        TextureDesc srcDesc = src.getDescriptor();
        TextureCopier readbackBackend = this.bridge.getReadbackBackend();
        // The z offset and depth are resolved against the source descriptor, so one desc type
        // serves every texture shape.
        readbackBackend.copyRegionFull(
            (TextureView4) src.getHandle(),
            dst,
            desc.getSrcMipLevel(),
            desc.getSrcXOffset(),
            desc.getSrcYOffset(),
            desc.getSrcZ(srcDesc),
            desc.getWidth(),
            desc.getHeight(),
            desc.getSrcDepth(srcDesc),
            srcDesc.getFormat(),
            desc.getBufferRowLength(),
            desc.getBufferImageHeight()
        );

        return this.submitFence();
    }

    @Override
    @ProfileMethod
    public TransferFuture create(RhiTexture dst, RhiTextureUploadDesc desc, ByteBuffer data)
    {
        GlRhiTexture glTexture = (GlRhiTexture) dst;

        TextureDesc descriptor = dst.getDescriptor();
        GlDevice deviceBackend = this.bridge.getBufferBackend();
        TextureFormat2 pixelFormat = desc.getPixelFormat();

        int h = glTexture.getGlId();
        int xp = desc.getXOffset();
        int yp = desc.getYOffset();
        int zp = desc.zOffsetFor(descriptor);
        int level = desc.getMipLevel();

        int layer = desc.layerOffsetFor(descriptor);
        int width = desc.getWidth();
        int height = desc.getHeight();
        int depth = desc.depthFor(descriptor);
        int layers = desc.layerCountFor(descriptor);

        // Pixel-store state is saved and set here and restored after the switch. A positive row
        // length lets the data be a wider image, with the x offset used as the number of columns
        // to skip.
        this.applyPixelStore(pixelFormat, desc.getRowLengthInPixels(), xp);

        int target = glTexture.getTarget();
        deviceBackend.attachTexture(this.stateManager, target, h);

        // Each target maps offsets and sizes onto the dimensions its upload call expects. Array
        // layers become the y range for 1D arrays and the z range for 2D and cube-map arrays,
        // while a cube map writes one face.
        switch (target)
        {
        case GL32C.GL_TEXTURE_1D:
        {
            deviceBackend.uploadTextureBuffer(target, h, level, pixelFormat, xp, width, data);

            break;
        }
        case GL32C.GL_TEXTURE_2D:
        case GL32C.GL_TEXTURE_RECTANGLE:
        {
            deviceBackend.uploadSubTexture3D(target, h, level, pixelFormat, xp, yp, width, height, data);

            break;
        }
        case GL32C.GL_TEXTURE_3D:
        {
            deviceBackend.uploadSubTextureBlock(target, h, level, pixelFormat, xp, yp, zp, width, height, depth, data);

            break;
        }
        case GL32C.GL_TEXTURE_CUBE_MAP:
        {
            // The layer selects the cube face
            deviceBackend.uploadSubTexture3D(GL32C.GL_TEXTURE_CUBE_MAP_POSITIVE_X + layer, h, level, pixelFormat, xp, yp, width, height, data);

            break;
        }
        case GL32C.GL_TEXTURE_1D_ARRAY:
        {
            // For a 1D array, the layer offset is passed as the y offset and the layer count as
            // the height.
            deviceBackend.uploadSubTexture3D(target, h, level, pixelFormat, xp, layer, width, layers, data);

            break;
        }
        case GL32C.GL_TEXTURE_2D_ARRAY:
        {
            deviceBackend.uploadSubTextureBlock(target, h, level, pixelFormat, xp, yp, layer, width, height, layers, data);

            break;
        }
        case GL40C.GL_TEXTURE_CUBE_MAP_ARRAY:
        {
            deviceBackend.uploadSubTextureBlock(target, h, level, pixelFormat, xp, yp, layer, width, height, layers, data);

            break;
        }
        default:
        {
            // Targets outside the cases above are rejected, with the target's enum name in the
            // message.
            throw new IllegalStateException(String.format("Unknown target: %s", GlEnumNames.getEnumName(target)));
        }
        }

        // This is the same setInteger call on the texture that createView issues.
        if (desc.isGenerateMipChain())
            deviceBackend.setInteger(target, h);

        // Undoes the texture attachment made before the switch; the pixel-store values are put
        // back afterwards.
        deviceBackend.bindFramebuffer(this.stateManager);
        this.restorePixelStore();

        return this.submitFence();
    }

    @Override
    @ProfileMethod
    public TransferFuture create(RhiTexture src, RhiTexture dst, RhiTextureCopyDesc desc) throws ConfigException
    {
        GlRhiTexture srcTexture = (GlRhiTexture) src;
        GlRhiTexture dstTexture = (GlRhiTexture) dst;

        int srcMipLevel = desc.getSrcMipLevel();
        int srcX = desc.getSrcXOffset();
        int srcY = desc.getSrcYOffset();
        int srcZ = desc.getSrcZOffset();
        int dstMipLevel = desc.getDstMipLevel();
        int dstX = desc.getDstXOffset();
        int dstY = desc.getDstYOffset();
        int dstZ = desc.getDstZOffset();
        int width = desc.getWidth();
        int height = desc.getHeight();
        int depth = desc.getDepth();

        // With copy-image support, one GL call copies the region including z and depth. Otherwise
        // only the framebuffer path below is used, and it is limited to one 2D layer.
        if (this.renderDeviceCaps.isCopyImageSupported())
            ARBCopyImage.glCopyImageSubData(srcTexture.getGlId(), srcTexture.getTarget(), srcMipLevel, srcX, srcY, srcZ, dstTexture.getGlId(), dstTexture.getTarget(), dstMipLevel, dstX, dstY, dstZ, width, height, depth);
        else
            this.copyFramebufferTexture(srcTexture, dstTexture, desc);

        return this.submitFence();
    }

    private void copyFramebufferTexture(GlRhiTexture src, GlRhiTexture dst, RhiTextureCopyDesc desc) throws ConfigException
    {
        // Both regions are checked before any framebuffer is created, so a bad region fails with
        // ConfigException and leaves GL state untouched.
        this.validateTextureCopyRegion(src, desc.getSrcMipLevel(), desc.getSrcXOffset(), desc.getSrcYOffset(), desc.getWidth(), desc.getHeight());
        this.validateTextureCopyRegion(dst, desc.getDstMipLevel(), desc.getDstXOffset(), desc.getDstYOffset(), desc.getWidth(), desc.getHeight());
        // The fallback handles only a single 2D slice; any z offset, a depth other than 1, a layer
        // offset or a layer count other than 1 is refused.
        if (desc.getSrcZOffset() != 0 || desc.getDstZOffset() != 0 || desc.getDepth() != 1 || desc.getSrcLayer() != 0 || desc.getDstLayer() != 0 || desc.getLayerCount() != 1)
            throw new ConfigException("Framebuffer texture copies require a single 2D layer");

        TextureFormat2 textureFormat = src.getDescriptor().getFormat();
        // Formats are compared by their GL internal format, so two enum values that map to the
        // same GL format are accepted.
        if (GlEnums.internalFormatToGl(textureFormat) != GlEnums.internalFormatToGl(dst.getDescriptor().getFormat()))
            throw new ConfigException("Framebuffer texture copies require matching formats");

        GlFramebuffer srcFb = this.framebufferPool.getOrCreateForTextureLayer("TextureCopySource", src.getHandle(), desc.getSrcMipLevel(), 0);
        GlFramebuffer dstFb = this.framebufferPool.getOrCreateForTextureLayer("TextureCopyDest", dst.getHandle(), desc.getDstMipLevel(), 0);
        if (srcFb == null || dstFb == null)
            throw new ConfigException("Could not create texture copy framebuffers");

        // The mask starts at 256 for depth formats and 16384 otherwise, and stencil formats add
        // 1024; a depth-stencil format, for example, gives 256 | 1024 = 1280.
        int mask = textureFormat.hasDepthAspect() ? 256 : 16384;
        if (textureFormat.hasStencilAspect())
            mask |= 1024;

        GlDriver pixelBackend = this.bridge.getPixelBackend();
        // GL_FRAMEBUFFER_SRGB is read first so that the finally block re-enables it only if it was
        // already on.
        boolean blendState = GL32C.glIsEnabled(GL32C.GL_FRAMEBUFFER_SRGB);
        // The scissor test is saved here, disabled inside the try and reset in finally.
        this.stateManager.saveScissorTest();
        pixelBackend.bindFramebufferTargets(this.stateManager, srcFb.getResourceId(), dstFb.getResourceId());
        try
        {
            RhiGlStateManager.instance.disableScissor();
            // sRGB conversion is off during the copy, so texel values move without being
            // re-encoded.
            GL32C.glDisable(GL32C.GL_FRAMEBUFFER_SRGB);
            // Rectangles are given as corners running from offset to offset plus size; a 64x32
            // copy from (8, 4) covers (8, 4) to (72, 36), with NEAREST filtering because the sizes
            // match.
            pixelBackend.configureVertexAttrib(
                srcFb.getResourceId(),
                dstFb.getResourceId(),
                desc.getSrcXOffset(),
                desc.getSrcYOffset(),
                desc.getSrcXOffset() + desc.getWidth(),
                desc.getSrcYOffset() + desc.getHeight(),
                desc.getDstXOffset(),
                desc.getDstYOffset(),
                desc.getDstXOffset() + desc.getWidth(),
                desc.getDstYOffset() + desc.getHeight(),
                mask,
                GL32C.GL_NEAREST
            );
        } finally
        {
            // Runs even if the copy throws: framebuffer bindings are restored from the snapshot
            // first, then the scissor and sRGB state.
            pixelBackend.applyStateManager(this.stateManager);
            this.stateManager.resetScissorTest();
            if (blendState)
                GL32C.glEnable(GL32C.GL_FRAMEBUFFER_SRGB);
        }
    }

    private void validateTextureCopyRegion(GlRhiTexture texture, int mipLevel, int x, int y, int width, int height) throws ConfigException
    {
        if (texture.getTarget() != GL32C.GL_TEXTURE_2D)
            throw new ConfigException("Framebuffer texture copies require 2D textures");
        // Bounds use the mip size, halved per level but never below 1. For example, a 100-wide
        // texture at mip 3 is 12 wide, so x 8 with width 5 fails. The long casts stop x + width
        // from wrapping for large ints.
        if (mipLevel < 0 || mipLevel >= texture.getMipLevels() || x < 0 || y < 0 || width <= 0 || height <= 0 || (long) x + width > Math.max(1, texture.getWidth() >> mipLevel) || (long) y + height > Math.max(1, texture.getHeight() >> mipLevel))
            throw new ConfigException("Texture copy region exceeds mip bounds");
    }

    @Override
    public TransferFuture create(RhiTexture src, RhiTexture dst, RhiTextureBlitDesc desc) throws ConfigException
    {
        int src_x0 = desc.getSrcX0();
        int src_y0 = desc.getSrcY0();

        int src_x1 = desc.getSrcX1();
        int src_y1 = desc.getSrcY1();

        int dst_x0 = desc.getDstX0();
        int dst_y0 = desc.getDstY0();

        int dst_x1 = desc.getDstX1();
        int dst_y1 = desc.getDstY1();

        int filter = GlEnums.magFilterToGl(desc.getFilter());

        // Both rectangles are checked before any GL work. Only x1 and y1 are bounded by the
        // texture size, while x0 and y0 need only be non-negative, so reversed corners are not
        // rejected.
        this.validateBlitRegion(src_x0, src_y0, src_x1, src_y1, src);
        this.validateBlitRegion(dst_x0, dst_y0, dst_x1, dst_y1, dst);

        TextureDesc srcDesc = src.getDescriptor();
        TextureDesc dstDesc = dst.getDescriptor();

        // Colour and depth can't be mixed; depth blits also require NEAREST filtering and the
        // identical format.
        boolean isDepth = srcDesc.getFormat().hasDepthAspect();
        if (isDepth != dstDesc.getFormat().hasDepthAspect())
            throw new ConfigException("Source and destination texture must either be color or depth");

        if (isDepth)
        {
            if (desc.getFilter() != FilterMode2.NEAREST)
                throw new ConfigException("Linear filtering is not supported on depth textures");
            // We don't support converting between different depth formats
            if (srcDesc.getFormat() != dstDesc.getFormat())
                throw new ConfigException("Depth formats must match");
        }

        // The texture is attached as colour or as depth depending on isDepth, and the other
        // attachment is passed as null.
        GlFramebuffer srcFb = this.framebufferPool.getOrCreateColorDepth("BlitSource", isDepth ? null : (TextureView4) src.getHandle(), isDepth ? (TextureView4) src.getHandle() : null);
        if (srcFb == null) // Do nothing since framebuffer creation failed
            return TransferFuture.COMPLETED;

        // A null framebuffer here also returns COMPLETED, with no fence and submitPending left as
        // it was.
        GlFramebuffer dstFb = this.framebufferPool.getOrCreateColorDepth("BlitDest", isDepth ? null : (TextureView4) dst.getHandle(), isDepth ? (TextureView4) dst.getHandle() : null);
        if (dstFb == null) // Do nothing since framebuffer creation failed
            return TransferFuture.COMPLETED;

        int srcId = srcFb.getResourceId();
        // Uses the same mask values as the copy fallback, without a stencil bit.
        int mask = isDepth ? 256 : 16384;
        int dstId = dstFb.getResourceId();

        GlDriver pixelBackend = this.bridge.getPixelBackend();
        pixelBackend.bindFramebufferTargets(this.stateManager, srcId, dstId);
        try
        {
            pixelBackend.configureVertexAttrib(srcId, dstId, src_x0, src_y0, src_x1, src_y1, dst_x0, dst_y0, dst_x1, dst_y1, mask, filter);
        } finally
        {
            // Restores the framebuffer bindings even if the blit throws.
            pixelBackend.applyStateManager(this.stateManager);
        }

        return this.submitFence();
    }

    private void validateBlitRegion(int x0, int y0, int x1, int y1, RhiTexture texture) throws ConfigException
    {
        if (x0 < 0 || y0 < 0 || x1 < 0 || x1 > texture.getWidth() || y1 < 0 || y1 > texture.getHeight())
        {
            throw new ConfigException(String.format("Invalid texture region: [%d, %d] to [%d, %d] for texture %dx%d",
                    x0,
                    y0,
                    x1,
                    y1,
                    texture.getWidth(),
                    texture.getHeight()
            ));
        }
    }

    @Override
    public TransferFuture createView(RhiTexture texture)
    {
        GlRhiTexture glTexture = (GlRhiTexture) texture;

        GlDevice bridge = this.bridge.getBufferBackend();
        int target = glTexture.getTarget();
        int h = glTexture.getGlId();

        // The texture is bound against the state snapshot, and bindFramebuffer in finally restores
        // that binding.
        bridge.attachTexture(this.stateManager, target, h);
        try
        {
            bridge.setInteger(target, h);
        } finally
        {
            bridge.bindFramebuffer(this.stateManager);
        }

        return this.submitFence();
    }

    @Override
    public void submit()
    {
        // With no recorded work since the last submit, the batch number stays the same, so
        // repeated calls change nothing.
        if (!this.submitPending)
            return;

        this.submitPending = false;
        this.submitCount++;
    }

    public void flushPending()
    {
        // Closes the current batch first so that a later fence can cover its work.
        this.submit();
        this.fenceRequested = false;

        if (!this.supportsFenceSync)
            return;

        // Opportunistically prune completed fences from the head of the ring
        while (this.ringCount > 1)
        {
            // Polls the oldest fence with zero flags and a zero timeout, so this never blocks. The
            // loop keeps at least one fence in the ring and stops at the first one not yet
            // signaled.
            int headStatus = GL32C.glClientWaitSync(this.fenceRing[this.ringHead], 0, 0L);
            if (headStatus != GL32C.GL_ALREADY_SIGNALED && headStatus != GL32C.GL_CONDITION_SATISFIED)
                break;

            // Recording the head's batch as complete also covers every lower batch, since
            // completedIndex is a high-water mark.
            this.markCompleted(this.submitIndices[this.ringHead]);
            this.releaseOldestFence();
        }
    }

    @Nullable
    public TransferFuture fence()
    {
        // Returns null rather than a future when sync objects are unavailable.
        if (!this.supportsFenceSync)
            return null;

        if (!this.fenceRequested)
        {
            // Closes a batch even when nothing is pending, so the fence always follows a fresh
            // batch number; for example, submitCount 5 becomes 6 and the fence covers batch 5.
            this.submitPending = false;
            this.submitCount++;
            this.insertFence();
            this.fenceRequested = true;
        }

        // The future waits on lastFencedIndex; if glFenceSync failed, insertFence has already
        // marked that batch complete.
        return new TransferFence(this.lastFencedIndex);
    }

    @Override
    @ProfileMethod
    public void finish()
    {
        // Closes a batch even if nothing was pending, so targetIndex is the newest batch and
        // waiting on it covers every earlier future.
        this.submitPending = false;
        this.submitCount++;
        long targetIndex = this.submitCount - 1;

        if (this.supportsFenceSync)
        {
            this.insertFence();

            // glFinish still runs when the batch is already known to be done. Otherwise the new
            // fence is waited on with timeout -1, which glClientWaitSync reads as the largest
            // unsigned value, and glFinish is the fallback if that wait fails.
            if (targetIndex <= this.completedIndex)
            {
                GL32C.glFinish();
            } else if (!this.waitUntil(targetIndex, -1L))
            {
                GL32C.glFinish();
            }
        } else
        {
            // Without fence sync, block until the GPU is idle
            GL32C.glFinish();
        }
    }

    @Override
    public void dispose()
    {
    }

    public void close()
    {
        // Deletes every remaining sync object without checking its status; completedIndex is left
        // unchanged.
        while (this.ringCount > 0)
        {
            this.releaseOldestFence();
        }
    }

    private void applyPixelStore(TextureFormat2 format, int rowLengthInPixels, int sp)
    {
        // Both unpack and pack state are saved because pack alignment is changed as well;
        // restorePixelStore resets both.
        this.stateManager.savePixelStoreUnpack();
        this.stateManager.savePixelStorePack();

        int alignment = alignmentFor(format);
        GL32C.glPixelStorei(GL32C.GL_UNPACK_ALIGNMENT, alignment);
        GL32C.glPixelStorei(GL32C.GL_PACK_ALIGNMENT, alignment);
        // A row length of 0 makes GL take the row width from the upload width; negative values are
        // clamped to 0, and the skip then becomes 0 too.
        GL32C.glPixelStorei(GL32C.GL_UNPACK_ROW_LENGTH, Math.max(rowLengthInPixels, 0));
        GL32C.glPixelStorei(GL32C.GL_UNPACK_SKIP_PIXELS, rowLengthInPixels > 0 ? sp : 0);
        GL32C.glPixelStorei(GL32C.GL_UNPACK_SKIP_ROWS, 0);
        GL32C.glPixelStorei(GL32C.GL_UNPACK_IMAGE_HEIGHT, 0);
        GL32C.glPixelStorei(GL32C.GL_UNPACK_SKIP_IMAGES, 0);
        GL32C.glPixelStorei(GL32C.GL_PACK_ROW_LENGTH, 0);
        GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_PIXELS, 0);
        GL32C.glPixelStorei(GL32C.GL_PACK_SKIP_ROWS, 0);
    }

    /**
     * Alignment must divide each row's byte size: an RG8 row of 3 pixels is 6 bytes, which
     * alignment 2 fits but alignment 4 would pad to 8. Unlisted formats get 1, which fits any
     * tightly packed row.
     */
    private static int alignmentFor(TextureFormat2 format)
    {
        return switch (format)
        {
            case RGBA8_UNORM, RGBA8_FROM_BGRA, RGBA16F, RGBA32F -> 4;
            case RG8_UNORM, RG16F, RG32F -> 2;
            default -> 1;
        };
    }

    private void restorePixelStore()
    {
        this.stateManager.resetPixelStorePack();
        this.stateManager.resetPixelStoreUnpack();
    }

    private TransferFuture submitFence()
    {
        // The future gets the still-open batch number and becomes waitable once submit, fence or
        // finish increments submitCount.
        this.submitPending = true;

        return new TransferFence(this.submitCount);
    }

    private void markCompleted(long idx)
    {
        // Keeps completedIndex monotonic, so an older index passed in later has no effect.
        if (idx > this.completedIndex)
        {
            this.completedIndex = idx;
        }
    }

    private void insertFence()
    {
        // Fences the newest closed batch: with submitCount 4 the fence follows batch 3, and a
        // second call before more submits returns early.
        long targetIndex = this.submitCount - 1;
        if (targetIndex <= this.lastFencedIndex)
            return; // Already covered by existing fences

        this.lastFencedIndex = targetIndex;

        long sync = GL32C.glFenceSync(GL32C.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        // On failure the GPU is drained with glFinish and the batch is marked done, so waiters see
        // it complete; the warning is logged only once per queue.
        if (sync == 0L)
        {
            if (!this.fenceWarningLogged)
            {
                this.fenceWarningLogged = true;
                RhiDevConsole.instance.logWarn("FGlRhiTransferQueue", "glFenceSync failed - draining the GPU instead");
            }

            GL32C.glFinish();
            this.markCompleted(targetIndex);
            return;
        }

        // A full ring drops its oldest fence without marking that fence's batch complete.
        if (this.ringCount == this.fenceRing.length)
        {
            // Ring is full: retire the oldest entry even though it hasn't
            // necessarily signaled yet.
            this.releaseOldestFence();
        }

        // The tail slot wraps around the array: head 14 with 3 live entries gives (14 + 3) % 16 =
        // 1.
        int tail = (this.ringHead + this.ringCount) % this.fenceRing.length;
        this.fenceRing[tail] = sync;
        this.submitIndices[tail] = targetIndex;
        this.ringCount++;
    }

    private void releaseOldestFence()
    {
        // Deletes the sync object, clears the slot and advances the head; callers check ringCount
        // > 0 before calling.
        GL32C.glDeleteSync(this.fenceRing[this.ringHead]);
        this.fenceRing[this.ringHead] = 0L;
        this.ringHead = (this.ringHead + 1) % this.fenceRing.length;
        this.ringCount--;
    }

    private boolean waitUntil(long targetIndex, long timeoutNanos)
    {
        // Without sync objects, any non-zero timeout blocks in glFinish, and a pure poll reports
        // success without waiting.
        if (!this.supportsFenceSync)
        {
            if (timeoutNanos != 0L)
            {
                GL32C.glFinish();
            }

            return true;
        }

        if (targetIndex <= this.completedIndex)
            return true;

        // A target newer than every fence gets a fence now; if glFenceSync failed, insertFence
        // marks the target done directly, hence the recheck.
        if (targetIndex > this.lastFencedIndex)
        {
            this.insertFence();
            if (targetIndex <= this.completedIndex)
                return true;
        }

        // Find the first fence in the ring whose submit index covers targetIndex.
        // The ring is ordered by submit index, so this is a linear scan from the head.
        int foundSlot = -1;
        for (int i = 0; i < this.ringCount; i++)
        {
            int slot = (this.ringHead + i) % this.fenceRing.length;
            // Because indices rise from head to tail, the first slot at or above the target is the
            // earliest fence that follows it.
            if (this.submitIndices[slot] >= targetIndex)
            {
                foundSlot = i;
                break;
            }
        }

        if (foundSlot < 0)
        {
            // No fence in the ring covers targetIndex any more
            return true;
        }

        int absSlot = (this.ringHead + foundSlot) % this.fenceRing.length;

        // Flush pending commands unless the caller is only polling
        int flags = (timeoutNanos == 0L) ? 0 : GL32C.GL_SYNC_FLUSH_COMMANDS_BIT;
        // Both signaled statuses fall through to retirement; a failed wait is logged, and a
        // timeout returns false with the ring unchanged for a later retry.
        int status = GL32C.glClientWaitSync(this.fenceRing[absSlot], flags, timeoutNanos);
        if (status == GL32C.GL_WAIT_FAILED)
        {
            RhiDevConsole.instance.logWarn("FGlRhiTransferQueue", "glClientWaitSync returned GL_WAIT_FAILED - GPU sync may have failed");
            return false;
        }

        if (status == GL32C.GL_TIMEOUT_EXPIRED)
        {
            return false;
        }

        // Mark this fence's submit index complete, then retire it together
        // with every older fence in the ring.
        this.markCompleted(this.submitIndices[absSlot]);
        // Releases foundSlot + 1 entries from the head: the matched fence and every fence before
        // it.
        for (int i = 0; i <= foundSlot; i++)
        {
            this.releaseOldestFence();
        }

        return true;
    }

    /**
     * Future for one batch. As an inner class it reads the queue's submitCount to tell whether its
     * batch is closed, and signaled caches success so later waits skip GL.
     */
    class TransferFence implements TransferFuture
    {
        private final long submitIndex;
        private boolean signaled;

        private TransferFence(long submitIndex)
        {
            this.submitIndex = submitIndex;
        }

        @Override
        public boolean waitNanos(long timeoutNanos)
        {
            if (this.signaled)
                return true;

            // The batch is still open: a zero or negative timeout just reports not done, while a
            // blocking wait throws because no fence can follow unclosed work.
            if (this.submitIndex == GlTransferQueue.this.submitCount)
            {
                if (timeoutNanos <= 0L)
                    return false;

                throw new IllegalStateException("FGlRhiTransferQueue#submit must be called before a fence can be waited on");
            }

            // A failed or timed-out wait leaves signaled false, so a later call waits again.
            this.signaled = GlTransferQueue.this.waitUntil(this.submitIndex, timeoutNanos);

            return this.signaled;
        }
    }
}
