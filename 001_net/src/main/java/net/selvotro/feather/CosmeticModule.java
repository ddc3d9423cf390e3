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
						option = @Order(order = 3)
				)
		)
)
public class CosmeticModule extends ModBase<CosmeticModule.CosmeticSettings> {

	@Override
	public void initialize() {
		// Applies the gravity scaling at startup the same way a config reset does.
		onConfigReset();
	}

	@Override
	public void onConfigReset() {
		// With the declared range of 1 to 2, the factor lies between 0.5 and 1. For example,
		// gravity 2 halves all three cloth multipliers, and the default of 1 leaves them
		// unchanged.
		float gravity = 1.0F / (float) getConfig().gravity;

		// These are static fields shared by every cloth piece. They are always recomputed from the
		// defaults, so repeated resets do not compound.
		ClothPiece.verticalFollow = ClothPiece.DEFAULT_VERTICAL_FOLLOW * gravity;
		ClothPiece.forwardDrag = ClothPiece.DEFAULT_FORWARD_DRAG * gravity;
		ClothPiece.horizontalFollow = ClothPiece.DEFAULT_HORIZONTAL_FOLLOW * gravity;
	}

	// Settings for the cosmetic module. The menu order of titles and options comes from each
	// SettingOrder value, not from field order.
	public static final class CosmeticSettings extends ModuleConfig {

		@Order(order = 0)
		public ModDescriptor generalSettingsTitle = new ModDescriptor("wish.titles.generalsettings");

		@SettingInfo(
				id = "disableBackendNotification",
				translationKey = "wish.modules.cosmetic.disableBackendNotification",
				defaultValue = "false",
				option = @Order(order = 1)
		)
		public boolean disableBackendNotification;

		@Order(order = 10)
		public ModDescriptor cloakSettingsTitle = new ModDescriptor("wish.titles.cloaksettings");

		@SettingInfo(
				id = "realisticCloak",
				translationKey = "wish.modules.cosmetic.realisticCloaks",
				defaultValue = "true",
				option = @Order(order = 11)
		)
		public boolean realisticCloak;

		@SettingInfo(
				id = "elytraCloak",
				translationKey = "wish.modules.cosmetic.elytraCloak",
				defaultValue = "true",
				option = @Order(order = 12)
		)
		public boolean elytraCloak;

		/**
		 * Read by onConfigReset as a divisor. The declared minimum of 1 keeps the factor finite
		 * and no larger than 1.
		 */
		@SettingInfo(
				id = "gravity",
				translationKey = "wish.modules.cosmetic.gravity",
				defaultValue = "1",
				option = @Order(order = 13)
		)
		@Range(min = 1.0, max = 2.0, step = 0.001)
		public double gravity;

		@Order(order = 10)
		public ModDescriptor cosmeticSettingsTitle = new ModDescriptor("wish.titles.cosmeticsettings");

		@SettingInfo(
				id = "onlySelf",
				translationKey = "wish.modules.cosmetic.onlySelf",
				defaultValue = "false",
				option = @Order(order = 11)
		)
		public boolean onlySelf;

		@SettingInfo(
				id = "showWings",
				translationKey = "wish.modules.cosmetic.showWings",
				defaultValue = "true",
				option = @Order(order = 12)
		)
		public boolean showWings;

		@SettingInfo(
				id = "showBack",
				translationKey = "wish.modules.cosmetic.showBack",
				defaultValue = "true",
				option = @Order(order = 13)
		)
		public boolean showBack;

		@SettingInfo(
				id = "showHats",
				translationKey = "wish.modules.cosmetic.showHats",
				defaultValue = "true",
				option = @Order(order = 14)
		)
		public boolean showHats;

		@SettingInfo(
				id = "showFace",
				translationKey = "wish.modules.cosmetic.showFace",
				defaultValue = "true",
				option = @Order(order = 15)
		)
		public boolean showFace;

		@SettingInfo(
				id = "showArm",
				translationKey = "wish.modules.cosmetic.showArm",
				defaultValue = "true",
				option = @Order(order = 16)
		)
		public boolean showArm;

		@SettingInfo(
				id = "showPets",
				translationKey = "wish.modules.cosmetic.showPets",
				defaultValue = "true",
				option = @Order(order = 17)
		)
		public boolean showPets;

		@SettingInfo(
				id = "showBoots",
				translationKey = "wish.modules.cosmetic.showBoots",
				defaultValue = "true",
				option = @Order(order = 18)
		)
		public boolean showBoots;

		@SettingInfo(
				id = "showAuras",
				translationKey = "wish.modules.cosmetic.showAuras",
				defaultValue = "true",
				option = @Order(order = 19)
		)
		public boolean showAuras;

		@SettingInfo(
				id = "showShields",
				translationKey = "wish.modules.cosmetic.showShields",
				defaultValue = "true",
				option = @Order(order = 20)
		)
		public boolean showShields;

		@SettingInfo(
				id = "showArmorTrim",
				translationKey = "wish.modules.cosmetic.showArmorTrim",
				defaultValue = "true",
				option = @Order(order = 21)
		)
		public boolean showArmorTrim;

		@SettingInfo(
				id = "firstPerson",
				translationKey = "wish.modules.cosmetic.firstPerson",
				defaultValue = "true",
				option = @Order(order = 22)
		)
		public boolean firstPerson;

		@Override
		public boolean isEnabled() {
			// Always enabled; the module cannot be switched off through its config.
			return true;
		}

		@Override
		public boolean isSupported3() {
			return false;
		}

	}

}
