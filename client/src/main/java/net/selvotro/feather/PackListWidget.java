/*
 * A selection list of pack rows that can be narrowed by a search string. refreshEntries snapshots
 * the current children, and filterEntries rebuilds the children from that snapshot using the
 * supplier's text. The SelectionListEntry methods expose geometry and the parent container.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_364;
import net.minecraft.class_4280;
import net.minecraft.class_521;
import net.minecraft.class_5250;

import org.jetbrains.annotations.Nullable;

public class PackListWidget extends class_4280 implements SelectionListEntry {

	private final Supplier<String> searchSupplier;
	private final class_2561 title;

	/**
	 * Snapshot read by filterEntries. It is null until refreshEntries has run once.
	 */
	private List<? extends class_4280.class_4281> entries;
	private PackListContainer parent;

	public PackListWidget(class_310 client, PackListContainer parent, int left, int top, Supplier<String> searchSupplier, class_2561 title) {
		super(client, left, top, 33, 36);
		this.parent = parent;
		this.searchSupplier = searchSupplier;
		this.title = title;
		this.field_22744 = false;
		
		// Fails at construction rather than later, since renderTitle measures text with this
		// renderer.
		Objects.requireNonNull(client.field_1772);
	}

	/**
	 * Must run after the children are filled and before filterEntries, because the filter always
	 * starts from this copy.
	 */
	public void refreshEntries() {
		this.entries = List.copyOf(this.method_25396());
	}

	public void filterEntries() {
		this.method_25339();

		// An empty search restores every snapshot entry. Otherwise only class_521.class_4271
		// entries whose Titled title contains the search, ignoring case, are re-added. For
		// example, "pvp" keeps "My PvP Pack".
		String search = this.searchSupplier.get();
		if (search.isEmpty()) {
			this.method_25396().addAll(this.entries);
		} else {
			for (class_4281 entry : this.entries) {
				if (entry instanceof class_521.class_4271) {
					class_521.class_4271 titledEntry = (class_521.class_4271) entry;
					if (((Titled) titledEntry).getTitle().toLowerCase().contains(search.toLowerCase())) {
						this.method_25321(entry);
					}
				}
			}
		}
	}

	protected void renderTitle() {
		// Wraps the stored title in an empty literal with two formatting codes applied.
		class_5250 title = TextUtil.literal("").method_10852(this.title).method_27695(class_124.field_1073, class_124.field_1067);
		// Centres horizontally: left + width/2 - textWidth/2.
		TextRenderHelper.drawText(title, this.method_46426() + this.field_22758 / 2 - this.field_22740.field_1772.method_27525(title) / 2, Math.min(this.method_46427() + 3, this.method_46427()), 0xFFFFFF, false);
	}

	@Override
	public int method_25322() {
		return this.field_22758;
	}

	@Override
	protected int method_65507() {
		return this.method_55442() - 6;
	}

	/* SelectionListEntry Methods */
	@Override
	public int feather$getItemWidth() {
		return this.method_25322();
	}

	@Override
	public int feather$getWidth() {
		return this.field_22758;
	}

	@Override
	public int feather$getHeight() {
		return this.field_22759;
	}

	/**
	 * Matches the 32px icon square drawn by PackEntry.
	 */
	@Override
	public int feather$getItemHeight() {
		return 32;
	}

	@Override
	public int feather$getX() {
		return this.method_46426();
	}

	@Override
	public int feather$getY() {
		return this.method_46427();
	}

	@Override
	public PackListContainer feather$getParent() {
		return parent;
	}

	@Override
	public void feather$setParent(PackListContainer parent) {
		this.parent = parent;
	}
	
	@Nullable
	@Override
	public class_364 method_25399() {
		return super.method_25336();
	}

}
