/*
 * Searchable list of the light level overlay's items. Typed text narrows the suggestions by
 * case-insensitive name match, keys move a highlighted row and toggle its selection on the
 * overlay, and rendering queues up to MAX_VISIBLE rows around the translated origin. The fields
 * suggestions, offset and selected are shared state: updateFilter resets both indices,
 * moveSelection moves them, and the render pass reads them to pick the visible window and the
 * colours.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.selvotro.feather.mixin.client.AbstractWidgetAccessor;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;

public class LightLevelSearchOverlay extends FlaggedScreen {

	private static final int OVERLAY_COLOR = 0xD0000000;
	protected final LightLevelOverlay overlay;
	protected final class_342 searchBox;
	protected final List<LightLevelOverlay.ItemEntry> suggestions = new ArrayList<>();
	protected int offset = 0, selected = 0;
	/**
	 * Starts true, so the first key or character that would reach the search box is dropped;
	 * whichever handler sees it first clears the flag.
	 */
	protected boolean skipNextInput = true;

	public LightLevelSearchOverlay(LightLevelOverlay lightLevelOverlay) {
		super(TextUtils.emptyComponent());
		this.searchBox = new class_342(class_310.method_1551().field_1772, 0, 0, 0, 0, TextUtils.emptyComponent());
		this.overlay = lightLevelOverlay;

		// Existing selections are listed first; otherwise updateFilter("") lists every item, since
		// every name contains the empty string.
		Set<LightLevelOverlay.ItemEntry> defaults = lightLevelOverlay.getSelectedItems();
		if (!defaults.isEmpty()) {
			this.suggestions.addAll(defaults);
		} else {
			this.updateFilter("");
		}
	}

	/**
	 * Rebuilds the list in getItems order and resets both indices to 0, so selected never points
	 * past the new list.
	 */
	public void updateFilter(String input) {
		this.offset = 0;
		this.selected = 0;
		String filter = input.toLowerCase();
		this.suggestions.clear();
		this.suggestions.addAll(this.overlay
				.getItems()
				.stream()
				.filter(item -> item.name.toLowerCase().contains(filter))
				.collect(Collectors.toList()));
	}

	@Override
	public void method_25393() {
		// No-op
	}

	@Override
	protected void method_25426() {
		this.searchBox.method_1852("");
		this.searchBox.method_1862(true);
		this.searchBox.method_1888(true);
		this.searchBox.method_25365(true);
		this.searchBox.method_1880(52);
		// updateFilter is also handed to the search box through method_1863, besides being called
		// after key and character input.
		this.searchBox.method_1863(this::updateFilter);
	}

	private void moveSelection(int amount) {
		int size = this.suggestions.size();
		if (size == 0) {
			return;
		}
		// Wraps around: with size 4, moving up from row 0 selects row 3, and moving down from row
		// 3 gives (3 + 1) % 4 = 0.
		if (amount <= 0 && this.selected <= 0) {
			this.selected = size - 1;
		} else {
			this.selected = (this.selected + amount) % size;
		}
		// Keeps one row above the highlight in view: selected 3 gives offset 2.
		this.offset = Math.max(this.selected - 1, 0);
	}

	@Override
	public boolean method_25404(class_11908 keyEvent) {
		int key = keyEvent.comp_4795();
		int scanCode = keyEvent.comp_4796();
		int modifiers = keyEvent.comp_4797();

		// Key code 257 toggles the highlighted suggestion and is consumed even when the list is
		// empty.
		if (key == 257) {
			if (!this.suggestions.isEmpty()) {
				this.overlay.toggleSelection(this.suggestions.get(this.selected));
			}
			return true;
		}
		// Codes 265 and 264 move the highlight before the parent screen or the search box can see
		// them.
		if (key == 265) {
			this.moveSelection(-1);
			return true;
		}
		if (key == 264) {
			this.moveSelection(1);
			return true;
		}
		// Keys the parent handles never reach the search box.
		boolean original = super.method_25404(keyEvent);
		if (original) {
			return true;
		}
		if (this.skipNextInput) {
			this.skipNextInput = false;
			return false;
		}

		boolean searchUpdated = this.searchBox.method_25404(keyEvent);
		if (searchUpdated) {
			this.updateFilter(this.searchBox.method_1882());
		}
		return searchUpdated;
	}

	@Override
	public boolean charTyped(char codepoint, int modifiers) {
		if (this.skipNextInput) {
			this.skipNextInput = false;
			return false;
		}
		boolean searchUpdated = this.searchBox.method_25400(new class_11905(codepoint, modifiers));
		if (searchUpdated) {
			this.updateFilter(this.searchBox.method_1882());
		}
		return searchUpdated;
	}

	@Override
	public void method_25394(class_332 pose, int mouseX, int mouseY, float gameTimeDeltaTicks) {
		ZLayerMatrixStack matrixStack = GraphicsMatrixStack.of(pose);

		matrixStack.pushMatrix();
		matrixStack.translate(this.field_22789 / 2.0F, this.field_22790 / 2.0F);

		int minWidth = 0;
		// Width comes from all items rather than the filtered ones, so the box keeps its size as
		// the filter changes; with no items or only empty names, the typed text's width is used.
		for (LightLevelOverlay.ItemEntry entry : this.overlay.getItems()) {
			minWidth = Math.max(Fonts.stringWidth(entry.name), minWidth);
		}
		if (minWidth == 0) {
			minWidth = Fonts.stringWidth(this.searchBox.method_1882());
		}

		int rectWidth = minWidth + 24;
		int rectHeight = 18;
		int rectX = -rectWidth / 2;
		// With MAX_VISIBLE 5: rectY = 18 - 90 / 2 = -27. Rows then sit at -27, -9, 9, 27 and 45,
		// and the search box sits one row above, at -45.
		int rectY = rectHeight - rectHeight * MAX_VISIBLE / 2;
		this.searchBox.method_25358(rectWidth);
		((AbstractWidgetAccessor) this.searchBox).setHeight(rectHeight);
		this.searchBox.method_46421(rectX);
		((AbstractWidgetAccessor) this.searchBox).setY(rectY - rectHeight);
		this.searchBox.method_25394(pose, 0, 0, 0.0f);

		int max = Math.min(this.offset + MAX_VISIBLE, this.suggestions.size());
		int idx = 0;
		for (int i = this.offset; i < max; i++) {
			LightLevelOverlay.ItemEntry suggestion = this.suggestions.get(i);
			int color;
			if (this.overlay.isSelected(suggestion.item)) {
				color = i == this.selected ? 0xFFFF55FF : 0xFF9A5CC6;
			} else {
				color = i == this.selected ? 0xFFFFFF00 : 0xFFAAAAAA;
			}

			// Commands are queued for GUI_END rather than drawn now, so each one captures its own
			// transform before popMatrix runs.
			GuiceServices
					.getInstance(PhaseSceneQueue.class)
					.submitScene(
							RenderPhase.GUI_END,
							new BackgroundRenderCommand(
									RenderState.OPAQUE_BLEND,
									matrixStack.createTransform(),
									rectX,
									rectY + rectHeight * idx,
									0.0f,
									rectWidth,
									rectHeight,
									BoxStyle.BoxStyleBuilder.obtain().setBackground(new SolidColor(OVERLAY_COLOR)).build()));

			class_1799 iconStack = ItemUtil.createSingleStack(suggestion.item);
			float textX = rectX + 1;
			// Text shifts right by 18 only when the item yields an icon stack.
			if (iconStack != null) {
				Fonts.renderItem(matrixStack, iconStack, rectX + 1, rectY + 1 + rectHeight * idx);
				textX += 18.0f;
			}

			TextStyle2 textStyle = TextStyle2.Builder
					.obtain()
					.textBrush(new SolidColor(color))
					.shadow(false)
					.build();

			// Text sits 5 below the top of its row.
			GuiceServices
					.getInstance(PhaseSceneQueue.class)
					.submitScene(
							RenderPhase.GUI_END,
							new TextElement2(
									RenderStateKey.NORMAL,
									matrixStack.createTransform(),
									textX,
									rectY + 1 + 4 + rectHeight * idx,
									TextSequence.of(suggestion.name),
									textStyle));
			idx++;
		}
		matrixStack.popMatrix();
	}

	private static final int MAX_VISIBLE = 5;
}
