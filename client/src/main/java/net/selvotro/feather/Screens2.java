/*
 * Builds game screens by wrapping a page supplier in a NativeScreenHost tagged with a
 * WishUiDestination, and registers some of these builders on a WishScreenRouter. Most hosts get a
 * null parent, while the crosshair and friends screens capture the screen current at build time as
 * their parent. Partner-server and pack screens also get a key that tells their variants apart.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import net.minecraft.class_437;

/** Factory for Wish screens and the routes that open them. */
@ProfileClass
public final class Screens2 {

	private Screens2() {}

	public static class_437 newServerForm(boolean create) {
		return new NativeScreenHost(WishUiDestination.WAYPOINTS, () -> new WaypointsPage(create), null);
	}

	/** Wish AutoText screen. */
	public static class_437 autoTextScreen() {
		return new NativeScreenHost(WishUiDestination.AUTOTEXT, () -> {
			WishPage page = new WishPage("AutoText", "auto-text-window", "wish:ui/editors/autotext.css");
			page.setTitle(FlowTranslator.translate("autoText.title"));
			page.getContentPanel().addChild(new AutoTextEditor(false));
			return page;
		}, null);
	}

	/** Wish chat-tabs screen. */
	public static class_437 chatTabsScreen() {
		return new NativeScreenHost(WishUiDestination.CHAT_TABS, () -> {
			WishPage page = new WishPage("Chat Tabs", "chat-tabs-window", "wish:ui/editors/chat-tabs.css");
			page.setTitle(FlowTranslator.translate("chatTab.title"));
			page.getContentPanel().addChild(new ChatTabOptions(false));
			return page;
		}, null);
	}

	/** Wish crosshair settings screen. */
	public static class_437 crosshairScreen(boolean reachable) {
		final class_437 parent = MinecraftHelper.getCurrentScreen();
		// The single-element array lets the page supplier hand its view to the onDestroy callback;
		// it stays null if the supplier never ran, which is why the callback checks it before
		// saving.
		final CrosshairOptions[] view = new CrosshairOptions[1];
		return new NativeScreenHost(WishUiDestination.CROSSHAIR, () -> {
			WishPage page = new WishPage("Crosshair", "crosshair-window", "wish:ui/editors/crosshair.css");
			page.setTitle(FlowTranslator.translate("crosshair.title"));
			view[0] = new CrosshairOptions(reachable, false);
			page.getContentPanel().addChild(view[0]);
			return page;
		}, parent).setOnDestroy(() -> {
			if (view[0] != null) {
				view[0].saveSelection();
			}
		});
	}

	/** Registers the routes to the screens built here. */
	public static void registerRoutes(WishScreenRouter router) {
		// Each handler receives the router's argument i; only the partner-servers route reads it.
		router.register(WishUiDestination.SCREENSHOTS, i -> createSettingsScreen());
		router.register(WishUiDestination.OPEN_WORLD, i -> createAccountScreen());
		router.register(WishUiDestination.PARTNER_SERVERS,
				i -> createPartnerServersScreen(Boolean.TRUE.equals(i)));
		router.register(WishUiDestination.RESOURCE_PACKS,
				i -> createPacksScreen(ModrinthModels.ProjectType.RESOURCE_PACK));
		router.register(WishUiDestination.SHADERS, i -> createPacksScreen(ModrinthModels.ProjectType.SHADER));
	}

	public static class_437 createSettingsScreen() {
		return new NativeScreenHost(WishUiDestination.SCREENSHOTS, ScreenshotsPage::new, null);
	}

	public static class_437 createAccountScreen() {
		return new NativeScreenHost(WishUiDestination.OPEN_WORLD, OpenWorldPage::new, null);
	}

	public static NativeScreenHost createPartnerServersScreen(boolean eventsFirst) {
		// Each flag value maps to its own key constant below, so the two variants get distinct
		// keys.
		return new NativeScreenHost(WishUiDestination.PARTNER_SERVERS, () -> new PartnerServersPage(eventsFirst), null)
				.setKey(eventsFirst ? partnerServersEventsKey : partnerServersKey);
	}

	public static final Object partnerServersKey = "partner-servers";
	public static final Object partnerServersEventsKey = "partner-servers-events";

	public static class_437 createPacksScreen(ModrinthModels.ProjectType type) {
		return new NativeScreenHost(
				type == ModrinthModels.ProjectType.SHADER ? WishUiDestination.SHADERS : WishUiDestination.RESOURCE_PACKS,
				() -> new PacksPage(type), null
		).setKey("packs-" + type.name());
	}

	public static class_437 createFriendsScreen() {
		// Captured when this method runs and passed as the host's parent, unlike the null parent
		// used by most builders here.
		final class_437 parent = MinecraftHelper.getCurrentScreen();
		return new NativeScreenHost(WishUiDestination.STORE, SocialScreen::new, parent);
	}
}
