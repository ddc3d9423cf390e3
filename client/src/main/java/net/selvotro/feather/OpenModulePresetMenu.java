/*
 * A message that opens the module preset menu, carrying showLanding and optional types and goHome
 * values for JSON. equals and hashCode cover all three fields, so two messages with the same
 * values count as equal.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OpenModulePresetMenu implements ActionProvider {
	@SerializedName("showLanding")
	private final boolean showLanding;

	@SerializedName("types")
	@Nullable
	private final List<CosmeticSlot> types;

	@SerializedName("goHome")
	@Nullable
	private final Boolean goHome;

	@Override
	@NotNull
	public MessageType getAction() {
		return MessageType.OPEN_MODULE_PRESET_MENU;
	}

	public OpenModulePresetMenu(boolean showLanding, @Nullable List<CosmeticSlot> types, @Nullable Boolean goHome) {
		this.showLanding = showLanding;
		this.types = types;
		this.goHome = goHome;
	}

	public boolean isShowLanding() {
		return this.showLanding;
	}

	@Nullable
	public List<CosmeticSlot> getTypes() {
		return this.types;
	}

	@Nullable
	public Boolean getGoHome() {
		return this.goHome;
	}

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof OpenModulePresetMenu)) {
			return false;
		} else {
			final OpenModulePresetMenu other = (OpenModulePresetMenu) o;
			// showLanding is compared first, and a mismatch ends the check early.
			if (this.isShowLanding() != other.isShowLanding()) {
				return false;
			} else {
				Object this$goHome = this.getGoHome();
				Object other$goHome = other.getGoHome();
				// Null-safe: two nulls are equal, and one null against a value is unequal.
				if (this$goHome == null) {
					if (other$goHome != null) {
						return false;
					}
				} else if (!this$goHome.equals(other$goHome)) {
					return false;
				}

				// types is compared last, using the list's own equals, which compares elements in
				// order.
				Object this$types = this.getTypes();
				Object other$types = other.getTypes();
				if (this$types == null) {
					return other$types == null;
				} else {
					return this$types.equals(other$types);
				}
			}
		}
	}

	@Override
	public int hashCode() {
		int PRIME = 59;
		int result = 1;
		// Mixes each field with 59; true gives 79, false gives 97, and null gives 43. For
		// showLanding true with both others null: 1*59+79 = 138, then 138*59+43 = 8185, then
		// 8185*59+43 = 482958.
		result = result * 59 + (this.isShowLanding() ? 79 : 97);
		Object $goHome = this.getGoHome();
		result = result * 59 + ($goHome == null ? 43 : $goHome.hashCode());
		Object $types = this.getTypes();
		result = result * 59 + ($types == null ? 43 : $types.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "OpenModulePresetMenu(showLanding=" + this.isShowLanding() + ", types=" + this.getTypes() + ", goHome=" + this.getGoHome() + ")";
	}
}
