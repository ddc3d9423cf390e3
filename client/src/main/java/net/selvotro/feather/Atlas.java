/*
 * Holds one animated atlas: its textures, sampler settings, grid layout and scale, with frame
 * choice delegated to a Selector. Callers query tiles and textures through it, then call close to
 * free every texture together.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class Atlas implements AutoCloseable {
    public final AtlasKey key;
    private final String name;
    private final FeatherTexture[] frames;
    private final SamplerDescriptor mode;
    private final Selector layout;
    private final AtlasGrid grid;
    private final float scale;

    public Atlas(AtlasKey key, String name, FeatherTexture[] frames, SamplerDescriptor mode, Selector selector, AtlasGrid grid, float scale) {
        this.key = key;
        this.name = name;
        this.frames = frames;
        this.mode = mode;
        this.layout = selector;
        this.grid = grid;
        this.scale = scale;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns whatever the selector's next() yields; the atlas keeps no frame state of its own.
     */
    public int getCurrentFrame() {
        return this.layout.next();
    }

    public int getTileCount() {
        return this.layout.getCount();
    }

    /**
     * No range check here; an index outside the texture array throws
     * ArrayIndexOutOfBoundsException.
     */
    public FeatherTexture getFrame(int index) {
        return this.frames[index];
    }

    public SamplerDescriptor getMode() {
        return this.mode;
    }

    public class_2960 getFrameTexture(int index) {
        return this.frames[index].getLocation();
    }

    public float getScale() {
        return this.scale;
    }

    public int getTileOffset(int animTick) {
        return this.layout.getWeight(animTick);
    }

    /**
     * Gives the grid's tilesPerTexture, which AtlasGrid.configure sets to columns times rows.
     */
    public int getColumnCount() {
        return this.grid.tilesPerTexture;
    }

    public AtlasGrid getGrid() {
        return this.grid;
    }

    public void close() {
        // Textures are closed in array order inside runWithErrorCheck, and any nonzero code it
        // returns is logged rather than thrown.
        int error = RenderMatrices.runWithErrorCheck(() -> {
            FeatherTexture[] textures = this.frames;
            int length = textures.length;

            for(int i = 0; i < length; ++i) {
                FeatherTexture tex = textures[i];
                tex.close();
            }

        }, "AnimationAtlas::close");
        if (error != 0) {
            FeatherLog.FeatherLogger.error("AnimationAtlas", "Error closing textures " + error);
        }

    }
}
