package net.selvotro.feather;

import com.google.common.base.Preconditions;

import feather.lib.sentry.Breadcrumb;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.Locale;
import org.lwjgl.opengl.GL11;

/**
 * Packs decoded frames into one or more RGBA textures laid out by an AtlasGrid. Set the source,
 * call build, then finish. The tile index, texture index and expected size persist across build
 * calls and are never reset.
 */
public class GridAtlasBuilder {
    protected String name;
    protected AtlasGrid grid;
    protected AtlasKey key;
    protected ByteBuffer canvas;
    protected FeatherTexture[] textures;
    protected SamplerDescriptor mode;
    protected Selector tileMap;
    protected byte[] source;
    protected int tileIndex;
    protected int textureIndex;
    protected int tileTotal;
    protected int expectedWidth;
    protected int expectedHeight;
    protected int[] frameIndices;
    protected float scale;
    protected boolean scaleLocked;

    public GridAtlasBuilder(AtlasGrid grid) {
        this.mode = SamplerDescriptor.LINEAR_CLAMP_TO_EDGE;
        this.tileIndex = 0;
        this.textureIndex = 0;
        this.tileTotal = 0;
        this.scale = 1.0F;
        this.scaleLocked = false;
        this.grid = grid;
    }

    /**
     * Both the grid and the source bytes must be set before a build.
     */
    protected void checkReady() {
        Preconditions.checkState(this.grid != null);
        Preconditions.checkNotNull(this.source);
    }

    public void setSource(byte[] source) {
        this.source = source;
    }

    public void setMode(SamplerDescriptor mode) {
        this.mode = mode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void lockScale() {
        this.scaleLocked = true;
    }

    public void setFrameIndices(int[] indices) {
        this.frameIndices = indices;
    }

    /**
     * Any throwable during a copy is dropped, so that tile may be left partly or wholly unwritten.
     */
    protected void copyTile(Rect2i rect, ByteBuffer sourceBuffer, int dstOffset) {
        try {
            if (this.scale == 1.0F) {
                this.copyTileDirect(rect, sourceBuffer, dstOffset);
            } else {
                this.copyTileScaled(rect, sourceBuffer, dstOffset);
            }
        } catch (Throwable ignored) {
        }

    }

    /**
     * Steps through the source in increments of 1/scale, writing one destination pixel per step.
     * Offsets here are in whole 4-byte pixels, not bytes.
     */
    private void copyTileScaled(Rect2i rect, ByteBuffer sourceBuffer, int dstOffset) {
        int w = this.clampToCanvas(rect.x + rect.width, this.grid.tileWidth);
        this.clampToCanvas(rect.y + rect.height, this.grid.tileHeight);
        IntBuffer srcIntBuffer = sourceBuffer.asIntBuffer();
        IntBuffer dstIntBuffer = this.canvas.asIntBuffer();
        float srcStep = 1.0F / this.scale;
        float dstStep = 1.0F / this.scale;
        int rowIdx = 0;

        for(float v = (float)rect.y; v < (float)rect.height / this.scale - 1.0F; v += srcStep) {
            int vDstOffset = dstOffset + rowIdx * this.grid.textureWidth;
            int srcOffset = (int)(((float)this.grid.tileWidth * v + (float)rect.x) / this.scale);
            int columnIdx = 0;

            for(float u = (float)srcOffset; u < (float)srcOffset + ((float)w / this.scale - (float)rect.x) - 1.0F; u += dstStep) {
                int index = vDstOffset + columnIdx;
                int color = srcIntBuffer.get((int)u);
                dstIntBuffer.put(index, color);
                ++columnIdx;
            }

            ++rowIdx;
        }

    }

    /**
     * Copies one row per iteration using byte offsets (4 bytes per pixel). Source rows are
     * tileWidth pixels wide and destination rows are textureWidth pixels wide.
     */
    private void copyTileDirect(Rect2i rect, ByteBuffer sourceBuffer, int dstOffset) {
        int w = this.clampToCanvas(rect.x + rect.width, this.grid.tileWidth);
        this.clampToCanvas(rect.y + rect.height, this.grid.tileHeight);
        int rowIdx = 0;

        for(int v = rect.y; v < rect.height; ++rowIdx) {
            int vDstOffset = (dstOffset + rowIdx * this.grid.textureWidth) * 4;
            // A read-only duplicate per row leaves the caller's buffer position and limit
            // untouched.
            ByteBuffer tmpBuffer = sourceBuffer.asReadOnlyBuffer();
            tmpBuffer.position((this.grid.tileWidth * v + rect.x) * 4);
            tmpBuffer.limit(tmpBuffer.position() + (w - rect.x) * 4);
            this.canvas.position(vDstOffset);
            this.canvas.put(tmpBuffer);
            ++v;
        }

    }

    /**
     * Caps size at canvasSize and warns only in debug mode.
     */
    private int clampToCanvas(int size, int canvasSize) {
        if (size <= canvasSize) {
            return size;
        } else {
            if (WishFlags.isDebug()) {
                FeatherLog.FeatherLogger.warn("AtlasBuilder", "Frame cannot be fit into the canvas");
            }

            return canvasSize;
        }
    }

    /**
     * Tile placement in pixels. For tileIndex 7 with 6 columns of 300x200 tiles, u=300, v=200 and
     * the offset is 300 + 200*textureWidth.
     */
    protected void placeTile(ByteBuffer sourceTile) {
        int u = this.tileIndex % this.grid.columns * this.grid.paddedTileWidth;
        int v = (int)Math.floor((float)this.tileIndex / (float)this.grid.columns) * this.grid.paddedTileHeight;
        int dstOffset = u + v * this.grid.textureWidth;
        Rect2i srcRect = new Rect2i(0, 0, this.grid.paddedTileWidth, this.grid.paddedTileHeight);
        this.copyTile(srcRect, sourceTile, dstOffset);
    }

    /**
     * Decodes every frame, places them tile by tile, uploads each full texture plus the partial
     * last one, then picks a selector. Returns false on a size mismatch or a failed upload. Other
     * exceptions are rethrown wrapped in RuntimeException.
     */
    public boolean build(AtlasKey key, String name, String type) {
        this.checkReady();
        // A locked scale forces 1.0 whatever setScale gave.
        if (this.scaleLocked) {
            this.scale = 1.0F;
        }

        this.key = key;

        try {
            try (FrameDecoder decoder = DecoderFactory.create(type, this.source, this.frameIndices)) {
                int w = (int)((float)decoder.getWidth() * this.scale);
                int h = (int)((float)decoder.getHeight() * this.scale);
                // The first build fixes the expected tile size, and later builds on the same
                // builder must match it.
                if (this.expectedWidth == 0 || this.expectedHeight == 0) {
                    this.expectedWidth = w;
                    this.expectedHeight = h;
                }

                if (this.expectedWidth != w || this.expectedHeight != h) {
                    Loggers.LOGGER.error("[Feather::AtlasBuilder] Tiles should be the same size: current tile {}x{} vs canvas {}x{}", this.expectedWidth, this.expectedHeight, w, h);
                    return false;
                }

                int frameCount = decoder.getFrameCount();
                this.grid.configure(w, h, frameCount);
                this.name = name;
                this.textures = new FeatherTexture[this.grid.textureCount];
                // One canvas is reused for every texture and is never cleared, so a partial last
                // texture keeps tiles left over from the previous one.
                this.canvas = BufferUtil.allocateNative(this.grid.textureWidth * this.grid.textureHeight * 4);
                // durations holds each frame's length, and duration holds running totals. For
                // example, 100, 100, 50 gives 100, 200, 250.
                int[] durations = new int[frameCount];
                int[] duration = new int[frameCount];
                int totalDuration = 0;
                int count = 0;
                boolean useIntervalSelector = true;

                for(Iterator frames = decoder.iterator(); frames.hasNext(); ) {
                    FrameDecoder.Frame frame = (FrameDecoder.Frame)frames.next();
                    this.placeTile(frame.getPixels());
                    durations[count] = frame.getDuration();
                    duration[count] = totalDuration += frame.getDuration();
                    ++this.tileTotal;
                    ++count;
                    // Any neighbouring pair with different durations switches to the weighted
                    // selector.
                    if (count >= 2 && useIntervalSelector && durations[count - 2] != durations[count - 1]) {
                        useIntervalSelector = false;
                    }

                    ++this.tileIndex;
                    // After a full texture is uploaded, the next tile goes to slot 0 of the next
                    // texture.
                    if (this.tileIndex == this.grid.tilesPerTexture) {
                        if (!this.uploadTexture()) {
                            return false;
                        }

                        this.tileIndex = 0;
                        ++this.textureIndex;
                    }
                }

                // When the last texture was filled exactly, tileIndex is 0 and this returns false
                // without uploading, so the result is ignored.
                this.uploadTexture();
                this.tileMap = useIntervalSelector ? new IntervalSelector(frameCount, durations[0]) : new WeightedSelector(durations, duration, totalDuration);
                return true;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Valid only after a successful build, since tileMap is set nowhere else.
     */
    public Atlas finish() {
        if (this.tileMap == null) {
            throw new RuntimeException("[Feather::AtlasBuilder] Atlas was not built successfully");
        } else {
            return new Atlas(this.key, this.name, this.textures, this.mode, this.tileMap, this.grid, this.scale);
        }
    }

    /**
     * Uploads the canvas as texture number textureIndex. Returns false without uploading when no
     * tile is pending.
     */
    public boolean uploadTexture() {
        if (this.tileIndex <= 0) {
            return false;
        } else {
            int textureIndex = this.textureIndex;
            int error = RenderMatrices.runWithErrorCheck(() -> {
                // The path combines the name, the grid and key hashes, and the texture index, so
                // equal grids and keys yield equal paths.
                String path = String.format(Locale.ROOT, "%s/%d/%d", this.name.toLowerCase(Locale.ROOT), Functions.combineHash(this.grid.hashCode(), this.key.hashCode()), textureIndex);
                FeatherTexture.TextureSpec descriptor = new FeatherTexture.TextureSpec(this.grid.textureWidth, this.grid.textureHeight, FeatherTexture.PixelFormat.RGBA8);
                FeatherTexture tex = FeatherTextures.createTextureFromPath(path, descriptor);
                tex.upload(new FeatherTexture.TextureUpload(this.canvas, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE));
                DebugMarkers.setObjectLabel(GL11.GL_TEXTURE, tex.getGlId(), path);
                this.textures[textureIndex] = tex;
            }, "AtlasBuilder::uploadTexture");
            // On failure, every texture slot up to and including this index is closed.
            if (error != 0) {
                RenderMatrices.runWithErrorCheck(() -> {
                    for(int i = 0; i <= textureIndex; ++i) {
                        this.textures[i].close();
                    }

                }, "AtlasBuilder::uploadTexture::closeTextures");
                FeatherLog.FeatherLogger.infoFormatted("AtlasBuilder", "Error uploading a texture [{}]: {}", textureIndex, error);
                Breadcrumb breadcrumb = new Breadcrumb();
                breadcrumb.setCategory("AtlasBuilder");
                breadcrumb.setMessage("Error uploading a texture");
                breadcrumb.setData("Atlas: ", this.name);
                breadcrumb.setData("Texture index: ", Integer.toString(textureIndex));
                breadcrumb.setData("Error code: ", Integer.toString(error));
                return false;
            } else {
                return true;
            }
        }
    }
}
