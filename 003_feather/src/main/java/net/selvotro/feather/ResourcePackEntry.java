/*
 * A folder row that also previews the icons of the packs it holds. After the base row is drawn, it
 * lays out up to two rows of small square pack icons from the bottom-right corner leftward. Each
 * icon is sent through its own pipeline with its texture bound as the sampler.
 */
package net.selvotro.feather;

import java.nio.file.Path;
import java.util.Collection;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_5369;

public class ResourcePackEntry extends PackEntry {
	private static final class_2960 FOLDER_ICON_TEXTURE = Identifiers.wishId("textures/gui/packorganizer/folder.png");
	private static final int ICON_WIDTH = 25;
	private static final int ICON_HEIGHT = 19;

	private static final int MAX_ICON_ROWS = 2;

	/**
	 * Reused by every icon. It is prepared and finished once per icon and cleared after each
	 * frame's icons.
	 */
	protected final CubeRenderer iconBuffer = new CubeRenderer();

	protected final Collection<class_5369.class_5371> packs;

	/**
	 * The sampler texture is set on this pipeline's state before each icon is drawn.
	 */
	private final Pipeline iconInstance = new Pipeline("resourcepack_icon", PipelinePresets.getPipelineTwo());

	public ResourcePackEntry(PackListWidget list, PackListContainer selectionList, Path directory, int folderCount, Collection<class_5369.class_5371> packs) {
		super(list, selectionList, directory, folderCount, packs.size());
		this.packs = packs;
	}

	@Override
	public void method_25343(class_332 graphics, int mouseX, int mouseY, boolean hovered, float tickDelta) {
		int x = this.method_46426();
		int y = this.method_46427();
		int width = this.method_25368();
		int height = this.method_25364();

		super.method_25343(graphics, mouseX, mouseY, hovered, tickDelta);

		// Icons are a quarter of the row height, with 1px gaps. They fill only the right half of
		// the row. With height 32 and width 200: cell = 8 and perRow = 100/9 = 11, so at most 22
		// icons are drawn.
		int cell = height / 4;
		int perRow = (width / 2) / (cell + 1);
		int index = 0;
		for (class_5369.class_5371 pack : this.packs) {
			int row = index / perRow;
			if (row + 1 > MAX_ICON_ROWS) {
				break;
			}
			// Column 0 lands at x + width - 18. Row 0 lands at y + height - 9 and row 1 at y +
			// height - 18, so the first icon sits in the bottom-right corner.
			this.drawPackIcon(x + width - (cell + 1) * (index % perRow + 1) - cell - 1, y + height - (cell + 1) * row - cell - 1, pack.method_30286(), cell, cell);
			index++;
		}

		this.iconBuffer.clear();
	}

	/**
	 * Draws the full 32x32 texture scaled to width x height at depth -7000. The sampler is set
	 * first, and the buffer is finished straight after the quad.
	 */
	protected void drawPackIcon(int x, int y, class_2960 texture, int width, int height) {
		this.iconInstance.getState().setSamplerLocation(texture);

		GuiDraw.GuiShapeDrawer
				.drawQuadRectScaled(
						this.iconBuffer.prepare(this.iconInstance),
						x, y, -7000, width, height,
						0, 0,
						32, 32, 32, 32,
						0xFFFFFFFF
				);

		this.iconBuffer.finish();
	}

	@Override
	protected class_2960 getIconTexture() {
		return FOLDER_ICON_TEXTURE;
	}

	@Override
	protected int getIconWidth() {
		return ICON_WIDTH;
	}

	@Override
	protected int getIconHeight() {
		return ICON_HEIGHT;
	}

	/**
	 * Always false, so clicking this row populates with packs=false even when the directory is the
	 * root folder.
	 */
	@Override
	protected boolean isPackFolder() {
		return false;
	}

}
