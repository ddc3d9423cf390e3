/*
 * Toggles a free-look mode from a key binding. The press handler flips active, reads the player's
 * yaw and pitch, and swaps the client's class_5498 option between a chosen view and the value
 * saved before activation. The release handler undoes this when returnOnRelease is set. yaw and
 * pitch are kept apart from the player's own angles: applyLookDelta moves them, the getters expose
 * them, and applyRotation writes them back only when retainOrientation is on. The press and
 * release paths swap savedPerspective so that, whenever refreshView runs, it holds the value just
 * replaced. Login events and matching key input clear active without touching the option.
 */
package net.selvotro.feather;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_11908;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

@Singleton
@ModuleRegistration(
    type = ModuleType.PERSPECTIVE,
    display = @ModuleDisplay(
        nameKey = "feather.modulename.perspective",
        iconUrl = "https://media.example/game/mods/perspective.svg",
        descriptionKey = "feather.moduledescription.perspective",
        category = ModCategory.PVP,
        defaultName = "Freelook"
    )
)
public class PerspectiveModule extends Module<PerspectiveModule.PerspectiveSettings> {
	private final class_310 client;
	private final KeybindHandler keyBindingHandler;
	
	/**
	 * Kept separate from the player's angles. applyLookDelta clamps pitch to [-90, 90], and yaw is
	 * normalized only on a FORWARD activation.
	 */
	private float pitch = 0;
	private float yaw = 0;
	private boolean active = false;
	/**
	 * Starts as field_26664. After each switch it holds the class_5498 value that was replaced,
	 * which is what the deactivating branch restores and what refreshView compares against.
	 */
	private class_5498 savedPerspective = class_5498.field_26664;
	
	@Inject
	PerspectiveModule(class_310 client, KeybindHandler keyBindingHandler) {
		this.client = client;
		this.keyBindingHandler = keyBindingHandler;
	}
	
	@Override
	public void register() {
		ConnectionListener2.loginEvent.subscribe((handler, packet) -> {
			if (!this.isEnabled()) return;
			// Only active is cleared here; the class_5498 option and savedPerspective keep their
			// current values.
			active = false;
		});
		
		keyBindingHandler.addKeybindWithRelease(
			() -> settings.keyBind,
			() -> {
				if (!this.isEnabled()) return;
				
				class_315 options = client.field_1690;
				active = !active;
				class_1657 player = client.field_1724;
				// Read on every press, so each activation starts from the player's current angles.
				yaw = player.method_36454();
				pitch = player.method_36455();
				
				if (active) {
					// Captured before method_31043 so a later deactivating press or release can
					// put it back.
					savedPerspective = client.field_1690.method_31044();
					options.method_31043(
						settings.startingViewMode == ViewMode.THIRD
							? class_5498.field_26665
							: class_5498.field_26666
					);
					// FORWARD turns the stored angles around: yaw 90 becomes normalizeYaw(270) =
					// -90, and pitch 30 becomes -30.
					if (settings.startingViewMode == ViewMode.FORWARD) {
						yaw = normalizeYaw(yaw + 180);
						pitch = -pitch;
					}
				} else {
					// A swap, not a copy: the restored value comes out of savedPerspective, and
					// the value being left takes its place so refreshView can compare old and new.
					class_5498 previousPerspective = savedPerspective;
					savedPerspective = client.field_1690.method_31044();
					
					options.method_31043(previousPerspective);
					applyRotation(player);
				}
				
				refreshView();
			},
			() -> {
				// Does nothing unless returnOnRelease is set and free-look is still on, so a press
				// that already turned it off is not undone a second time.
				if (!settings.returnOnRelease || !active) return;
				class_315 options = client.field_1690;
				active = false;
				
				class_5498 previousPerspective = savedPerspective;
				savedPerspective = client.field_1690.method_31044();
				
				options.method_31043(previousPerspective);
				applyRotation(client.field_1724);
				
				refreshView();
			}
		);
		
		InputEvents.keyInputEvent.subscribe((keyCode, scanCode, modifiers, action) -> handleKeyPress(keyCode, scanCode));
		InputEvents.mouseInputEvent.subscribe((button, action, mods) -> handleKeyPress(button + 100001, -1));
	}
	
	/**
	 * Java's % keeps the sign of the dividend, so wrapped lies in (-360, 360) and one correction
	 * brings it into [-180, 180]. For example, 270 gives -90, -450 gives -90 with no correction,
	 * and 540 gives 180, which stays.
	 */
	private float normalizeYaw(float angle) {
		var wrapped = angle % 360.0f;
		if (wrapped > 180.0f) {
			wrapped -= 360.0f;
		} else if (wrapped < -180.0f) {
			wrapped += 360.0f;
		}
		return wrapped;
	}
	
	public void applyRotation(class_1657 player) {
		// When retainOrientation is off, the player's angles are left as they are.
		if (!settings.retainOrientation) return;
		
		player.method_36457(pitch);
		player.method_36456(yaw);
	}
	
	/**
	 * Raw deltas are scaled by 0.15. Pitch moves opposite to pitchDelta unless invertPitch is set,
	 * so pitchDelta 10 lowers pitch by 1.5 before the clamp.
	 */
	public void applyLookDelta(float yawDelta, float pitchDelta) {
		yaw += yawDelta * (settings.invertYaw ? -0.15f : 0.15f);
		pitch += pitchDelta * (settings.invertPitch ? 0.15f : -0.15f);
		
		if (pitch < -90) {
			pitch = -90;
		} else if (pitch > 90) {
			pitch = 90;
		}
	}
	
	public float getPitch() {
		return pitch;
	}
	
	public float getYaw() {
		return yaw;
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * field_1769.method_3292 runs on every call. method_3167 runs only when method_31034 differs
	 * between savedPerspective and the current value, and it receives client.method_1560() when
	 * the current value's method_31034 is true, null otherwise.
	 */
	private void refreshView() {
		class_315 options = client.field_1690;
		
		client.field_1769.method_3292();
		if (savedPerspective.method_31034() != options.method_31044().method_31034()) {
			client.field_1773.method_3167(options.method_31044().method_31034() ? client.method_1560() : null);
		}
	}
	
	private void handleKeyPress(int keyCode, int scanCode) {
		if (!isEnabled()) return;
		
		// Input whose scan code is -1 stops here, before the option check.
		if (scanCode == -1) return;
		
		// Clears active only when field_1824.method_1417 accepts the key and scan code; the
		// class_5498 option is not restored.
		if (!this.client.field_1690.field_1824.method_1417(new class_11908(keyCode, scanCode, 0))) return;
		
		active = false;
	}
	
	public static class PerspectiveSettings extends ModuleConfig2 {
		@Setting(
			key = "keyPerspective",
			translationKey = "feather.modules.perspective.keyPerspective",
			defaultValue = "75",
			order = @Order(value = 0)
		)
		public KeyCombination keyBind;
		
		@Setting(
			key = "invertPitch",
			translationKey = "feather.modules.perspective.invertPitch",
			order = @Order(1)
		)
		public boolean invertPitch;
		
		@Setting(
			key = "invertYaw",
			translationKey = "feather.modules.perspective.invertYaw",
			order = @Order(2)
		)
		public boolean invertYaw;
		
		@Setting(
			key = "returnOnRelease",
			translationKey = "feather.modules.perspective.returnOnRelease",
			defaultValue = "true",
			order = @Order(3)
		)
		public boolean returnOnRelease;
		
		@Setting(
			key = "retainOrientation",
			translationKey = "feather.modules.perspective.retainOrientation",
			defaultValue = "false",
			order = @Order(4)
		)
		public boolean retainOrientation;
		
		@Setting(
			key = "startingViewMode",
			translationKey = "feather.modules.perspective.startingViewMode",
			defaultValue = "third",
			order = @Order(5)
		)
		public ViewMode startingViewMode;
	}
	
	public enum ViewMode {
		@EnumOption(
			key = "third",
			translationKey = "feather.modules.snaplook.ViewMode.third"
		)
		THIRD,
		@EnumOption(
			key = "forward",
			translationKey = "feather.modules.snaplook.ViewMode.forward"
		)
		FORWARD
	}
}
