package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

/**
 * Moves HUD elements out of view once they have not changed for a configurable time.
 */
@Singleton
@ThemeBinding(
        primaryType = ModuleType.AUTOHIDE_HUD,
        secondaryType = @ModuleInfo2(
                translationKey = "feather.modulename.autohidehud",
                iconUrl = "https://assets.modcdn.example/game/mods/autohidehud.svg",
                description = "feather.moduledescription.autohidehud",
                sides = Module.Category.HUD
        )
)
public class AutoHideHudModule extends ModBase<AutoHideHudModule.AutoHideHudSettings>  {


	/**
	 * Every "last" value starts at -1 so the first END tick with a player always records a change
	 * and stamps each change time.
	 */
	float lastHealth = -1;
	float lastFood = -1;
	float lastMaxHealth = -1;
	float lastExp = -1;
	int lastSlot = -1;
	class_1799 lastHeldItem = null;
	/**
	 * Filled with nine entries in initialize so the tick loop's get(i) and set(i) stay in
	 * range.
	 */
	List<class_1799> hotbarItems = new ArrayList<>();

	long healthChangeTime = 0;
	long foodChangeTime = 0;
	long maxHealthChangeTime = 0;
	long heldItemChangeTime = 0;
	long expChangeTime = 0;
	long lastChangeTime = 0;

	public float leftOffset = 0;
	public float rightOffset = 0;
	public float bottomOffset = 0;

	@Override
	public void initialize() {
		for (int i = 0; i < 9; i++) {
			hotbarItems.add(new class_1799(class_1802.field_8162));
		}


		PickupListener.EVENT.register(pickup -> {
			if (!isEnabled3()) {
				return;
			}
		});

		// Every element that passes shouldShowElement gets a push here, and the after-render hook
		// pops for exactly the same elements, so both checks must stay in step.
		HudRenderHooks.cancellableRenderHook.register((graphics, element) -> {
			if (!isEnabled3()) {
				return ValidationResult.PASS;
			}

			if (!shouldShowElement(element)) {
				return ValidationResult.PASS;
			}

			// Pushed before the isElementEnabled check on purpose: the after-render hook pops even
			// for elements whose hide setting is off.
			RenderMatrices.pushPose(graphics);
			RenderMatrices.pushStack();

			if (!isElementEnabled(element)) {
				return ValidationResult.PASS;
			}

			// With hideSeparately off, all three elements share lastChangeTime and hide together.
			long element_change_time = config.hideSeparately ?
					getElementChangeTime(element) : lastChangeTime;
			long ms_since_change = DesktopHelper.getTimeMillis() - element_change_time;
			// Settings count in 50 ms steps. The default hideDelay of 40 gives 2000 ms, and the
			// range 1..300 gives 50..15000 ms.
			long ms_threshold = config.hideDelay * 50;
			if (ms_since_change < ms_threshold) {
				setElementOffset(element, 0);
				return ValidationResult.PASS;
			}

			float progress = 1F;
			if (config.hideAnim) {
				long ms_anim_duration = config.hideAnimDuration * 50;
				// The clamp holds progress at 1 once the animation has finished. For example,
				// hideAnimDuration 10 gives 500 ms, so 250 ms past the threshold passes 0.5 to the
				// easing.
				long ms_elapsed = Math.min(ms_since_change - ms_threshold, ms_anim_duration);
				progress = EasingFunction.IN_OUT_QUADRATIC.calculate((float) ms_elapsed / ms_anim_duration);
			}

			// Slide further down when extra health rows are shown
			int y_offset = 50;
			var mc = class_310.method_1551();
			// The check reads lastHealth, stored on the previous tick, while the row count reads
			// the current total. A total of 45 gives ceil(2.25) = 3 rows, so the offset is 50 + 2
			// * 9 = 68.
			if (mc.field_1724 != null && lastHealth > 20) {
				int healthLevels = (int) Math.ceil(getTotalHealth() / 20F);
				y_offset += (healthLevels - 1) * 9;
			}
			float final_offset = y_offset * progress;
			setElementOffset(element, final_offset);
			RenderMatrices.translate(0, final_offset, 0);

			return ValidationResult.PASS;
		});

		HudRenderHooks.renderHook.register((graphics, element) -> {
			if (!isEnabled3()) return;
			if (!shouldShowElement(element)) return;

			RenderMatrices.popStack();
			RenderMatrices.popPose();
		});

		TickEvents.TICK_LISTENERS.register(phase -> {
			if (phase != TickEvents.Phase.END) {
				return;
			}

			if (!isEnabled3()) {
				return;
			}

			class_1657 player = class_310.method_1551().field_1724;
			if (player == null) {
				return;
			}

			float currentHealth = getTotalHealth();
			float currentMaxHealth = player.method_6096();
			float currentFood = player.method_7344().method_7586();
			float currentExp = player.field_7495;
			int currentSlot = PlayerInventoryUtil.getSelectedSlot(player.method_31548());
			var currentHeldItem = player.method_6047();
			boolean worldChange = false;

			// Detect changes
			if (currentHealth != lastHealth) {
				healthChangeTime = DesktopHelper.getTimeMillis();
				lastHealth = currentHealth;
				worldChange = true;
				leftOffset = 0;
			}
			if (currentMaxHealth != lastMaxHealth) {
				maxHealthChangeTime = DesktopHelper.getTimeMillis();
				lastMaxHealth = currentMaxHealth;
				worldChange = true;
				leftOffset = 0;
			}
			if (currentFood != lastFood) {
				foodChangeTime = DesktopHelper.getTimeMillis();
				lastFood = currentFood;
				worldChange = true;
				rightOffset = 0;
			}
			if (currentExp != lastExp) {
				expChangeTime = DesktopHelper.getTimeMillis();
				lastExp = currentExp;
				worldChange = true;
				bottomOffset = 0;
			}

			boolean hotbarChange = false;
			for (int i = 0; i < 9; i++) {
				class_1799 stack = (class_1799) InventorySlots.getStackAt(i);
				// Compared by reference, so a replaced stack object counts as a change even if its
				// contents are equal.
				if (stack != hotbarItems.get(i)) {
					hotbarChange = true;
					hotbarItems.set(i, stack);
				}
			}
			if (hotbarChange || currentHeldItem != lastHeldItem || currentSlot != lastSlot) {
				heldItemChangeTime = DesktopHelper.getTimeMillis();
				lastHeldItem = currentHeldItem;
				lastSlot = currentSlot;
				worldChange = true;
				bottomOffset = 0;
			}

			if (worldChange) {
				lastChangeTime = DesktopHelper.getTimeMillis();
			}
		});
	}

	@Override
	public void onUnload() {
		super.onUnload();
		leftOffset = 0;
		rightOffset = 0;
		bottomOffset = 0;
	}

	/**
	 * Returns 0 without a player. Otherwise it is the sum of method_6032() and method_6067(),
	 * which is what the row count in the render hook divides by 20.
	 */
	private float getTotalHealth() {
		var player = class_310.method_1551().field_1724;
		if (player == null) {
			return 0;
		}

		return player.method_6032() + player.method_6067();
	}

	private boolean shouldShowElement(HudRenderHooks.HudElement element) {
		return switch (element) {
			case LEFT_STATS -> true;
			case RIGHT_STATS -> true;
			case BOTTOM -> true;
			default -> false;
		};
	}

	/**
	 * Also clears the element's stored offset when its hide setting is off, so no stale slide
	 * value remains.
	 */
	private boolean isElementEnabled(HudRenderHooks.HudElement element) {
		if (element == HudRenderHooks.HudElement.LEFT_STATS) {
			if( !config.hideHealthArmor) {
				leftOffset = 0;
				return false;
			}
			return true;
		} else if (element == HudRenderHooks.HudElement.RIGHT_STATS) {
			if (!config.hideFoodAir) {
				rightOffset = 0;
				return false;
			}
			return true;
		} else if (element == HudRenderHooks.HudElement.BOTTOM) {
			if (!config.hideHotbarExp) {
				bottomOffset = 0;
				return false;
			}
			return true;
		}
		return false;
	}

	private void setElementOffset(HudRenderHooks.HudElement element, float offset) {
		if (element == HudRenderHooks.HudElement.LEFT_STATS) {
			leftOffset = offset;
		} else if (element == HudRenderHooks.HudElement.RIGHT_STATS) {
			rightOffset = offset;
		} else if (element == HudRenderHooks.HudElement.BOTTOM) {
			bottomOffset = offset;
		}
	}

	private long getElementChangeTime(HudRenderHooks.HudElement element) {
		class_1657 player = class_310.method_1551().field_1724;
		return switch (element) {
			case LEFT_STATS ->
					healthChangeTime > maxHealthChangeTime ? healthChangeTime : maxHealthChangeTime;
			case RIGHT_STATS ->
					player.method_5669() < player.method_5748()
							? DesktopHelper.getTimeMillis() : foodChangeTime;
			case BOTTOM -> heldItemChangeTime > expChangeTime ? heldItemChangeTime : expChangeTime;
			default -> -1;
		};
	}

	public static class AutoHideHudSettings extends ModuleConfig {
		@Order(value = 0)
		public ModInfo generalTitle = new ModInfo("feather.titles.general");

		@SettingInfo(
				key = "hideDelay",
				translationKey = "feather.modules.autohidehud.hideDelay",
				defaultValue = "40",
				order = @Order(value = 1)
		)
		@Range(min = 1, max = 300)
		public int hideDelay;

		@SettingInfo(
				key = "hideAnim",
				translationKey = "feather.modules.autohidehud.hideAnim",
				defaultValue = "true",
				order = @Order(value = 2)
		)
		public boolean hideAnim;

		@SettingInfo(
				key = "hideAnimDuration",
				translationKey = "feather.modules.autohidehud.hideAnimDuration",
				defaultValue = "10",
				order = @Order(value = 3)
		)
		@Range(min = 1, max = 40)
		public int hideAnimDuration;

		@SettingInfo(
				key = "hideSeparately",
				translationKey = "feather.modules.autohidehud.hideSeparately",
				defaultValue = "false",
				order = @Order(value = 4)
		)
		public boolean hideSeparately;

		@Order(value = 10)
		public ModInfo elementsTitle = new ModInfo("feather.titles.autohudehud.elements");

		@SettingInfo(
				key = "hideHealthArmor",
				translationKey = "feather.modules.autohidehud.hideHealthArmor",
				defaultValue = "true",
				order = @Order(value = 11)
		)
		public boolean hideHealthArmor;

		@SettingInfo(
				key = "hideFoodAir",
				translationKey = "feather.modules.autohidehud.hideFoodAir",
				defaultValue = "true",
				order = @Order(value = 12)
		)
		public boolean hideFoodAir;

		@SettingInfo(
				key = "hideHotbarExp",
				translationKey = "feather.modules.autohidehud.hideHotbarExp",
				defaultValue = "true",
				order = @Order(value = 13)
		)
		public boolean hideHotbarExp;

	}


}
