/*
 * Maps the title and pause destinations to factories that ignore the argument and build a new
 * screen each time.
 */
package net.selvotro.feather;

public final class GuiRouterRegistry {

	private GuiRouterRegistry() {
		// no-op
	}

	public static void registerRoutes(WishScreenRouter router) {
		router.register(WishUiDestination.TITLE, argument -> new WishTitleScreen());
		router.register(WishUiDestination.PAUSE, argument -> new WishPauseScreen());
	}

}
