package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Cloak variant. The first frame fills two tiles: tile 0 gets only region F, and every later tile
 * gets the top block plus region K. N decoded frames therefore fill N+1 tiles but record N
 * durations.
 */
public class CloakGridAtlasBuilder extends GridAtlasBuilder {
    private static final String LOG_NAME = "CloakAtlasBuilder";

    public CloakGridAtlasBuilder(AtlasGrid grid) {
        super(grid);
    }

    public boolean build(AtlasKey key, String name, String type) {
        this.checkReady();
        this.key = key;
        // The grid must be a SpriteAtlasLayout. This cast runs outside the try, so a mismatch
        // throws ClassCastException unwrapped.
        SpriteAtlasLayout layout = (SpriteAtlasLayout) this.grid;

        try {
            try (FrameDecoder decoder = DecoderFactory.create(type, this.source, this.frameIndices)) {
                // chooseScale always leaves the scale at 1.0, so w and h equal the decoded size
                // and only the sampler mode varies.
                this.chooseScale(decoder.getWidth(), decoder.getHeight());
                int w = (int) ((float) decoder.getWidth() * this.scale);
                int h = (int) ((float) decoder.getHeight() * this.scale);
                layout.configure(w, h, decoder.getFrameCount());
                // Reference regions are scaled to this frame's width and height.
                Rect2i atlasRegionF = Rect2i.fromNormalized(CloakAtlas.FRONT_BODY, w, h);
                Rect2i atlasRegionG = Rect2i.fromNormalized(CloakAtlas.BACK_BODY, w, h);
                Rect2i atlasRegionH = Rect2i.fromNormalized(CloakAtlas.LEFT_SIDE, w, h);
                Rect2i atlasRegionI = Rect2i.fromNormalized(CloakAtlas.RIGHT_SIDE, w, h);
                Rect2i atlasRegionJ = Rect2i.fromNormalized(CloakAtlas.TOP, w, h);
                Rect2i atlasRegionK = Rect2i.fromNormalized(CloakAtlas.BOTTOM, w, h);
                int frameCount = decoder.getFrameCount();
                int textureCount = layout.textureCount;
                this.canvas = BufferUtil.allocateNative(layout.textureWidth * layout.textureHeight * 4);
                this.name = name;
                this.textures = new FeatherTexture[textureCount];
                int[] durations = new int[frameCount];
                int[] duration = new int[frameCount];
                boolean useIntervalSelector = true;
                int totalDuration = 0;
                int count = 0;
                Iterator frames = decoder.iterator();
                FrameDecoder.Frame cached = null;

                // The first frame is placed twice: once for its single region, then again as a full tile
                while (frames.hasNext() || this.tileIndex == 1) {
                    FrameDecoder.Frame frame;
                    if (this.tileIndex == 0) {
                        frame = (FrameDecoder.Frame) frames.next();
                        cached = frame;
                    } else if (this.tileIndex == 1) {
                        frame = cached;
                        --count;
                        totalDuration -= frame.getDuration();
                    } else {
                        frame = (FrameDecoder.Frame) frames.next();
                    }

                    ByteBuffer pixels = frame.getPixels();
                    int u = this.tileIndex % layout.columns * layout.paddedTileWidth;
                    int v = (int) Math.floor((float) this.tileIndex / (float) layout.columns) * layout.paddedTileHeight;
                    int dstOffset = u + v * layout.textureWidth;
                    if (this.tileIndex == 0) {
                        // Tile 0 holds only region F, shifted down by region J's height.
                        this.copyTile(atlasRegionF, pixels, dstOffset + layout.textureWidth * atlasRegionJ.height);
                    } else {
                        this.copyTile(new Rect2i(0, 0, atlasRegionH.width + atlasRegionG.width + atlasRegionI.width, atlasRegionJ.height + atlasRegionG.height), pixels, dstOffset);
                        this.copyTile(atlasRegionK, pixels, dstOffset + layout.textureWidth * (atlasRegionJ.height + atlasRegionF.height));
                    }

                    durations[count] = frame.getDuration();
                    duration[count] = totalDuration += frame.getDuration();
                    ++count;
                    if (count >= 2 && useIntervalSelector && durations[count - 2] != durations[count - 1]) {
                        useIntervalSelector = false;
                    }

                    ++this.tileIndex;
                    if (this.tileIndex == this.grid.tilesPerTexture) {
                        if (!this.uploadTexture()) {
                            return false;
                        }

                        this.tileIndex = 0;
                        ++this.textureIndex;
                    }
                }

                // A false upload is an error only when tiles are pending. A tileIndex of 0 means
                // the last texture was already uploaded.
                if (!this.uploadTexture() && this.tileIndex != 0) {
                    return false;
                }

                this.tileMap = useIntervalSelector ? new IntervalSelector(frameCount, durations[0]) : new WeightedSelector(durations, duration, totalDuration);
            }
        } catch (Exception e) {
            FeatherLog.FeatherLogger.error("CloakAtlasBuilder", "Failed to build an atlas: ");
            FeatherLog.FeatherLogger.logThrowable(e);
            throw new RuntimeException(e);
        }

        // Every slot the layout counted must hold an uploaded texture, otherwise the build throws.
        for (int i = 0; i < this.textures.length; ++i) {
            if (this.textures[i] == null) {
                FeatherLog.FeatherLogger.errorFormatted("CloakAtlasBuilder", "Failed to build an atlas: Frame {} is null", i);
                throw new FeatherLog.FeatherException("CloakAtlasBuilder", "Frame " + i + " is somehow null");
            }
        }

        return true;
    }

    /**
     * Scale stays at 1.0. Frames of at least 352x272 sample linearly, and smaller ones use
     * nearest.
     */
    private void chooseScale(int width, int height) {
        this.scale = 1.0F;
        if (width >= 704 && height >= 544) {
            this.setMode(SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
        } else if (width >= 352 && height >= 272) {
            this.setMode(SamplerDescriptor.LINEAR_CLAMP_TO_EDGE);
        } else {
            this.setMode(SamplerDescriptor.NEAREST_CLAMP_TO_EDGE);
        }
    }
}
