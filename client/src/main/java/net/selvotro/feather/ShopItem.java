/*
 * Holds one shop entry with its name, slug, icon and category, whether it is unlocked and new, and
 * two optional lists, and its getters return the stored values as they are.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gson model. The JSON keys "purchase", "new" and "form" differ from the field names, so renaming
 * a field is harmless but changing a SerializedName value changes the expected JSON.
 */
public class ShopItem {
	@SerializedName(value = "name")
	@NotNull
	private final String name;
	@SerializedName(value = "slug")
	@NotNull
	private final String slug;
	@SerializedName(value = "icon")
	@NotNull
	private final String icon;
	@SerializedName(value = "category")
	@NotNull
	private final CosmeticItem.CosmeticType category;
	@SerializedName(value = "unlocked")
	private final boolean unlocked;
	/**
	 * May be null rather than empty, so code that reads getPurchaseOptions must check for null
	 * before iterating.
	 */
	@SerializedName(value = "purchase")
	@Nullable
	private final List<CosmeticItem.PurchaseOption> purchaseOptions;
	@SerializedName(value = "new")
	private final boolean isNew;
	/**
	 * Also nullable, and getForms passes the null straight through.
	 */
	@SerializedName(value = "form")
	@Nullable
	private final List<ConfigOption3> forms;

	/**
	 * Both lists are kept as given, not copied, so later changes the caller makes to them show
	 * through the getters.
	 */
	public ShopItem(@NotNull String name, @NotNull String slug, @NotNull String icon, @NotNull CosmeticItem.CosmeticType category, boolean unlocked, @Nullable List<CosmeticItem.PurchaseOption> purchaseOptions, boolean isNew, @Nullable List<ConfigOption3> forms) {
		this.name = name;
		this.slug = slug;
		this.icon = icon;
		this.category = category;
		this.unlocked = unlocked;
		this.purchaseOptions = purchaseOptions;
		this.isNew = isNew;
		this.forms = forms;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@NotNull
	public String getSlug() {
		return slug;
	}

	@NotNull
	public String getIcon() {
		return icon;
	}

	@NotNull
	public CosmeticItem.CosmeticType getCategory() {
		return category;
	}

	@Nullable
	public List<ConfigOption3> getForms() {
		return forms;
	}

	/**
	 * Reports the stored flag only; nothing here derives it from the purchase options.
	 */
	public boolean isUnlocked() {
		return unlocked;
	}

	@Nullable
	public List<CosmeticItem.PurchaseOption> getPurchaseOptions() {
		return purchaseOptions;
	}
}
