/*
 * Adds behaviour around the item class_1802.field_8833. A keybind uses three method_2906 clicks to
 * move an item between the slot read at SWAP_SLOT and an inventory slot chosen by findSlot. A
 * tooltip listener appends an estimated time left, coloured by the item's remaining durability
 * fraction. renderFlight, scaleFovByFlightSpeed and cancelCloakRender are public hooks called with
 * a render, FOV or cloak-render context; they apply matrix transforms, shrink a FOV multiplier or
 * cancel a CallbackInfo.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_10192;
import net.minecraft.class_11901;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1893;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Singleton
@RegisterModule(
		type = ModuleType.ELYTRAS,
		metadata = @ModuleMetadata(
				name = "feather.modulename.elytras",
				iconUrl = "https://assets.example/game/mods/elytras.svg",
				description = "feather.moduledescription.elytras",
				categories = ModCategory.Type.PVP
		)
	)
public class ElytraModule extends Module<ElytraModule.ElytraSettings> {

	private static final int SWAP_SLOT = 38;
	private static final int HOTBAR_FALLBACK_SLOT = 40;
	private static final String TIME_LEFT_FORMAT = "Time left: %s";

	private final KeybindHandler eventBus;
	private final class_310 client;
	private final CosmeticModule cloaksModule;

	@Inject
	ElytraModule(KeybindHandler keybinds, class_310 minecraft, CosmeticModule cloaks) {
		this.eventBus = keybinds;
		this.client = minecraft;
		this.cloaksModule = cloaks;
	}

	@Override
	public void init() {
		// The keybind is passed as a supplier, so its value is read from config whenever the
		// supplier is called, not captured at init.
		this.eventBus.addKeybind(
				() -> this.config.swapElytraKeybind,
				() -> {
					if (!this.isEnabled()) {
						return;
					}

					// Nothing happens when the module is off or the slot is absent or empty.
					ItemDetails swapSlot = InventorySlots.getItemAt(SWAP_SLOT);
					if (swapSlot == null || swapSlot.interfaceIsEmpty()) {
						return;
					}

					int inventoryIndex;
					// When the slot holds field_8833, the search looks for an item whose
					// class_9334.field_54196 component passes both comp_3174 checks, falling back
					// to InventorySlots.findHotbarIndex of the current item; otherwise it looks
					// for any field_8833 item.
					if (((class_1799) swapSlot).method_7909() == class_1802.field_8833) {
						inventoryIndex = this.findSlot(itemStack -> {
							class_10192 enchantments = itemStack.method_7909().method_57347().method_58694(class_9334.field_54196);
							if (enchantments != null && enchantments.comp_3174().method_5925() == class_1304.class_1305.field_6178) {
								return enchantments.comp_3174() == class_1304.field_6174;
							}
							return false;
						});

						if (inventoryIndex == -1) {
							inventoryIndex = InventorySlots.findHotbarIndex(swapSlot);
						}
					} else {
						inventoryIndex = this.findSlot(itemStack -> itemStack.method_7909() == class_1802.field_8833);
					}

					if (inventoryIndex == -1) {
						return;
					}

					int finalInventoryIndex = inventoryIndex;
					// Three clicks in a fixed order: slot 6, the found index, then slot 6 again,
					// each with button 0 and action field_7790 for field_1724; dropping or
					// reordering one changes where the items end up.
					class_310.method_1551().field_1761.method_2906(0, 6, 0, class_1713.field_7790, this.client.field_1724);
					class_310.method_1551().field_1761.method_2906(0, finalInventoryIndex, 0, class_1713.field_7790, this.client.field_1724);
					class_310.method_1551().field_1761.method_2906(0, 6, 0, class_1713.field_7790, this.client.field_1724);
				});
		
		TooltipCallback.tooltipEvent.register((itemStack, lines) -> {
			if (!this.isEnabled() || !this.config.estimateTimeTooltip) 
				return;
			if (itemStack.method_7909() != class_1802.field_8833) 
				return;
			
			// Example: with method_7936() 432, method_7919() 0 and enchantment level 3,
			// remainingSeconds gives 432×4−1 = 1727, so minutes is 28, seconds is 47 and the text
			// is "28m 47s"; 120 gives "2m ".
			long seconds = remainingSeconds(itemStack);
			long minutes = (long) Math.floor(seconds / 60);
			seconds = seconds % 60;
			
			String time = "";
			if (minutes > 0) {
				time += minutes + "m ";
			}
			if (seconds != 0) {
				time += seconds + "s";
			}

			// The fraction is getRemainingDurability over method_7936(): above 0.5 gives green,
			// above 0.25 yellow, otherwise red. For example, 0.3 and exactly 0.5 both give yellow.
			double remainingDurability = (double) ItemStackUtil.getRemainingDurability(itemStack) / itemStack.method_7936();
			String comp = ChatColor.RED.toString + time;
			if (remainingDurability > 0.5) {
				comp = ChatColor.GREEN.toString + time;
			} else if (remainingDurability > 0.25) {
				comp = ChatColor.YELLOW.toString + time;				
			}
			
			lines.add(TextUtil.translatable(TIME_LEFT_FORMAT, comp));
		});
	}
	
	/**
	 * Returns -1 when there are no screen slots. Otherwise it collects the indexes, in the full
	 * slot list, of non-empty slots that pass the predicate, skipping the first nine. It prefers
	 * 36 plus the selected hotbar slot, then HOTBAR_FALLBACK_SLOT, then the first match from 31 to
	 * 39, then the lowest index. Example: matches {12, 20, 33} with selected slot 0 give 33, and
	 * {12, 20} give 12.
	 */
	private int findSlot(Predicate<class_1799> predicate) {
		InventorySlots inventorySlots = InventorySlots.getOpenScreenSlots();
		if (inventorySlots == null) {
			return -1;
		}

		List<InventorySlot> slots = inventorySlots.getSlots();

		List<Integer> matchedIndices = slots.stream()
				// Skip the first nine slots
				.skip(9)
				.filter(inventorySlot -> {
					ItemDetails itemInterface = inventorySlot.getItemInterface();
					if (itemInterface == null || itemInterface.interfaceIsEmpty()) {
						return false;
					}

					return predicate.test((class_1799) itemInterface);
				})
				.map(slots::indexOf)
				.collect(Collectors.toList());

		int selectedSlot = 36 + PlayerInventoryUtil.getClientSelectedSlot();
		if (matchedIndices.contains(selectedSlot)) {
			return selectedSlot;
		} else if (matchedIndices.contains(HOTBAR_FALLBACK_SLOT)) {
			return HOTBAR_FALLBACK_SLOT;
		}

		for (int index = 0; index < 9; ++index) {
			if (matchedIndices.contains(31 + index)) {
				return 31 + index;
			}
		}

		int closestMatch = -1;
		for (int matchedIndex : matchedIndices) {
			if (closestMatch > -1 && matchedIndex >= closestMatch) continue;
			closestMatch = matchedIndex;
		}

		return closestMatch;
	}

	/**
	 * Multiplies method_7936() minus method_7919() by the field_9119 level plus one, then
	 * subtracts one; level 0 yields the plain difference minus one.
	 */
	public static int remainingSeconds(class_1799 stack) {
		int unbreaking = ItemStackUtil.getEnchantmentLevel(stack, class_1893.field_9119);
		return (stack.method_7936() - stack.method_7919()) * (unbreaking + 1) - 1;
	}

	/**
	 * Does nothing for entities that are not class_742, or when method_18276() or method_6128() is
	 * true.
	 */
	public void renderFlight(class_1309 livingEntity, float tickDelta) {
		if (livingEntity instanceof class_742) {
			if (livingEntity.method_18276() || livingEntity.method_6128()) {
				return;
			}
			class_742 abstractClientPlayerEntity = (class_742) livingEntity;
			double x = abstractClientPlayerEntity.method_23317();
			double y = abstractClientPlayerEntity.method_23318();
			double z = abstractClientPlayerEntity.method_23321();
			// Each delta is a method_74192() value at tickDelta minus the lerp of field_6014,
			// field_6036 or field_5969 toward the current coordinate.
			double deltaX = ((class_11901) abstractClientPlayerEntity).method_74192().method_74200(tickDelta) - MathUtils.lerpDouble(tickDelta, abstractClientPlayerEntity.field_6014, x);
			double deltaY = ((class_11901) abstractClientPlayerEntity).method_74192().method_74201(tickDelta) - MathUtils.lerpDouble(tickDelta, abstractClientPlayerEntity.field_6036, y);
			double deltaZ = ((class_11901) abstractClientPlayerEntity).method_74192().method_74202(tickDelta) - MathUtils.lerpDouble(tickDelta, abstractClientPlayerEntity.field_5969, z);
			float bodyYaw = MathUtils.lerpAngle(tickDelta, abstractClientPlayerEntity.field_6220, abstractClientPlayerEntity.field_6283);
			// 0.017453292 converts degrees to radians; sin and -cos give the body-yaw direction,
			// onto which the horizontal deltas are projected for forward and sideways.
			double sin = Math.sin(bodyYaw * 0.017453292F);
			double negCos = -Math.cos(bodyYaw * 0.017453292F);
			// Before the sine term, pitch is clamped to −6..32, forward to 0..150 and sideways to
			// ±20. Example: forward 150, sideways 20 and pitch 0 translate up by 0.2 and rotate 81
			// degrees on X and 10 degrees each on Y and Z.
			float pitch = (float) deltaY * 10.0F;
			pitch = MathUtils.clamp(pitch, -6.0F, 32.0F);
			float forward = (float) (deltaX * sin + deltaZ * negCos) * 100.0F;
			float sideways = (float) (deltaX * negCos - deltaZ * sin) * 100.0F;
			forward = MathUtils.clamp(forward, 0.0F, 150.0F);
			sideways = MathUtils.clamp(sideways, -20.0F, 20.0F);
			if (forward < 0.0F) {
				forward = 0.0F;
			}
			float amount = ((class_11901) abstractClientPlayerEntity).method_74192().method_74204(tickDelta);
			pitch = (float) (pitch + Math.sin(((class_11901) abstractClientPlayerEntity).method_74192().method_74206(tickDelta) * 6.0F) * 32.0 * amount);
			RenderMatrices.translate(0.0F, 0.2F * (forward / 150.0F), 0.0F);
			RenderMatrices.rotate(AxisConstants.POSITIVE_X.rotationDegrees(6.0F + forward / 2.0F + pitch));
			RenderMatrices.rotate(AxisConstants.POSITIVE_Y.rotationDegrees(sideways / 2.0F));
			RenderMatrices.rotate(AxisConstants.POSITIVE_Z.rotationDegrees(sideways / 2.0F));
		}
	}

	/**
	 * Entities other than class_742, and those with method_6128() true, keep the multiplier.
	 * Otherwise the distance from (field_6014, field_6036, field_5969) to the current coordinates,
	 * zeroed below 0.08, is divided by 3 and capped at 0.5, then subtracted. A distance of 0.6
	 * turns 1.0 into 0.8, and a distance of 1.5 or more subtracts the full 0.5.
	 */
	public float scaleFovByFlightSpeed(float fovMultiplier, class_1309 entity) {
		if (entity instanceof class_742) {
			if (entity.method_6128()) {
				return fovMultiplier;
			}

			float flightSpeed = (float) length3(Math.abs(entity.field_6014 - entity.method_23317()), Math.abs(entity.field_6036 - entity.method_23318()), Math.abs(entity.field_5969 - entity.method_23321()));
			if (flightSpeed < 0.08) {
				flightSpeed = 0;
			}
			return fovMultiplier - MathUtils.clamp(flightSpeed / 3.0F, 0.0F, 0.5F);
		}
		return fovMultiplier;
	}

	/**
	 * Cancels only when the player is a PlayerExtension, the cloak module's elytraCloak is on and
	 * a CLOAKS texture exists for that player; otherwise the callback is left untouched.
	 */
	public void cancelCloakRender(class_1297 player, CallbackInfo ci) {
		if (!(player instanceof PlayerExtension)) {
			return;
		}

		if (!cloaksModule.getConfig().elytraCloak) {
			return;
		}

		if (CosmeticsTextureManager.getInstance().getTexture((PlayerExtension) player, CosmeticItem.CosmeticType.CLOAKS) == null) {
			return;
		}

		ci.cancel();
	}

	private static double length3(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * The ModInfo entries at positions 0 and 10 sit before the settings at positions 1–2 and 11;
	 * each setting carries a key, a translation name, a string default and a position.
	 */
	public static class ElytraSettings extends ModuleConfig2 {

		@Position(index = 0)
		public ModInfo generalTitle = new ModInfo("feather.titles.general");

		@Setting(
				key = "estimateTimeTooltip",
				name = "feather.modules.elytras.estimateTimeTooltip",
				defaultValue = "true",
				position = @Position(index = 1)
				)
		public boolean estimateTimeTooltip;
		
		@Setting(
				key = "swapElytraKeybind",
				name = "feather.modules.elytras.swapElytraKeybind",
				defaultValue = "0",
				position = @Position(index = 2)
		)
		public KeyCombination swapElytraKeybind;
		
		@Position(index = 10)
		public ModInfo appearanceTitle = new ModInfo("feather.titles.appearance");
		
		@Setting(
				key = "elytraPhysics",
				name = "feather.modules.elytras.elytraPhysics",
				defaultValue = "true",
				position = @Position(index = 11)
		)
		public boolean elytraPhysics;

	}

}
