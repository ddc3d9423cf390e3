/*
 * Bundles the textures, sampler, frame timing and layout data of one animated atlas, and frees its
 * textures when closed. Frame queries are passed straight to the FrameAnimation2 object, and
 * texture queries index into managedTextures. close releases every non-null managed texture and
 * RHI texture inside a single RenderTask.runAndGetInt call.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;

public class AnimationAtlas implements AutoCloseable {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AnimationAtlas");

    public final CosmeticPlacement descriptor;

    private final String name;
    private final RhiTexture[] textures;
    private final ManagedTexture[] managedTextures;
    private final SamplerDesc sampler;
    private final FrameAnimation2 frameDuration;
    private final TextureLayout atlasData;
    private final float quality;

    public AnimationAtlas(CosmeticPlacement descriptor, String name, RhiTexture[] rhiTextures, ManagedTexture[] managedTextures, SamplerDesc sampler, FrameAnimation2 frameDuration, TextureLayout atlasData, float quality) {
        this.descriptor = descriptor;
        this.name = name;
        this.textures = rhiTextures;
        this.managedTextures = managedTextures;
        this.sampler = sampler;
        this.frameDuration = frameDuration;
        this.atlasData = atlasData;
        this.quality = quality;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Calls nextFrame on the frame-timing object on each request instead of returning a stored
     * index.
     */
    public int getCurrentFrame() {
        return this.frameDuration.nextFrame();
    }

    /**
     * Returns the frame count from the timing object, not a length of time.
     */
    public int getDuration() {
        return this.frameDuration.getFrameCount();
    }

    /**
     * The index is not range-checked here, so an index outside managedTextures throws
     * ArrayIndexOutOfBoundsException.
     */
    public ManagedTexture getTexture(int index) {
        return this.managedTextures[index];
    }

    public SamplerDesc getSampler() {
        return this.sampler;
    }

    public class_2960 getTextureLocation(int index) {
        return this.managedTextures[index].getLocation();
    }

    public float getQuality() {
        return this.quality;
    }

    public int getFrameDuration(int frame) {
        return this.frameDuration.valueAt(frame);
    }

    public int getAtlasWidth() {
        return this.atlasData.atlasWidth;
    }

    public TextureLayout getAtlasData() {
        return this.atlasData;
    }

    @Override
    public void close() {
        // Managed textures are released by location before the RHI textures are closed, and null
        // slots in either array are skipped.
        int result = RenderTask.runAndGetInt(() -> {
            for (ManagedTexture managed : this.managedTextures) {
                if (managed != null) {
                    MinecraftTextureManager.releaseTexture(managed.getLocation());
                }
            }
            for (RhiTexture rhi : this.textures) {
                if (rhi != null) {
                    rhi.close();
                }
            }
        }, "AnimationAtlas::close");
        // A non-zero result from the render task is logged, not thrown.
        if (result != 0) {
            LOGGER.error("Error closing textures {}", result);
        }
    }
}
