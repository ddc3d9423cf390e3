package net.selvotro.feather;

/**
 * Texture binder that stores the bound texture in a fixed slot of a resource consumer.
 */
public abstract class TargetSlot implements TextureBinder3 {

    private final ResourceConsumer targets;
    private final int slot;

    /**
     * The slot is fixed at construction; apply is left to subclasses.
     */
    public TargetSlot(ResourceConsumer targets, int slot) {
        this.targets = targets;
        this.slot = slot;
    }

    @Override
    public void setTexture(TextureHandle texture) {
        // Always writes the same slot, so a later call replaces the earlier texture.
        targets.set(slot, texture);
    }

    protected int getSlot() {
        return slot;
    }
}
