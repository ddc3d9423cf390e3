/*
 * Value holders with final fields for cosmetics data. CosmeticEntry pairs a Cosmetic with an owned
 * flag and optional settings forms. Wardrobe groups entries with a map from cosmetic type to a
 * string and a set of owned emote strings. CosmeticSettingsValues pairs a slug with JSON setting
 * values. None of them copies the collections passed in; each defines field-by-field equals,
 * hashCode and toString, where a null field matches only null.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Private constructor, because the class only serves as a namespace for the nested types.
 */
public final class CosmeticsModels {
	private CosmeticsModels() {
	}

	public static final class CosmeticEntry {
		private final Cosmetic cosmetic;
		private final boolean owned;
		@Nullable
		private final List<ConfigOption3> settingsForms;

		/**
		 * These accessors read straight from the wrapped cosmetic: getCategory reads its getIcon()
		 * and isEnabled reads its isNewItem().
		 */
		public String getSlug() {
			return cosmetic.getSlug();
		}

		public String getName() {
			return cosmetic.getName();
		}

		public Cosmetic.CosmeticType getCategory() {
			return cosmetic.getIcon();
		}

		public boolean isEnabled() {
			return cosmetic.isNewItem();
		}

		/**
		 * A null purchase list becomes an empty list; otherwise callers get a read-only view and
		 * cannot change the cosmetic's own list through it.
		 */
		public List<Cosmetic.CosmeticPurchaseOption> getPurchases() {
			List<Cosmetic.CosmeticPurchaseOption> purchase = cosmetic.getPurchaseOptions();
			return purchase == null ? Collections.emptyList() : Collections.unmodifiableList(purchase);
		}

		public CosmeticEntry(Cosmetic cosmetic, boolean owned, @Nullable List<ConfigOption3> settingsForms) {
			this.cosmetic = cosmetic;
			this.owned = owned;
			this.settingsForms = settingsForms;
		}

		public Cosmetic getCosmetic() {
			return this.cosmetic;
		}

		public boolean isOwned() {
			return this.owned;
		}

		@Nullable
		public List<ConfigOption3> getSettingsForms() {
			return this.settingsForms;
		}

		/**
		 * Compares owned first, then cosmetic and settingsForms with null-safe equals; slug and
		 * name are not compared on their own because they come from cosmetic.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (!(o instanceof CosmeticEntry)) {
				return false;
			} else {
				CosmeticEntry other = (CosmeticEntry) o;
				if (this.isOwned() != other.isOwned()) {
					return false;
				} else {
					Object this$cosmetic = this.getCosmetic();
					Object other$cosmetic = other.getCosmetic();
					if (this$cosmetic == null) {
						if (other$cosmetic != null) {
							return false;
						}
					} else if (!this$cosmetic.equals(other$cosmetic)) {
						return false;
					}

					Object this$settingsForms = this.getSettingsForms();
					Object other$settingsForms = other.getSettingsForms();
					if (this$settingsForms == null) {
						if (other$settingsForms != null) {
							return false;
						}
					} else if (!this$settingsForms.equals(other$settingsForms)) {
						return false;
					}

					return true;
				}
			}
		}

		/**
		 * Folds owned, cosmetic and settingsForms with multiplier 59, mapping true/false to 79/97
		 * and null to 43. Example: owned with both fields null gives 1*59+79=138, then
		 * 138*59+43=8185, then 8185*59+43=482958.
		 */
		@Override
		public int hashCode() {
			int PRIME = 59;
			int result = 1;
			result = result * 59 + (this.isOwned() ? 79 : 97);
			Object $cosmetic = this.getCosmetic();
			result = result * 59 + ($cosmetic == null ? 43 : $cosmetic.hashCode());
			Object $settingsForms = this.getSettingsForms();
			result = result * 59 + ($settingsForms == null ? 43 : $settingsForms.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "CosmeticsModels.CosmeticEntry(cosmetic=" + this.getCosmetic() + ", owned=" + this.isOwned() + ", settingsForms=" + this.getSettingsForms() + ")";
		}
	}

	public static final class Wardrobe {

		/**
		 * Shared empty wardrobe backed by the immutable empty collections, so trying to add to its
		 * collections throws UnsupportedOperationException.
		 */
		public static final Wardrobe EMPTY = new Wardrobe(Collections.emptyList(), Collections.emptyMap(), Collections.emptySet());

		private final List<CosmeticEntry> items;
		private final Map<Cosmetic.CosmeticType, String> equipped;
		private final Set<String> ownedEmotes;

		/**
		 * The collections are stored as passed, so later changes by the caller show through the
		 * getters, equals and hashCode.
		 */
		public Wardrobe(List<CosmeticEntry> items, Map<Cosmetic.CosmeticType, String> equipped, Set<String> ownedEmotes) {
			this.items = items;
			this.equipped = equipped;
			this.ownedEmotes = ownedEmotes;
		}

		public List<CosmeticEntry> getItems() {
			return this.items;
		}

		public Map<Cosmetic.CosmeticType, String> getEquipped() {
			return this.equipped;
		}

		public Set<String> getOwnedEmotes() {
			return this.ownedEmotes;
		}

		/**
		 * Compares items, equipped and ownedEmotes in that order with null-safe equals and stops
		 * at the first mismatch.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (!(o instanceof Wardrobe)) {
				return false;
			} else {
				Wardrobe other = (Wardrobe) o;
				Object this$items = this.getItems();
				Object other$items = other.getItems();
				if (this$items == null) {
					if (other$items != null) {
						return false;
					}
				} else if (!this$items.equals(other$items)) {
					return false;
				}

				Object this$equipped = this.getEquipped();
				Object other$equipped = other.getEquipped();
				if (this$equipped == null) {
					if (other$equipped != null) {
						return false;
					}
				} else if (!this$equipped.equals(other$equipped)) {
					return false;
				}

				Object this$ownedEmotes = this.getOwnedEmotes();
				Object other$ownedEmotes = other.getOwnedEmotes();
				if (this$ownedEmotes == null) {
					if (other$ownedEmotes != null) {
						return false;
					}
				} else if (!this$ownedEmotes.equals(other$ownedEmotes)) {
					return false;
				}

				return true;
			}
		}

		@Override
		public int hashCode() {
			int PRIME = 59;
			int result = 1;
			Object $items = this.getItems();
			result = result * 59 + ($items == null ? 43 : $items.hashCode());
			Object $equipped = this.getEquipped();
			result = result * 59 + ($equipped == null ? 43 : $equipped.hashCode());
			Object $ownedEmotes = this.getOwnedEmotes();
			result = result * 59 + ($ownedEmotes == null ? 43 : $ownedEmotes.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "CosmeticsModels.Wardrobe(items=" + this.getItems() + ", equipped=" + this.getEquipped() + ", ownedEmotes=" + this.getOwnedEmotes() + ")";
		}
	}

	public static final class CosmeticSettingsValues {
		private final String slug;
		private final Map<String, JsonElement> values;

		public CosmeticSettingsValues(String slug, Map<String, JsonElement> values) {
			this.slug = slug;
			this.values = values;
		}

		public String getSlug() {
			return this.slug;
		}

		public Map<String, JsonElement> getValues() {
			return this.values;
		}

		/**
		 * Equal when slug and values are each either equal or both null.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			} else if (!(o instanceof CosmeticSettingsValues)) {
				return false;
			} else {
				CosmeticSettingsValues other = (CosmeticSettingsValues) o;
				Object this$slug = this.getSlug();
				Object other$slug = other.getSlug();
				if (this$slug == null) {
					if (other$slug != null) {
						return false;
					}
				} else if (!this$slug.equals(other$slug)) {
					return false;
				}

				Object this$values = this.getValues();
				Object other$values = other.getValues();
				if (this$values == null) {
					if (other$values != null) {
						return false;
					}
				} else if (!this$values.equals(other$values)) {
					return false;
				}

				return true;
			}
		}

		@Override
		public int hashCode() {
			int PRIME = 59;
			int result = 1;
			Object $slug = this.getSlug();
			result = result * 59 + ($slug == null ? 43 : $slug.hashCode());
			Object $values = this.getValues();
			result = result * 59 + ($values == null ? 43 : $values.hashCode());
			return result;
		}

		@Override
		public String toString() {
			return "CosmeticsModels.CosmeticSettingsValues(slug=" + this.getSlug() + ", values=" + this.getValues() + ")";
		}
	}
}
