/*
 * Holds static route registration only, mapping three WishUiDestination values to screen factories
 * on a WishScreenRouter, where each factory receives the route argument.
 */
package net.selvotro.feather;

import java.util.Collections;

public final class Routes {

	private Routes() {
	}

	public static void registerRoutes(WishScreenRouter router) {
		// MODS ignores its argument and opens the settings screen with null, while MOD_SETTINGS
		// forwards the argument.
		router.register(WishUiDestination.MODS, argument -> new WishSettingsScreen2(null));
		router.register(WishUiDestination.MOD_SETTINGS, argument -> new WishSettingsScreen2(argument));
		router.register(WishUiDestination.MODULE_PRESETS, argument -> {
			// A null argument falls back to a Request built from an empty list, false and true, so
			// the preset screen always gets a non-null request.
			WishModulePresetScreen.Request request = argument != null
					? argument
					: new WishModulePresetScreen.Request(Collections.emptyList(), false, true);
			return new WishModulePresetScreen(request.types(), request.showLanding(), request.goHome());
		});
	}
}
