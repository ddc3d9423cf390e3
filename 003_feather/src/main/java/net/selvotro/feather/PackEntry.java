/*
 * Base row for the pack organizer list. It draws a 32px icon square, a name and folder and pack
 * counts, and on a click inside the list width it asks the owning PackListContainer to populate
 * with its folder. Subclasses supply the icon texture and size, and may change the name and the
 * pack-folder flag.
 */
package net.selvotro.feather;

import java.nio.file.Path;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4280;

public abstract class PackEntry extends class_4280.class_4281<PackEntry> {

	/**
	 * The owning list widget. A click is accepted only inside the width it reports.
	 */
	protected final PackListWidget list;
	/**
	 * Receives populate calls when this row is clicked.
	 */
	protected final PackListContainer selectionOwner;
	protected final Path folder;
	protected final int folderCount;
	/**
	 * Shown as "N packs". ResourcePackEntry passes its collection size here.
	 */
	protected final int packCount;

	public PackEntry(PackListWidget list, PackListContainer selectionList, Path folder, int folderCount, int packCount) {
		this.list = list;
		this.selectionOwner = selectionList;
		this.folder = folder;
		this.folderCount = folderCount;
		this.packCount = packCount;
	}

	@Override
	public final class_2561 method_37006() {
		return TextUtil.translatable("narrator.select", this.getName());
	}

	/**
	 * The icon and hover outline are drawn between pushState and popState. The text is drawn after
	 * the state is restored, and popPose closes the beginDraw opened at the start.
	 */
	@Override
	public void method_25343(class_332 graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
		int x = this.method_46426();
		int y = this.method_46427();
		int width = this.method_25368();
		int height = this.method_25364();

		RenderMatrices.beginDraw(graphics);

		// Main Background
		GuiDraw.drawWhiteRectCorners(x, y, x + 32, y + 32, ColorUtil.argb(255, 255, 255, 75));

		GlStateUtil.pushState();
		GlStateUtil.setupState();

		this.drawIcon(x, y, this.getIconTexture(), this.getIconWidth(), this.getIconHeight());

		SelectionHighlight.renderHoverOutline(x, y, width, height, mouseX, hovered);

		GlStateUtil.popState();

		// Text starts 2px to the right of the 32px icon square. Its three lines sit at y+1, y+12
		// and y+23, 11px apart.
		TextRenderHelper.drawText(this.getName(), x + 32 + 2, y + 1, 0xFFFFFF, true);

		TextRenderHelper.drawText(this.folderCount + " folders", x + 32 + 2, y + 12, 0x7D7D7D, true);
		TextRenderHelper.drawText(this.packCount + " packs", x + 32 + 2, y + 23, 0x7D7D7D, true);

		RenderMatrices.popPose();
	}

	// Helpers

	protected void drawIcon(int x, int y, class_2960 texture, int iconWidth, int iconHeight) {
		// Centres the icon in the 32px square. A 25x19 icon gets offsets of (32-25)/2 = 3.5 and
		// (32-19)/2 = 6.5.
		GuiDraw.drawTextureSized(texture, x + (32F - iconWidth) / 2, y + (32F - iconHeight) / 2, iconWidth, iconHeight, iconWidth, iconHeight, 0xFFFFFFFF);
	}

	/**
	 * The folder's last path element is the label, the narration text and what BackEntry builds
	 * on.
	 */
	protected String getName() {
		return this.folder.getFileName().toString();
	}

	// Abstract Methods

	protected abstract class_2960 getIconTexture();

	protected abstract int getIconWidth();

	protected abstract int getIconHeight();

	/**
	 * Final, so every row reacts the same way: when the event's comp_4798 minus the list's
	 * method_25342 is at most the list width, it populates and consumes the click; otherwise it
	 * returns false.
	 */
	@Override
	public final boolean method_25402(class_11909 mouseButtonEvent, boolean doubleClick) {
		if (mouseButtonEvent.comp_4798() - this.list.method_25342() <= this.list.method_25322()) {
			this.selectionOwner.populate(this.folder, this.isPackFolder());

			return true;
		}
		return false;
	}

	/**
	 * True only when the folder equals the resource pack root path exactly.
	 */
	protected boolean isPackFolder() {
		return PackFolderScanner.isResourcePackFolder(this.folder);
	}

}
