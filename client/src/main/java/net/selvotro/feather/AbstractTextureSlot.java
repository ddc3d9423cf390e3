/*
 * Passes each screen texture change, tagged with the index fixed at construction, first to the
 * light-level listener and then to render graph statistics. Subclasses read that index through
 * getIndex.
 */
package net.selvotro.feather;

public abstract class AbstractTextureSlot implements ScreenListener {
    private final LightLevelListener resources;
    private final int index;

    public AbstractTextureSlot(LightLevelListener resources, int index) {
        this.resources = resources;
        this.index = index;
    }

    /**
     * The same index selects both the resource binding and the stats entry.
     */
    @Override
    public void onScreenChanged(TextureHandle texture) {
        this.resources.onLightLevelTexture(this.index, texture);
        RenderGraphStats.addSampledTexture(this.index, texture);
    }

    protected int getIndex() {
        return this.index;
    }
}
