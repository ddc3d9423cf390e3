/*
 * Builds a cloak atlas where each texture page starts with a tile holding only the main region of
 * its first frame, followed by full frames assembled from a top band and a bottom region. It
 * reuses the base builder's canvas, copy, upload and timing code, but picks its own sampler, sets
 * scale to 1 and requires a CloakAtlasGrid layout. After decoding it checks that every page slot
 * was filled.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Iterator;

import org.apache.logging.log4j.Logger;

public class CloakAtlasBuilder extends AtlasBuilder {
    private static final Logger LOGGER = DevLog.getLogger("CloakAtlasBuilder");
    private static final String ATLAS_NAME = "CloakAtlasBuilder";

    public CloakAtlasBuilder(AtlasGrid layout) {
        super(layout);
    }

    @Override
    public boolean build(TextureKey key, String atlasName, String path) {
        this.checkReady();
        this.key = key;
        // The cast throws ClassCastException unless the layout given to the constructor is a
        // CloakAtlasGrid.
        CloakAtlasGrid layout = (CloakAtlasGrid)this.layout;

        try {
            try (FrameSource frameSource = DecoderFactory.create(path, this.data, this.indices)) {
                // This sets scale to 1, so the width and height below equal the decoded size.
                this.selectSampler(frameSource.getWidth(), frameSource.getHeight());
                int width = (int)((float)frameSource.getWidth() * this.scale);
                int height = (int)((float)frameSource.getHeight() * this.scale);
                layout.configure(width, height, frameSource.getFrameCount2());
                CopyRegion main = CopyRegion.fromRegion(CloakAtlasGrid.LARGE_MAIN, width, height);
                CopyRegion left = CopyRegion.fromRegion(CloakAtlasGrid.LARGE_LEFT, width, height);
                CopyRegion right = CopyRegion.fromRegion(CloakAtlasGrid.LARGE_RIGHT, width, height);
                CopyRegion back = CopyRegion.fromRegion(CloakAtlasGrid.LARGE_BACK, width, height);
                CopyRegion overTop = CopyRegion.fromRegion(CloakAtlasGrid.LARGE_TOP, width, height);
                CopyRegion overBottom = CopyRegion.fromRegion(CloakAtlasGrid.LARGE_BOTTOM, width, height);
                int totalFrameCount = frameSource.getFrameCount2();
                int textureCount = layout.textureCount;
                this.canvas = BufferAllocator.allocate(layout.canvasWidth * layout.canvasHeight * 4);
                this.atlasName = atlasName;
                this.textures = new Texture[textureCount];
                this.frames = new ManagedTexture[textureCount];
                int[] durations = new int[totalFrameCount];
                int[] ranges = new int[totalFrameCount];
                boolean equalDurations = true;
                int range = 0;
                int frameIndex = 0;
                Iterator<FrameSource.Frame> frameIterator = frameSource.iterator();
                FrameSource.Frame firstFrame = null;

                // Tile 0 of each texture holds only the main region of its first frame; tile 1 repeats that frame in full
                while(frameIterator.hasNext() || this.tileIndex == 1) {
                    FrameSource.Frame frame;
                    if (this.tileIndex == 0) {
                        frame = frameIterator.next();
                        firstFrame = frame;
                    } else if (this.tileIndex == 1) {
                        frame = firstFrame;
                        --frameIndex;
                        range -= frame.getLength();
                    } else {
                        frame = frameIterator.next();
                    }

                    ByteBuffer in = frame.getData();
                    int xd = this.tileIndex % layout.columns * layout.paddedWidth;
                    int yd = (int)Math.floor((float)this.tileIndex / (float)layout.columns) * layout.paddedHeight * layout.canvasWidth + xd;
                    if (this.tileIndex == 0) {
                        // The main region lands below the top band, offset by overTop.height
                        // canvas rows.
                        this.copyRegion(main, in, yd + layout.canvasWidth * overTop.height);
                    } else {
                        // Copies a block from the frame's origin that spans the right, left and
                        // back widths and the top plus left heights, then places overBottom below
                        // the top band and the main height.
                        this.copyRegion(new CopyRegion(0, 0, right.width + left.width + back.width, overTop.height + left.height), in, yd);
                        this.copyRegion(overBottom, in, yd + layout.canvasWidth * (overTop.height + main.height));
                    }

                    durations[frameIndex] = frame.getLength();
                    range += frame.getLength();
                    ranges[frameIndex] = range;
                    ++frameIndex;
                    if (frameIndex >= 2 && equalDurations && durations[frameIndex - 2] != durations[frameIndex - 1]) {
                        equalDurations = false;
                    }

                    ++this.tileIndex;
                    if (this.tileIndex == this.layout.framesPerTexture) {
                        if (!this.uploadTexture()) {
                            return false;
                        }

                        this.tileIndex = 0;
                        ++this.textureIndex;
                    }
                }

                // uploadTexture returns false when no tile is pending, and that case is tolerated;
                // only a failed upload of pending tiles aborts the build.
                if (!this.uploadTexture() && this.tileIndex != 0) {
                    return false;
                }

                this.tileMap = (FrameSequencer)(equalDurations ? new IntervalFrameSequencer(totalFrameCount, durations[0]) : new WeightedFrameSequencer(durations, ranges, range));
            }
        } catch (Exception e) {
            LOGGER.error("Failed to build an atlas: ", e);
            throw new RuntimeException(e);
        }

        // The layout may promise more pages than were uploaded; any empty slot throws instead of
        // returning an atlas with a missing texture.
        for(int i = 0; i < this.frames.length; ++i) {
            if (this.frames[i] == null) {
                LOGGER.error("Failed to build an atlas: Frame {} is null", i);
                throw new Check.WishException("CloakAtlasBuilder", "Frame " + i + " is somehow null");
            }
        }

        return true;
    }

    private void selectSampler(int width, int height) {
        this.scale = 1.0F;
        // Both larger size bands choose linear filtering; frames below 352x272 get nearest
        // filtering.
        if (width >= 704 && height >= 544) {
            this.setSampler(SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
        } else if (width >= 352 && height >= 272) {
            this.setSampler(SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
        } else {
            this.setSampler(SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);
        }

    }
}
