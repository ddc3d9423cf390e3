/*
 * Decodes an animated cloak image and packs its frames into one or more atlas textures, recording
 * per-frame durations for playback. build walks the decoder's frames and copies regions of each
 * into tiles of a native canvas buffer. It uploads whenever a texture's tiles are full, then picks
 * a fixed-rate or variable-duration animation. The first tile of each texture holds only the
 * backRect region of a frame and the next tile holds that same frame again, with its duration
 * counted once.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Iterator;

import org.apache.logging.log4j.Logger;

public class CloakAtlasBuilder extends AtlasBuilder {
    private static final Logger LOG = LoggerFactory2.createAllLevelLogger("CloakAtlasBuilder");
    private static final String LOG_TAG = "CloakAtlasBuilder";

    public CloakAtlasBuilder(TextureLayout data) {
        super(data);
    }

    @Override
    public boolean build(CosmeticPlacement descriptor, String name, String decoderName) {
        this.validate();
        this.descriptor = descriptor;
        CloakAtlas data = (CloakAtlas)this.layout;
        try (ImageFrameDecoder decoder = ImageDecoderFactory.decode(decoderName, this.sourceBytes, this.specifiedFrames);){
            // selectScale fixes quality at 1.0, so the decoded sizes below equal getHeight() and
            // getFrameCount2().
            this.selectScale(decoder.getHeight(), decoder.getFrameCount2());
            int decodedWidth = (int)((float)decoder.getHeight() * this.quality);
            int decodedHeight = (int)((float)decoder.getFrameCount2() * this.quality);
            data.layout(decodedWidth, decodedHeight, decoder.getWidth());
            Rect2i backRect = Rect2i.fromNormalized(CloakAtlas.FRONT_BODY, decodedWidth, decodedHeight);
            Rect2i frontRect = Rect2i.fromNormalized(CloakAtlas.BACK_BODY, decodedWidth, decodedHeight);
            Rect2i leftRect = Rect2i.fromNormalized(CloakAtlas.LEFT_SIDE, decodedWidth, decodedHeight);
            Rect2i rightRect = Rect2i.fromNormalized(CloakAtlas.RIGHT_SIDE, decodedWidth, decodedHeight);
            Rect2i topRect = Rect2i.fromNormalized(CloakAtlas.TOP, decodedWidth, decodedHeight);
            Rect2i bottomRect = Rect2i.fromNormalized(CloakAtlas.BOTTOM, decodedWidth, decodedHeight);
            // The duration arrays are sized by decoder.getWidth(); frames counts the entries
            // actually filled.
            int frameCount = decoder.getWidth();
            int textureCount = data.atlasCount;
            // One canvas of four bytes per atlas pixel, atlasWidth by atlasHeight.
            this.canvasBuffer = BufferUtil.allocateNative(data.atlasWidth * data.atlasHeight * 4);
            this.atlasName = name;
            this.textures = new RhiTexture[textureCount];
            this.managedTextures = new ManagedTexture[textureCount];
            int[] durations = new int[frameCount];
            int[] durationSums = new int[frameCount];
            boolean staticDuration = true;
            int framesCycleTime = 0;
            int frames = 0;
            Iterator<ImageFrameDecoder.Frame> iterator = decoder.iterator();
            ImageFrameDecoder.Frame firstFrame = null;
            // The frameIndex == 1 test forces one more pass to replay the first frame of the
            // current texture even when the decoder is exhausted.
            while (iterator.hasNext() || this.frameIndex == 1) {
                ImageFrameDecoder.Frame frame;
                if (this.frameIndex == 0) {
                    frame = iterator.next();
                    firstFrame = frame;
                } else if (this.frameIndex == 1) {
                    frame = firstFrame;
                    --frames;
                    framesCycleTime -= frame.getDuration();
                } else {
                    frame = iterator.next();
                }
                ByteBuffer frameImageBuffer = frame.getPixels();
                // Tile origin in atlas pixels: with tilesPerRow 4 and frameIndex 5 the tile is
                // column 1, row 1, at (cellWidth, cellHeight); canvasStartPos is the pixel index
                // of that corner.
                int frameX = this.frameIndex % data.tilesPerRow * data.cellWidth;
                int frameY = (int)Math.floor((float)this.frameIndex / (float)data.tilesPerRow) * data.cellHeight;
                int canvasStartPos = frameY * data.atlasWidth + frameX;
                if (this.frameIndex == 0) {
                    // The first tile copies only backRect, placed topRect.height rows down inside
                    // the tile.
                    int back = canvasStartPos + data.atlasWidth * topRect.height;
                    this.renderFrame(backRect, frameImageBuffer, back);
                } else {
                    // Other tiles copy a block as wide as left, front and right together and as
                    // tall as top plus front, then bottomRect below the top and back rows.
                    Rect2i bigRect = new Rect2i(0, 0, leftRect.width + frontRect.width + rightRect.width, topRect.height + frontRect.height);
                    this.renderFrame(bigRect, frameImageBuffer, canvasStartPos);
                    int bottom = canvasStartPos + data.atlasWidth * (topRect.height + backRect.height);
                    this.renderFrame(bottomRect, frameImageBuffer, bottom);
                }
                durations[frames] = frame.getDuration();
                durationSums[frames] = framesCycleTime += frame.getDuration();
                // staticDuration turns false once two consecutive recorded durations differ.
                if (++frames >= 2 && staticDuration && durations[frames - 2] != durations[frames - 1]) {
                    staticDuration = false;
                }
                ++this.frameIndex;
                // A full texture is uploaded and tiling restarts at tile 0 of the next texture,
                // where the first-frame replay happens again.
                if (this.frameIndex != this.layout.tilesPerAtlas) continue;
                boolean success = this.uploadPendingTextures();
                if (!success) {
                    return false;
                }
                this.frameIndex = 0;
                ++this.textureIndex;
            }
            boolean success = this.uploadPendingTextures();
            // A failed final upload is ignored when frameIndex is 0, meaning no tile of a new
            // texture was written.
            if (!success && this.frameIndex != 0) {
                return false;
            }
            // Equal durations give a fixed-rate animation over frameCount frames at durations[0];
            // otherwise running sums drive it, e.g. 100 and 50 give sums 100, 150 and a 150 cycle.
            this.animation = staticDuration ? new FrameAnimation(frameCount, durations[0]) : new AnimatedFrameSelector(durations, durationSums, framesCycleTime);
        }
        catch (Exception e) {
            LOG.error("Failed to build an atlas: ", e);
            throw new RuntimeException(e);
        }
        // Every texture slot must have been filled by an upload; a null slot is reported by index.
        for (int i = 0; i < this.managedTextures.length; ++i) {
            if (this.managedTextures[i] != null) continue;
            LOG.error("Failed to build an atlas: Frame {} is null", Integer.valueOf(i));
            throw new Check.WishException("CloakAtlasBuilder", "Frame " + i + " is somehow null");
        }
        return true;
    }

    /**
     * Quality is always 1.0; both larger size thresholds choose linear filtering and anything
     * smaller uses nearest.
     */
    private void selectScale(int width, int height) {
        this.quality = 1.0f;
        if (width >= 704 && height >= 544) {
            this.setSampler(SamplerDesc.LINEAR_CLAMP);
        } else if (width >= 352 && height >= 272) {
            this.setSampler(SamplerDesc.LINEAR_CLAMP);
        } else {
            this.setSampler(SamplerDesc.NEAREST_CLAMP);
        }
    }
}
