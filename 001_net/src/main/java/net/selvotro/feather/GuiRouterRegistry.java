package net.selvotro.feather;

public final class GuiRouterRegistry {

	private GuiRouterRegistry() {
		// no-op
	}

	public static void registerRoutes(ScreenRouter router) {
		// The route argument is ignored, and each navigation builds a new screen.
		router.register(UiDestination.TITLE, argument -> new CustomTitleScreen());
		router.register(UiDestination.PAUSE, argument -> new CustomPauseScreen());
	}

}
