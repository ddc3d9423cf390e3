/*
 * A pack-list row that leads back to a parent folder: it keeps PackEntry's drawing and click
 * handling and swaps in its own icon, icon size and a "Back to" label.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_2960;

public class BackEntry extends PackEntry {

    private static final class_2960 BACK_ICON = Identifiers.wishId("textures/gui/packorganizer/back.png");

    /**
     * PackEntry centres the 25x19 icon in its 32x32 slot using float halves, so it lands at
     * (xx+3.5, yy+6.5).
     */
    private static final int ICON_WIDTH = 25;
    private static final int ICON_HEIGHT = 19;

    public BackEntry(final PackListWidget packList,
                     final PackSelectionHost owner,
                     final Path path,
                     final int folderCount,
                     final int packCount) {
        super(packList, owner, path, folderCount, packCount);
    }

    @Override
    protected String getName() {
        // Prefixes the file name from PackEntry.getName, so a path ending in "packs" shows "Back
        // to packs".
        return "Back to " + super.getName();
    }

    @Override
    protected class_2960 getIconTexture(){
        return BACK_ICON;
    }

    @Override
    protected int getIconWidth() {
        return ICON_WIDTH;
    }

    @Override
    protected int getIconHeight() {
        return ICON_HEIGHT;
    }
}
