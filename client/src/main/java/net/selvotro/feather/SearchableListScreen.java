/*
 * Screen for picking a LightLevelOverlay's items by name. A search field filters the overlay's
 * items by case-insensitive substring, and up to five matches are drawn in a column centred on
 * screen. Up and Down move the highlight with wrap-around, and Enter toggles the highlighted
 * item's selection. Other typed keys go to the search field, which re-filters on change. When the
 * overlay already has selections, the list starts with those instead of all items.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.client.ClickableWidgetAccessor;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class SearchableListScreen extends FlaggedScreen {

	protected final class_342 searchField;

	protected final LightLevelOverlay dataSource;

	private static final int BACKGROUND_COLOR = 0xD0000000;
	/**
	 * Items currently listed. selectedIndex and scrollOffset index into it and are reset to 0 on
	 * every re-filter.
	 */
	protected final List<LightLevelOverlay.ItemEntry> filteredItems = new ArrayList<>();
	protected int scrollOffset = 0;
	protected int selectedIndex = 0;

	/**
	 * Swallows the first key or character after opening; whichever handler sees input first clears
	 * it.
	 */
	protected boolean ignoreNextInput = true;

	private static final int VISIBLE_ROWS = 5;

	public SearchableListScreen(LightLevelOverlay dataSource) {
		super(TextUtil.emptyText());
		this.searchField = new class_342(
			class_310.method_1551().field_1772,
			0,
			0,
			0,
			0,
			TextUtil.emptyText()
		);
		this.dataSource = dataSource;
		Set<LightLevelOverlay.ItemEntry> selections = dataSource.getSelectedItems();
		if (!selections.isEmpty()) {
			filteredItems.addAll(selections);
		} else {
			updateFilter("");
		}
	}

	/**
	 * An empty filter matches every item, since every name contains the empty string.
	 */
	public void updateFilter(String text) {
		scrollOffset = 0;
		selectedIndex = 0;
		final String lowerFilter = text.toLowerCase();
		filteredItems.clear();
		filteredItems.addAll(
			this.dataSource
				.getItems()
				.stream()
				.filter(i -> i.name.toLowerCase().contains(lowerFilter))
				.collect(Collectors.toList())
		);
	}

	@Override
	public void method_25393() {
	}

	@Override
	protected void method_25426() {
		this.searchField.method_1852("");
		this.searchField.method_1862(true);
		this.searchField.method_1888(true);
		this.searchField.method_25365(true);
		this.searchField.method_1880(52);
		// updateFilter is registered as the field's change callback, so edits re-filter the list.
		this.searchField.method_1863(this::updateFilter);
	}

	private void moveSelection(int delta) {
		int size = filteredItems.size();
		if (size == 0) {
			return;
		}
		// Moving up from index 0 wraps to the last item; otherwise the index moves by delta modulo
		// size. With 7 items, Down from 6 gives 0 and Up from 0 gives 6.
		if (delta > 0 || selectedIndex > 0) {
			selectedIndex = (selectedIndex + delta) % size;
		} else {
			selectedIndex = size - 1;
		}
		// The selected row sits second in the window, or first at index 0. Index 6 of 7 gives
		// offset 5, which shows only items 5 and 6.
		scrollOffset = Math.max(selectedIndex - 1, 0);
	}

	@Override
	public boolean method_25404(class_11908 keyInput) {
		final int keyCode = keyInput.comp_4795();
		final int modifiers = keyInput.comp_4796();
		final int scanCode = keyInput.comp_4797();

		if (keyCode == 257) { // Enter
			if (!filteredItems.isEmpty()) {
				// selectedIndex is within the list here, because every change to it is taken
				// modulo size or reset to 0.
				this.dataSource.toggleSelection(filteredItems.get(selectedIndex));
			}
			return true;
		} else if (keyCode == 265) { // Up
			this.moveSelection(-1);
			return true;
		} else if (keyCode == 264) { // Down
			this.moveSelection(1);
			return true;
		}

		// Keys not handled above go first to the screen's own handling and only then to the search
		// field.
		if (super.method_25404(keyInput)) return true;

		// This skips the character that opened the screen from being typed into the search box
		if (ignoreNextInput) {
			ignoreNextInput = false;
			return false;
		}

		boolean consumed = this.searchField.method_25404(keyInput);
		if (consumed) {
			updateFilter(this.searchField.method_1882());
		}
		return consumed;
	}

	public boolean charTyped(char c, int i) {
		// This skips the character that opened the screen from being typed into the search box
		if(ignoreNextInput) {
			ignoreNextInput = false;
			return false;
		}

		// Typed characters go to the field through method_25400, and the list is re-filtered when
		// the field accepts one.
		final boolean consumed = this.searchField.method_25400(new class_11905(c, i));
		if(consumed) {
			updateFilter(this.searchField.method_1882());
		}
		return consumed;
	}

	@Override
	public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
		// Allow texture drawing:
		RenderMatrices.beginDraw(guiGraphics);

		// The centring translate makes every coordinate below relative to the screen centre.
		RenderMatrices.pushStack();

		RenderMatrices.translate(
			field_22789 / 2,
			field_22790 / 2,
			0
		);

		// Column width follows the widest name across all items, not only the filtered ones, so it
		// does not change while typing. With no items, or only empty names, it falls back to the
		// search text width.
		int maxWidth = 0;

		for(LightLevelOverlay.ItemEntry item : this.dataSource.getItems()) {
			maxWidth = Math.max(TextRenderHelper.getTextWidth(item.name), maxWidth);
		}

		if(maxWidth == 0) {
			maxWidth = TextRenderHelper.getTextWidth(this.searchField.method_1882());
		}

		// Names start 19 pixels in (1 margin, 16 icon, 2 gap), so the extra 24 leaves 5 pixels to
		// the right of the widest name.
		final int elementWidth = maxWidth + 24;
		final int elementHeight = 18;

		final int left = -elementWidth / 2;
		// With 18-pixel rows and 5 rows, top = 18 - 90 / 2 = -27, and the search field sits one
		// row higher at -45.
		final int top = elementHeight - (elementHeight * VISIBLE_ROWS / 2);

		this.searchField.method_25358(elementWidth);
		((ClickableWidgetAccessor) this.searchField).setHeight(elementHeight);
		this.searchField.method_46421(left);
		((ClickableWidgetAccessor) this.searchField).setY(top - elementHeight);

		// Render search texfield:
		this.searchField.method_25394(guiGraphics, 0, 0, 0);

		// Render all elements:
		final int endIndex = Math.min(this.scrollOffset + VISIBLE_ROWS, this.filteredItems.size());
		for (int i = this.scrollOffset, row = 0; i < endIndex; i++, row++) {
			LightLevelOverlay.ItemEntry element = this.filteredItems.get(i);

			int color;
			// Colour encodes two things, whether the item is selected in the overlay and whether
			// its row has the keyboard highlight, giving four combinations.
			if (this.dataSource.isSelected(element.item)) {
				color = i == this.selectedIndex ? 0xFFFF55FF : 0xFF9A5CC6;
			} else {
				color = i == this.selectedIndex ? 0xFFFFFF00 : 0xFFAAAAAA;
			}

			GuiDraw.drawWhiteRectCorners(
				left,
				top + row * elementHeight,
				left + elementWidth,
				top + row * elementHeight + elementHeight,
				BACKGROUND_COLOR
			);
			// Render item:
			ItemRenderUtil.renderItem(new class_1799(element.item), left + 1, top + 1 + row * elementHeight);

			TextRenderHelper.drawText(
				element.name,
				left + 1 + 16 + 2,
				top + 1 + 4 + row * elementHeight,
				color
			);
		}

		RenderMatrices.popStack();

		// We messed with the GL state, reset it:
		RenderMatrices.popPose();
	}
}
