/*
 * Turns the game's key mappings into a searchable list and keeps a most-recent-first list of the
 * entries pressed from it. Movement and core keys are left out, as are some mappings when
 * hideBound is set. The module's keybind opens or closes KeybindSearchScreen. Picking an entry
 * presses its mapping once, closes that screen and moves the entry to the front of the recent
 * list. The lists are rebuilt on initialize and onReload, and on screen changes that leave a
 * class_6599.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_6599;

@Singleton
@ThemeBinding(primaryType = ModuleType.SEARCH_KEYBIND, secondaryType = @ModuleInfo2(
		translationKey = "wish.modulename.searchkeybind",
		iconUrl = "https://assets.example/assets/game/mods/searchkeybind.svg",
		description = "wish.moduledescription.searchkeybind",
		dependencies = {}
))
public class SearchKeybindModule extends ModBase<SearchKeybindModule.SearchKeybindSettings> {
	private final KeyBindHandler keyBindRegistry;
	private final class_310 minecraft;
	private final MinecraftGuiRenderManager renderManager;

	// Matched as substrings of each mapping's translation key, so key.hotbar also covers keys such
	// as key.hotbar.1.
	private static final Set<String> ignoredKeys;

	static {
		ignoredKeys = new HashSet<>();
		ignoredKeys.add("key.attack");
		ignoredKeys.add("key.use");
		ignoredKeys.add("key.left");
		ignoredKeys.add("key.right");
		ignoredKeys.add("key.back");
		ignoredKeys.add("key.forward");
		ignoredKeys.add("key.jump");
		ignoredKeys.add("key.sneak");
		ignoredKeys.add("key.sprint");
		ignoredKeys.add("key.drop");
		ignoredKeys.add("key.hotbar");
		ignoredKeys.add("key.fullscreen");
	}

	// Rebuilt by refreshEntries, which also empties recentEntries, so each refresh clears the
	// recent history.
	private final List<SearchEntry> allEntries = new ArrayList<>();
	private final List<SearchEntry> recentEntries = new ArrayList<>();

	@Inject
	SearchKeybindModule(KeyBindHandler keyBindRegistry, class_310 minecraft, MinecraftGuiRenderManager renderManager) {
		this.keyBindRegistry = keyBindRegistry;
		this.minecraft = minecraft;
		this.renderManager = renderManager;
	}

	@Override
	public void initialize() {
		// The keybind is passed as a supplier so that the handler can read the current config
		// value; presses are ignored while the module is disabled.
		this.keyBindRegistry.register(() -> this.config.keybind, () -> {
			if (!this.isEnabled3()) {
				return;
			}

			this.toggleScreen();
		});

		ScreenEvents2.OPEN_SCREEN_EVENT.register((ScreenEvents2.ScreenOpenListener) other -> {
			class_437 screen = MinecraftHelper.getCurrentScreen();
			if (screen == null) {
				return other;
			}

			// Refreshes when leaving a class_6599 for a screen of another type. The incoming
			// screen is passed through unchanged.
			if (screen instanceof class_6599) {
				if (!(other instanceof class_6599)) {
					this.refreshEntries();
				}
			}

			return other;
		});

		ScreenEvents2.CLOSE_SCREEN_EVENT.register((ScreenEvents2.ScreenCloseListener) () -> {
			class_437 screen = MinecraftHelper.getCurrentScreen();
			if (screen == null) {
				return;
			}

			// On close, refreshes only when the screen being closed is a class_6599.
			if (!(screen instanceof class_6599)) {
				return;
			}

			this.refreshEntries();
		});

		this.refreshEntries();
	}

	public void refreshEntries() {
		this.allEntries.clear();
		this.recentEntries.clear();

		for (class_304 mapping : this.minecraft.field_1690.field_1839) {
			if (ignoredKeys.stream().anyMatch(match -> mapping.method_1431().contains(match))) {
				continue;
			}
			// With hideBound set, mappings for which method_1415() returns false are skipped.
			if (this.config.hideBound && !mapping.method_1415()) {
				continue;
			}

			this.allEntries.add(new SearchEntry(mapping));
		}
	}

	public void toggleScreen() {
		if (!(MinecraftHelper.getCurrentScreen() instanceof KeybindSearchScreen)) {
			MinecraftHelper.openScreen(new KeybindSearchScreen(this, this.renderManager));
		} else {
			// Opening null closes the current screen, so the same key both opens and closes the
			// search screen.
			MinecraftHelper.openScreen((class_437) null);
		}
	}

	public List<SearchEntry> getAllEntries() {
		return allEntries;
	}

	public List<SearchEntry> getRecentEntries() {
		return recentEntries;
	}

	public void addToRecent(SearchEntry entry) {
		// The press happens before the search screen closes and before the recent list changes.
		entry.press();

		if (MinecraftHelper.getCurrentScreen() instanceof KeybindSearchScreen) {
			MinecraftHelper.openScreen((class_437) null);
		}

		// SearchEntry does not override equals, so this removes the same instance only. That keeps
		// an entry from appearing twice in the list.
		this.recentEntries.remove(entry);
		this.recentEntries.add(0, entry);

		// With entryCount 5, adding a sixth distinct entry drops the oldest one at index 5; with
		// entryCount 0, the list ends up empty after every add.
		if (this.recentEntries.size() > this.config.entryCount) {
			this.recentEntries.remove(this.recentEntries.size()-1);
		}
	}

	public static class SearchEntry {

		public class_304 mapping;
		public String translationKey;
		public String name;
		public String categoryName;

		public SearchEntry(class_304 mapping) {
			this.mapping = mapping;
			this.translationKey = mapping.method_1431();
			this.name = TextUtils.translate(mapping.method_1431());
			this.categoryName = TextUtils.translate(mapping.method_1423().comp_4879().method_42093("key.category"));
		}

		public void press() {
			((PressCounter) this.mapping).incrementPress();
			this.mapping.method_23481(true);
			this.mapping.method_23481(false);
		}
	}

	@Override
	public void onReload() {
		super.onReload();
		this.refreshEntries();
	}

	public static class SearchKeybindSettings extends ModuleConfig {
		@SettingInfo(key = "keybind", translationKey = "wish.commonterm.keybind", defaultValue = "0", order = @Order(value = 0))
		public KeyCombo keybind;

		@SettingInfo(key = "entryCount", translationKey = "wish.modules.searchkeybind.entryCount", defaultValue = "5", order = @Order(value = 1))
		@Range(max = 12)
		public int entryCount;

		@SettingInfo(key = "hideBound", translationKey = "wish.modules.searchkeybind.hideBound", defaultValue = "false", order = @Order(value = 2))
		public boolean hideBound;
	}
}
