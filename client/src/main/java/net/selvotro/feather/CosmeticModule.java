/*
 * Registers a singleton cosmetic-options module whose settings class lists cosmetic toggles and
 * one gravity value. On initialize and on every config reset it rescales the static follow and
 * drag factors of ClothPiece by the inverse of gravity. Because those factors are static, the
 * value applied there is shared by every user of ClothPiece until the next reset. The settings
 * fields carry their storage key, translation key, default as text and display order, with
 * ModDescriptor title entries placed between groups by their order values.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
@ThemeBinding(
		primaryType = ModuleType.COSMETIC_OPTIONS,
		secondaryType = @ModuleInfo2(
				translationKey = "wish.modulename.cosmetic",
				iconUrl = "https://assets.cdn.example/assets/game/hudselection/cosmetics.svg",
				description = "",
				sides = {},
				translation = @ModuleInfo2.Translation(
						key = "Cosmetic",
						option = @Order(value = 3)
				)
		)
)
public class CosmeticModule extends ModBase<CosmeticModule.CosmeticSettings> {

	// Applies the current gravity at startup; otherwise the ClothPiece factors would keep their
	// previous values until the first config reset.
	@Override
	public void initialize() {
		onConfigReset();
	}

	@Override
	public void onConfigReset() {
		// Example: gravity 1 gives a factor of 1 and leaves the defaults unchanged, while gravity
		// 2 gives 0.5 and halves all three factors. A stored gravity of 0 would give an infinite
		// factor, since float division does not throw.
		float gravity = 1.0F / (float) getConfig().gravity;

		// Each factor is computed from its DEFAULT constant rather than from its current value, so
		// repeated resets do not compound.
		ClothPiece.verticalFollow = ClothPiece.DEFAULT_VERTICAL_FOLLOW * gravity;
		ClothPiece.forwardDrag = ClothPiece.DEFAULT_FORWARD_DRAG * gravity;
		ClothPiece.horizontalFollow = ClothPiece.DEFAULT_HORIZONTAL_FOLLOW * gravity;
	}

	// Values read by the module through getConfig; only gravity is used by the module's shown
	// code.
	public static final class CosmeticSettings extends ModuleConfig {

		/**
		 * Order values place this title at position 0, before the first toggle at 1.
		 */
		@Order(value = 0)
		public ModDescriptor generalSettingsTitle = new ModDescriptor("wish.titles.generalsettings");

		@SettingInfo(
				key = "disableBackendNotification",
				translationKey = "wish.modules.cosmetic.disableBackendNotification",
				defaultValue = "false",
				order = @Order(value = 1)
		)
		public boolean disableBackendNotification;

		@Order(value = 2)
		public ModDescriptor cloakSettingsTitle = new ModDescriptor("wish.titles.cloaksettings");

		@SettingInfo(
				key = "realisticCloak",
				translationKey = "wish.modules.cosmetic.realisticCloaks",
				defaultValue = "true",
				order = @Order(value = 3)
		)
		public boolean realisticCloak;

		@SettingInfo(
				key = "elytraCloak",
				translationKey = "wish.modules.cosmetic.elytraCloak",
				defaultValue = "true",
				order = @Order(value = 4)
		)
		public boolean elytraCloak;

		/**
		 * The declared range is 1 to 2 in steps of 0.001, so the factor applied to ClothPiece lies
		 * between 0.5 and 1. The default of 1 keeps the ClothPiece defaults.
		 */
		@SettingInfo(
				key = "gravity",
				translationKey = "wish.modules.cosmetic.gravity",
				defaultValue = "1",
				order = @Order(value = 5)
		)
		@Range(min = 1.0, max = 2.0, step = 0.001)
		public double gravity;

		@SettingInfo(
				key = "hideCloak",
				translationKey = "wish.modules.cosmetic.hideCloak",
				defaultValue = "false",
				order = @Order(value = 6)
		)
		public boolean hideCloak;

		/**
		 * Starts the third group at order 10; orders 7 to 9 are unused.
		 */
		@Order(value = 10)
		public ModDescriptor cosmeticSettingsTitle = new ModDescriptor("wish.titles.cosmeticsettings");

		@SettingInfo(
				key = "onlySelf",
				translationKey = "wish.modules.cosmetic.onlySelf",
				defaultValue = "false",
				order = @Order(value = 11)
		)
		public boolean onlySelf;

		@SettingInfo(
				key = "showWings",
				translationKey = "wish.modules.cosmetic.showWings",
				defaultValue = "true",
				order = @Order(value = 12)
		)
		public boolean showWings;

		@SettingInfo(
				key = "showBack",
				translationKey = "wish.modules.cosmetic.showBack",
				defaultValue = "true",
				order = @Order(value = 13)
		)
		public boolean showBack;

		@SettingInfo(
				key = "showHats",
				translationKey = "wish.modules.cosmetic.showHats",
				defaultValue = "true",
				order = @Order(value = 14)
		)
		public boolean showHats;

		@SettingInfo(
				key = "showFace",
				translationKey = "wish.modules.cosmetic.showFace",
				defaultValue = "true",
				order = @Order(value = 15)
		)
		public boolean showFace;

		@SettingInfo(
				key = "showArm",
				translationKey = "wish.modules.cosmetic.showArm",
				defaultValue = "true",
				order = @Order(value = 16)
		)
		public boolean showArm;

		@SettingInfo(
				key = "showPets",
				translationKey = "wish.modules.cosmetic.showPets",
				defaultValue = "true",
				order = @Order(value = 17)
		)
		public boolean showPets;

		@SettingInfo(
				key = "showBoots",
				translationKey = "wish.modules.cosmetic.showBoots",
				defaultValue = "true",
				order = @Order(value = 18)
		)
		public boolean showBoots;

		@SettingInfo(
				key = "showAuras",
				translationKey = "wish.modules.cosmetic.showAuras",
				defaultValue = "true",
				order = @Order(value = 19)
		)
		public boolean showAuras;

		@SettingInfo(
				key = "showShields",
				translationKey = "wish.modules.cosmetic.showShields",
				defaultValue = "true",
				order = @Order(value = 20)
		)
		public boolean showShields;

		@SettingInfo(
				key = "showArmorTrim",
				translationKey = "wish.modules.cosmetic.showArmorTrim",
				defaultValue = "true",
				order = @Order(value = 21)
		)
		public boolean showArmorTrim;

		@SettingInfo(
				key = "firstPerson",
				translationKey = "wish.modules.cosmetic.firstPerson",
				defaultValue = "true",
				order = @Order(value = 22)
		)
		public boolean firstPerson;

		/**
		 * Reports enabled regardless of any field value.
		 */
		@Override
		public boolean isEnabled() {
			return true;
		}

		/**
		 * Always reports unsupported, whatever the settings hold.
		 */
		@Override
		public boolean isSupported() {
			return false;
		}

	}

}
