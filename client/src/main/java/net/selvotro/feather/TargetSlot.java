package net.selvotro.feather;

/**
 * Texture binder that stores the bound texture in a fixed slot of a resource consumer.
 */
public abstract class TargetSlot implements ScreenListener {

    private final LightLevelListener targets;
    private final int slot;

    /**
     * The slot is fixed at construction; apply is left to subclasses.
     */
    public TargetSlot(LightLevelListener targets, int slot) {
        this.targets = targets;
        this.slot = slot;
    }

    @Override
    public void onScreenChanged(TextureHandle texture) {
        // Always writes the same slot, so a later call replaces the earlier texture.
        targets.onLightLevelTexture(slot, texture);
    }

    protected int getSlot() {
        return slot;
    }
}
