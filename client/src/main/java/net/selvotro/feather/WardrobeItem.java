/*
 * Pressable tile for one cosmetic entry: it instantiates its layout template into itself, looks up
 * the parts it updates, and on press passes itself to the onSelect callback. update swaps the
 * entry and toggles style classes for ownership, equipped and selected states. loadIcon fills the
 * thumbnail host from a URL or a stub.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import java.util.function.Consumer;

@ProfileClass
final class WardrobeItem extends PressableWidget {

    static final String PICKER_LAYOUT = "dawn:ui/wardrobe/wardrobe-item.xml";

    private final Box block;

    private final Box newLabel;

    private final ThumbnailImage iconHost;

    private CosmeticsModels.CosmeticEntry entry;

    WardrobeItem(final CosmeticsModels.CosmeticEntry entry, final Consumer<WardrobeItem> onSelect) {
        super("Wardrobe Item " + entry.getSlug());
        this.entry = entry;

        final UiRoot names = UiLoader.loadTemplate("wish:ui/wardrobe/wardrobe-item.xml").instantiate(this);

        this.block = names.getNode("block", Box.class);
        this.newLabel = names.getNode("newLabel", Box.class);
        setLockIcon(names.getNode("lockOpen", TextElement.class), '\uf3c1');
        setLockIcon(names.getNode("lockClosed", TextElement.class), '\uf023');

        this.iconHost = new ThumbnailImage();
        names.getNode("iconHost", Box.class).addChild(this.iconHost);

        this.setAction(() -> onSelect.accept(this));
        // Starts as neither equipped nor selected; the icon is not loaded until loadIcon is
        // called.
        this.update(entry, false, false);
    }

    CosmeticsModels.CosmeticEntry getEntry() {
        return this.entry;
    }

    void update(final CosmeticsModels.CosmeticEntry entry, final boolean equipped, final boolean selected) {
        this.entry = entry;
        toggleClass(this, "unlocked", entry.isOwned());
        toggleClass(this, "equipped", equipped);
        // The block is highlighted only for a selected item that is not equipped.
        toggleClass(this.block, "active", !equipped && selected);
        this.newLabel.setShown(entry.isEnabled());
    }

    void loadIcon() {
        final String url = ThumbnailUrls.thumbnailUrl(this.entry.getSlug(), this.entry.getCategory());
        // Entries without a thumbnail URL get a stub.
        if (url == null) {
            this.iconHost.showStub();
        } else {
            this.iconHost.showSource(url);
        }
    }

    static void setLockIcon(final TextElement text, final char glyph) {
        text.setContent(TextSequence.of(String.valueOf(glyph)));
    }

    /**
     * Adds the style name when present is true and removes it otherwise.
     */
    static void toggleClass(final Box panel, final String name, final boolean present) {
        if (present) {
            panel.getStyleSet().addName(name);
        } else {
            panel.getStyleSet().removeName(name);
        }
    }
}
