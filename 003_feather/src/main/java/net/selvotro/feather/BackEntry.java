/*
 * A pack-list entry for going up a level: it keeps PackEntry's drawing and click handling, but
 * shows its own back icon and puts "Back to " in front of the folder name.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_2960;

public class BackEntry extends PackEntry {
	private static final class_2960 BACK_ICON_TEXTURE = Identifiers.feather("textures/gui/packorganizer/back.png");
	private static final int ICON_WIDTH = 25;
	private static final int ICON_HEIGHT = 19;

	public BackEntry(PackListWidget list, PackListContainer selectionList, Path folder, int folderCount, int packCount) {
		super(list, selectionList, folder, folderCount, packCount);
	}

	@Override
	protected String getName() {
		// For a folder whose file name is "Textures", this gives "Back to Textures". Clicking
		// still populates that same folder through PackEntry.
		return "Back to " + super.getName();
	}

	@Override
	protected class_2960 getIconTexture() {
		return BACK_ICON_TEXTURE;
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
