/*
 * Holds the result of an atlas build: the uploaded textures, one managed texture handle per
 * texture page, the sampler, the layout, the scale and the frame timing. Callers ask the timing
 * object for the current frame or map a frame index, then use the layout to pick the page and the
 * tile. close releases every handle and texture.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

import org.apache.logging.log4j.Logger;

public class AnimationAtlas implements AutoCloseable {
    private static final Logger LOGGER;
    public final TextureKey key;
    private final String name;
    private final Texture[] textures;
    /**
     * Indexed by texture page, not by animation frame. The builders size it to the layout's
     * texture count, so getFrame and getFrameLocation take a page index.
     */
    private final ManagedTexture[] frames;
    private final SamplerDescriptor sampler;
    private final FrameAnimation2 tileMap;
    private final AtlasGrid layout;
    private final float scale;

    public AnimationAtlas(TextureKey key, String name, Texture[] textures, ManagedTexture[] frames, SamplerDescriptor sampler, FrameAnimation2 tileMap, AtlasGrid layout, float scale) {
        this.key = key;
        this.name = name;
        this.textures = textures;
        this.frames = frames;
        this.sampler = sampler;
        this.tileMap = tileMap;
        this.layout = layout;
        this.scale = scale;
    }

    public String getName() {
        return this.name;
    }

    public int getCurrentFrame() {
        return this.tileMap.nextFrame();
    }

    public int getFrameCount() {
        return this.tileMap.getFrameCount();
    }

    public ManagedTexture getFrame(int i) {
        return this.frames[i];
    }

    public SamplerDescriptor getSampler() {
        return this.sampler;
    }

    public class_2960 getFrameLocation(int i) {
        return this.frames[i].getLocation();
    }

    public float getScale() {
        return this.scale;
    }

    public int mapFrame(int i) {
        return this.tileMap.valueAt(i);
    }

    public int getFramesPerTexture() {
        return this.layout.tilesPerTexture;
    }

    public AtlasGrid getLayout() {
        return this.layout;
    }

    @Override
    public void close() {
        // Releases the managed handles before closing the textures they wrap, inside a GL error
        // check. Null slots, which the builder leaves after a failed upload, are skipped, and a
        // nonzero error code is only logged.
        int error = ErrorGuard.runWithGlErrorCheck(() -> {
            for (ManagedTexture texture : this.frames) {
                if (texture != null) {
                    MinecraftTextureManager.releaseTexture(texture.getLocation());
                }
            }
            for (Texture texture : this.textures) {
                if (texture != null) {
                    texture.close();
                }
            }
        }, "AnimationAtlas::close");

        if (error != 0) {
            LOGGER.error("Error closing textures {}", error);
        }
    }

    static {
        LOGGER = DevLog.getLogger("AnimationAtlas");
    }
}
