/*
 * Decodes an animated image into frames, packs them tile by tile into a CPU canvas, and uploads
 * each filled canvas as a GPU texture page before building the frame timing. Callers set data, and
 * optionally indices, sampler and scale, then call build once and toAtlas to take the result.
 * build drives addFrame, which places a tile through copyRegion, and uploadTexture, which consumes
 * the canvas whenever a page fills or the frames run out. The counters tileIndex and textureIndex
 * are state shared between these steps.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import feather.lib.sentry.Breadcrumb;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.Locale;

import org.apache.logging.log4j.Logger;

public class AtlasBuilder {
    private static final Logger LOGGER = DevLog.getLogger("AtlasBuilder");
    protected String atlasName;
    protected AtlasGrid layout;
    protected TextureKey key;
    protected ByteBuffer canvas;
    protected Texture[] textures;
    protected ManagedTexture[] frames;
    protected SamplerDescriptor sampler;
    protected FrameSequencer tileMap;
    protected byte[] data;
    /**
     * tileIndex, textureIndex and frameCount start at zero only in the constructor, and build
     * never resets them, so one instance serves one build.
     */
    protected int tileIndex;
    protected int textureIndex;
    protected int frameCount;
    /**
     * Zero means not yet set; the first build records its scaled frame size here.
     */
    protected int expectedWidth;
    protected int expectedHeight;
    protected int[] indices;
    protected float scale;
    protected boolean unitScaleForced;

    public AtlasBuilder(AtlasGrid layout) {
        this.sampler = SamplerDescriptor.LINEAR_CLAMP_TO_EDGE;
        this.tileIndex = 0;
        this.textureIndex = 0;
        this.frameCount = 0;
        this.scale = 1.0F;
        this.unitScaleForced = false;
        this.layout = layout;
    }

    /**
     * build calls this first; a missing layout throws IllegalStateException and missing data
     * throws NullPointerException, both from Guava Preconditions.
     */
    protected void checkReady() {
        Preconditions.checkState(this.layout != null);
        Preconditions.checkNotNull(this.data);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSampler(SamplerDescriptor sampler) {
        this.sampler = sampler;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void forceUnitScale() {
        this.unitScaleForced = true;
    }

    public void setIndices(int[] indices) {
        this.indices = indices;
    }

    protected void copyRegion(CopyRegion region, ByteBuffer from, int index) {
        try {
            // This is an exact float comparison: only a scale of exactly 1 takes the byte-copy
            // path, and any other value goes through copyScaled.
            if (this.scale == 1.0F) {
                this.copyUnscaled(region, from, index);
            } else {
                this.copyScaled(region, from, index);
            }
        } catch (Throwable e) {
        }

    }

    private void copyScaled(CopyRegion region, ByteBuffer from, int index) {
        int w = this.clampSize(region.x + region.width, this.layout.tileWidth);
        this.clampSize(region.y + region.height, this.layout.tileHeight);
        IntBuffer src = from.asIntBuffer();
        IntBuffer dst = this.canvas.asIntBuffer();
        float step = 1.0F / this.scale;
        float stepX = 1.0F / this.scale;
        int yOffset = 0;

        for(float y = (float)region.y; y < region.height / this.scale - 1.0F; ++yOffset) {
            int yd = index + yOffset * this.layout.canvasWidth;
            int ys = (int)((y * this.layout.tileWidth + region.x) / this.scale);
            int xOffset = 0;

            for(float x = (float)ys; x < (float)ys + ((float)w / this.scale - (float)region.x) - 1.0F; ++xOffset) {
                dst.put(yd + xOffset, src.get((int)x));
                x += stepX;
            }

            y += step;
        }

    }

    /**
     * Copies region rows from a source whose row stride is tileWidth pixels into the canvas, whose
     * stride is canvasWidth, at four bytes per pixel; index is the destination pixel of the
     * region's top-left corner. Width and height are first clamped to the tile so a row never
     * reads past the frame. Example: tileWidth 32, canvasWidth 128, index 32 and region 0,0,32,32
     * copy source bytes 128 to 255 for row 1 to canvas byte (32 + 128) * 4 = 640.
     */
    private void copyUnscaled(CopyRegion region, ByteBuffer from, int index) {
        int w = this.clampSize(region.x + region.width, this.layout.tileWidth);
        int h = this.clampSize(region.y + region.height, this.layout.tileHeight);
        int yOffset = 0;

        for(int y = region.y; y < h; ++y, ++yOffset) {
            int yd = (index + yOffset * this.layout.canvasWidth) * 4;
            int ys = y * this.layout.tileWidth + region.x;
            // A read-only duplicate leaves the caller's buffer position and limit untouched across
            // rows.
            ByteBuffer src = from.asReadOnlyBuffer();
            src.position(ys * 4);
            src.limit(src.position() + (w - region.x) * 4);
            this.canvas.position(yd);
            this.canvas.put(src);
        }

    }

    private int clampSize(int id, int size) {
        if (id <= size) {
            return id;
        } else {
            if (FeatherFlags.isDebugMode()) {
                LOGGER.warn("Frame cannot be fit into the canvas");
            }

            return size;
        }
    }

    /**
     * Turns tileIndex into a destination pixel at column tileIndex % columns and row tileIndex /
     * columns. Example: 4 columns, 32x32 padded tiles, canvasWidth 128 and tileIndex 5 give xd 32
     * and yd 1 * 32 * 128 + 32 = 4128.
     */
    protected void addFrame(ByteBuffer in) {
        int xd = this.tileIndex % this.layout.columns * this.layout.paddedWidth;
        int yd = (int)Math.floor((float)this.tileIndex / (float)this.layout.columns) * this.layout.paddedHeight * this.layout.canvasWidth + xd;
        this.copyRegion(new CopyRegion(0, 0, this.layout.paddedWidth, this.layout.paddedHeight), in, yd);
    }

    public boolean build(TextureKey key, String name, String path) {
        this.checkReady();
        if (this.unitScaleForced) {
            this.scale = 1.0F;
        }

        this.key = key;

        try {
            try (FrameSource frameSource = DecoderFactory.create(path, this.data, this.indices)) {
                int width = (int)((float)frameSource.getWidth() * this.scale);
                int height = (int)((float)frameSource.getHeight() * this.scale);
                if (this.expectedWidth == 0 || this.expectedHeight == 0) {
                    this.expectedWidth = width;
                    this.expectedHeight = height;
                }

                if (this.expectedWidth != width || this.expectedHeight != height) {
                    LOGGER.error("[Feather::AtlasBuilder] Tiles should be the same size: current tile {}x{} vs canvas {}x{}", new Object[]{this.expectedWidth, this.expectedHeight, width, height});
                    return false;
                }

                int totalFrameCount = frameSource.getFrameCount2();
                // configure fills textureCount, framesPerTexture and the canvas size, and the
                // arrays and the canvas below are sized from these.
                this.layout.configure(width, height, totalFrameCount);
                this.atlasName = name;
                this.textures = new Texture[this.layout.textureCount];
                this.frames = new ManagedTexture[this.layout.textureCount];
                this.canvas = BufferAllocator.allocate(this.layout.canvasWidth * this.layout.canvasHeight * 4);
                int[] durations = new int[totalFrameCount];
                int[] ranges = new int[totalFrameCount];
                int frameIndex = 0;
                int range = 0;
                // Cleared as soon as two consecutive frames differ in length; for example, lengths
                // 5, 5, 7 clear it at the third frame.
                boolean equalDurations = true;
                Iterator<FrameSource.Frame> frameIterator = frameSource.iterator();

                while(frameIterator.hasNext()) {
                    FrameSource.Frame frame = frameIterator.next();
                    this.addFrame(frame.getData());
                    durations[frameIndex] = frame.getLength();
                    range += frame.getLength();
                    // ranges holds running totals: lengths 2, 3, 5 give 2, 5, 10, and range ends
                    // at 10.
                    ranges[frameIndex] = range;
                    ++this.frameCount;
                    ++frameIndex;
                    if (frameIndex >= 2 && equalDurations && durations[frameIndex - 2] != durations[frameIndex - 1]) {
                        equalDurations = false;
                    }

                    ++this.tileIndex;
                    // A full page is uploaded at once, and the tile cursor wraps to the top-left
                    // of a fresh page that reuses the same canvas.
                    if (this.tileIndex == this.layout.framesPerTexture) {
                        if (!this.uploadTexture()) {
                            return false;
                        }

                        this.tileIndex = 0;
                        ++this.textureIndex;
                    }
                }

                // A partly filled last page is uploaded too; tileIndex 0 here means the last page
                // was exactly full and has already been uploaded.
                if (this.tileIndex > 0 && !this.uploadTexture()) {
                    return false;
                }
                // Equal lengths need only one interval; otherwise the cumulative ranges and the
                // total feed the weighted sequencer. With zero frames, durations[0] throws, and
                // the catch below rethrows it as a RuntimeException.
                this.tileMap = (FrameSequencer)(equalDurations ? new IntervalFrameSequencer(totalFrameCount, durations[0]) : new WeightedFrameSequencer(durations, ranges, range));
                return true;
            }
        } catch (Exception e) {
            // Every decoder or build exception is wrapped, so build returns false only for a size
            // mismatch or an upload failure.
            throw new RuntimeException(e);
        }
    }

    public AnimationAtlas toAtlas() {
        // tileMap is assigned only at the end of a successful build, so it shows whether build
        // completed.
        if (this.tileMap == null) {
            throw new RuntimeException("[Feather::AtlasBuilder] Atlas was not built successfully");
        } else {
            return new AnimationAtlas(this.key, this.atlasName, this.textures, this.frames, this.sampler, this.tileMap, this.layout, this.scale);
        }
    }

    /**
     * Uploads the canvas as texture page textureIndex; it returns false without doing any work
     * when no tile is pending.
     */
    public boolean uploadTexture() {
        if (this.tileIndex <= 0) {
            return false;
        } else {
            int t = this.textureIndex;
            // A one-element array lets the lambda report success, since a lambda cannot assign a
            // local.
            boolean[] success = new boolean[]{false};
            int error = ErrorGuard.runWithGlErrorCheck(() -> {
                // The name combines the lower-cased atlas name, a hash of the layout and key
                // hashes, and the page index, so both the layout and the key feed the name.
                String name = String.format(Locale.ROOT, "%s/%d/%d", this.atlasName.toLowerCase(Locale.ROOT), FutureUtils.hashPair(this.layout.hashCode(), this.key.hashCode()), t);
                // Rewinds because the copies leave the canvas position at the end of the last row
                // written.
                this.canvas.rewind();
                RhiTextureDesc desc = RhiTextureDesc.texture2D(this.layout.canvasWidth, this.layout.canvasHeight, InternalFormat.RGBA8).build();
                Texture texture = null;
                ManagedTexture id = null;

                try {
                    texture = Texture.create(name, desc, this.sampler);
                    texture.upload7(PixelFormat.RGBA, ComponentType.UNSIGNED_BYTE, this.canvas);
                    GlDebugMarkers.labelObject(TextureTarget.TEXTURE, ((GlRhiTexture)texture).getId(), name);
                    id = MinecraftTextureManager.importTexture(name, texture).withBlur(false).build();
                    // Once stored in the arrays, each object is owned by the builder; nulling the
                    // locals keeps the catch below from releasing what was already stored.
                    this.textures[t] = texture;
                    texture = null;
                    this.frames[t] = id;
                    id = null;
                    success[0] = true;
                } catch (Exception e) {
                    LOGGER.error("Exception during texture creation in atlas {}: {}", this.atlasName, e.getMessage());
                    if (id != null) {
                        MinecraftTextureManager.release(id.getLocation());
                    }

                    if (texture != null) {
                        texture.close();
                    }
                }

            }, "AtlasBuilder::uploadTexture");
            if (error == 0 && success[0]) {
                return true;
            } else {
                // On any failure, every page up to and including t is released and its slot
                // nulled, so a failed build keeps no handles or textures.
                ErrorGuard.runWithGlErrorCheck(() -> {
                    for(int i = 0; i <= t; ++i) {
                        if (this.frames[i] != null) {
                            MinecraftTextureManager.release(this.frames[i].getLocation());
                            this.frames[i] = null;
                        }

                        if (this.textures[i] != null) {
                            this.textures[i].close();
                            this.textures[i] = null;
                        }
                    }

                }, "AtlasBuilder::uploadTexture::closeTextures");
                if (error != 0) {
                    LOGGER.info("Error uploading a texture [{}]: {}", t, error);
                    Breadcrumb bc = new Breadcrumb();
                    bc.setCategory("AtlasBuilder");
                    bc.setMessage("Error uploading a texture");
                    bc.setData("Atlas: ", this.atlasName);
                    bc.setData("Texture index: ", Integer.toString(t));
                    bc.setData("Error code: ", Integer.toString(error));
                }

                return false;
            }
        }
    }
}
