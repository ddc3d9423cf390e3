/*
 * Models the "back" row of the pack organizer list. It inherits all drawing and click handling
 * from PackEntry and changes only the label and the icon. The icon is a fixed 25x19 texture.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_2960;

public class BackEntry extends PackEntry {
    private static final class_2960 BACK_TEXTURE = IdentifierFactory.create("textures/gui/packorganizer/back.png");
    private static final int ICON_WIDTH = 25;
    private static final int ICON_HEIGHT = 19;

    public BackEntry(
            PackListWidget listWidget,
            SelectionListHost populator,
            Path path,
            int folderCount,
            int packCount
    ) {
        super(listWidget, populator, path, folderCount, packCount);
    }

    @Override
    protected String getName() {
        // The name is the last element of this entry's path with a prefix, so a path ending in
        // "sub" shows "Back to sub".
        return "Back to " + super.getName();
    }

    @Override
    protected class_2960 getIconTexture() {
        return BACK_TEXTURE;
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
