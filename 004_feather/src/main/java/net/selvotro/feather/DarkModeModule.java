/*
 * Adds a dark-mode toggle to container screens (class_465). A key binding and an on-screen button
 * both flip darkModeEnabled and call refresh on darkModeRefresher. A second, smaller button opens
 * the settings screen with this module's panel. Both buttons are drawn after each container screen
 * render, and their icons are queued for the GUI_END phase. The static isRenderingDarkMode flag
 * and darkModeStateStack are shared render state: the post-render hook pushes onto the stack and
 * pops it again, and the frame tick hook resets it.
 */
package net.selvotro.feather;

import java.awt.Color;
import java.util.Arrays;
import java.util.Stack;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_465;

@Singleton
@ModuleDef(type = ModuleType.DARK_MODE, info = @ModuleInfo(nameKey = "feather.modulename.darkmode",
										iconUrl = "https://assets.modcdn.example/game/mods/darkmode.svg",
										descriptionKey = "feather.moduledescription.darkmode",
										tags = {}))
public class DarkModeModule extends ToggleableModule<DarkModeModule.DarkModeSettings> {

	private final NotificationsHandler notificationHandler;
	private final class_310 minecraftClient;
	private final Overlay overlayHandler;
	private final WebViewScreen settingsScreen;
	private final AccountHandler darkModeRefresher;
	private final DeferredRenderQueue renderEventDispatcher;
	// Built once in the constructor. The post-render hook repositions and draws them each frame,
	// and the mouse hook passes clicks to them.
	private final class_4185 darkModeButton;
	private final class_4185 settingsButton;

	// True while the setting is on, and also for the whole post-render hook, because
	// isRenderingDarkMode is set there whatever the setting is.
	public boolean isDarkModeActive() {
		return this.context.darkModeEnabled || isRenderingDarkMode;
	}

	public static final class_2960 SUN_ICON = IdentifierFactory.create("textures/gui/icon/sun.png");
	public static final class_2960 MOON_ICON = IdentifierFactory.create("textures/gui/icon/moon.png");
	public static final class_2960 GEAR_ICON = IdentifierFactory.create("textures/gui/icon/gear.png");
	private static final String MODULE_NAME_KEY = "feather.modulename.darkmode";
	private static final String LIGHT_MODE_NOTICE_KEY = "feather.modules.darkmode.nDarkmodeLight";
	private static final String DARK_MODE_NOTICE_KEY = "feather.modules.darkmode.nDarkmodeDark";

	// Set back to false at the start of each container screen post-render; nothing in this class
	// sets it to true.
	public static boolean skipDarkModeRender;

	public static boolean isRenderingDarkMode = false;
	// The static block seeds it with false so it is not empty before the first frame tick.
	public static Stack<Boolean> darkModeStateStack = new Stack<>();

	static {
		darkModeStateStack.push(false);
	}

	@Inject
	public DarkModeModule(NotificationsHandler notificationHandler, class_310 minecraftClient, Overlay overlayHandler, AccountHandler darkModeRefresher, WebViewScreen settingsScreen, DeferredRenderQueue renderEventDispatcher) {
		this.overlayHandler = overlayHandler;
		this.darkModeRefresher = darkModeRefresher;
		this.settingsScreen = settingsScreen;
		this.notificationHandler = notificationHandler;
		this.minecraftClient = minecraftClient;
		this.renderEventDispatcher = renderEventDispatcher;
		// Toggles the same setting as the key binding but shows no toast. Each y value places the
		// button's bottom edge 10 px above the window height from method_4502. For a height of
		// 240, the 20 px button sits at 210 and the 12 px button at 218, so both end at 230.
		darkModeButton = ButtonBuilder.create("")
			.setOnPress(button -> {
				context.darkModeEnabled = !context.darkModeEnabled;
				darkModeRefresher.refresh();
			}).setPosition(10, minecraftClient.method_22683().method_4502() - 10 - 20).setSize(20, 20).build();
		settingsButton = ButtonBuilder.create("")
			.setOnPress(button -> {
				// The module type is read first. Then the settings screen is opened, and then the
				// overlay shows this module's panel.
				ModuleType p = getRegistry();
				class_310.method_1551().method_1507(this.settingsScreen);
				this.overlayHandler.showPanel(p);
			}).setPosition(34, minecraftClient.method_22683().method_4502() - 10 - 12).setSize(12, 12).build();
	}

	@Override
	public void update2() {
		// Toggle dark mode when the keybind is pressed
		InputEvents.KEY_INPUT_CONSUMING_EVENT.register((KeyCode, ScanCode, Action, Modifiers) -> {
			// When the module is not loaded, keys are ignored. Every path of this handler returns
			// false, including the path after a toggle.
			if (!isLoaded()) return false;
			
			// Only a press of one of the bound keys counts, and only while the whole combination is down.
			if (Action != 1 || Arrays.stream(context.darkModeKeybind.getKeys()).noneMatch(k -> k == KeyCode)
					|| !context.darkModeKeybind.isValid()) {
				return false;
			}
			context.darkModeEnabled = !context.darkModeEnabled;
			darkModeRefresher.refresh();
			// The toast lasts 1000 ms and appears only when no screen is open (field_1755 is
			// null).
			if (minecraftClient.field_1755 == null) {
				notificationHandler.enqueue(
					new Toast(MODULE_NAME_KEY, context.darkModeEnabled ? DARK_MODE_NOTICE_KEY : LIGHT_MODE_NOTICE_KEY)
						.setDisplayDuration(1000L)
						.setColor(Color.DARK_GRAY)
				);
			}

			return false;
		});

		// Handles left-button (0) events on container screens only. Action 1 (press) is forwarded
		// as method_25402 and any other action as method_25406, each only to a button that
		// method_25405 reports under the cursor.
		InputEvents.MOUSE_INPUT_SECONDARY_EVENT.register((mouseButton, action, modifiers) -> {
			if (!(minecraftClient.field_1755 instanceof class_465<?>)) return;
			if (mouseButton != 0) return;
			final double d = InputGrabber.getMouseX();
			final double e = InputGrabber.getMouseY();
			if (darkModeButton.method_25405(d, e)) {
				if (action == 1) {
					darkModeButton.method_25402(new class_11909(d, e, new class_11910(0, 0)), false);
				} else {
					darkModeButton.method_25406(new class_11909(d, e, new class_11910(0, 0)));
				}
			}
			if (settingsButton.method_25405(d, e)) {
				if (action == 1) {
					settingsButton.method_25402(new class_11909(d, e, new class_11910(0, 0)), false);
				} else {
					settingsButton.method_25406(new class_11909(d, e, new class_11910(0, 0)));
				}
			}
		});
		// Must run only on class_465 screens. The push on the state stack and the pushMatrix are
		// undone at the end, in reverse order.
		ScreenRenderHook.POST_RENDER.register(scope -> {
			if (!isLoaded()) return;
			if (!(minecraftClient.field_1755 instanceof class_465<?>)) return;
			double mouseX = InputGrabber.getMouseX();
			double mouseY = InputGrabber.getMouseY();
			// The pushed value is the inverse of the setting, and isDarkModeActive reports true
			// until the matching reset at the end of this hook.
			isRenderingDarkMode = true;
			darkModeStateStack.push(!context.darkModeEnabled);
			DarkModeModule.skipDarkModeRender = false;
			// The positions are reapplied from the current window height every frame, so the
			// buttons follow resizes that happen after construction.
			darkModeButton.method_46421(10);
			darkModeButton.method_46419(minecraftClient.method_22683().method_4502() - 10 - 20);
			settingsButton.method_46421(34);
			settingsButton.method_46419(minecraftClient.method_22683().method_4502() - 10 - 12);
			ErrorGuard.pushMatrix();
			// Moves the buttons one unit forward on z before they are drawn.
			ErrorGuard.translate(0, 0, 1);
			darkModeButton.method_25394(ErrorGuard.getGuiGraphics(), (int) mouseX, (int) mouseY, MinecraftTimings.getTickDelta());
			settingsButton.method_25394(ErrorGuard.getGuiGraphics(), (int) mouseX, (int) mouseY, MinecraftTimings.getTickDelta());
			// The icons are queued for GUI_END instead of drawn now. The matrix is captured before
			// popMatrix, so the queued draw keeps the translation.
			renderEventDispatcher.addInstance(
				RenderPhase.GUI_END,
				new StyledElement(
					RenderLayer.TEXTURED,
					new MatrixHolder(ErrorGuard.getMatrix()),
					darkModeButton.method_46426() + 2,
					darkModeButton.method_46427() + 2,
					0, 16, 16,
					DrawStyle.DrawStyleBuilder.createDefault()
						.setFill(TexturedRect2.fromIdentifierWithColor(context.darkModeEnabled ? SUN_ICON : MOON_ICON,
							context.darkModeEnabled ? context.darkModeAccent.getRGB() : context.darkModeShade.getRGB()))
						.build()
				)
			);

			// Icons are inset by 2 px, which centres the 16 px sun or moon in the 20 px button and
			// the 8 px gear in the 12 px button. While dark mode is on, the sun and the accent
			// tint are used; otherwise the moon and the shade tint are used.
			renderEventDispatcher.addInstance(
				RenderPhase.GUI_END,
				new StyledElement(
					RenderLayer.TEXTURED,
					new MatrixHolder(ErrorGuard.getMatrix()),
					settingsButton.method_46426() + 2,
					settingsButton.method_46427() + 2,
					0, 8, 8,
					DrawStyle.DrawStyleBuilder.createDefault()
						.setFill(TexturedRect2.fromIdentifierWithColor(GEAR_ICON,
							context.darkModeEnabled ? context.darkModeAccent.getRGB() : context.darkModeShade.getRGB()))
						.build()
				)
			);
			ErrorGuard.popMatrix();
			darkModeStateStack.pop();
			isRenderingDarkMode = false;
		});

		 // Any phase other than END clears the stack first, so after such a tick the stack holds
		 // exactly one false. An END tick pushes false onto whatever entries are already there.
		 TickEvents.frameTicks.register((phase, tickDelta) -> {
			if (phase != TickEvents.TickPhase.END) {
				darkModeStateStack.clear();
			}
			darkModeStateStack.push(false);
		});

	}

	// Defaults: dark mode on, shade 60/60/60 as the icon tint in light mode, and accent
	// 125/125/125 as the icon tint in dark mode.
	@SuppressWarnings("unused")
	public static class DarkModeSettings extends ModuleConfig {

		@Order(0)
		public NamedEntry generalCategory = new NamedEntry("feather.titles.general");
		@Setting(key = "darkModeEnabled", order = @Order(2), nameKey = "feather.modules.darkMode.darkModeEnabled", defaultValue = "true")
		public boolean darkModeEnabled;
		@Setting(key = "darkModeKeybind", order = @Order(3), nameKey = "feather.modules.darkMode.darkModeKeybind", defaultValue = "0")
		public KeyBinding darkModeKeybind;
		@Setting(key = "darkModeShade", order = @Order(4), nameKey = "feather.modules.darkMode.darkModeShade", defaultValue = "60/60/60")
		public Color darkModeShade;
		@Setting(key = "darkModeAccent", order = @Order(5), nameKey = "feather.modules.darkMode.darkModeAccent", defaultValue = "125/125/125")
		public Color darkModeAccent;
		@Setting(key = "darkModeHotbar", order = @Order(6), nameKey = "feather.modules.darkMode.darkModeHotbar", defaultValue = "false")
		public boolean darkModeHotbar;

	}

}
