/*
 * Builds the pause panel from a UI template, with main link entries, footer buttons and a header
 * fed by the friend-count stream. A subscription to the account list keeps the account area
 * current. Services are fetched from ServiceLocator at construction.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

class PauseMenu extends RoutedPanel {
	static final String LAYOUT_PATH = "dawn:ui/menu/pause.xml";

	PauseMenu(WishPauseScreen.PauseSections menu) {
		super("Pause");
		WishMenuData data = ServiceLocator.getInstance(WishMenuData.class);
		AccountStateHolder accounts = ServiceLocator.getInstance(AccountStateHolder.class);
		SocialDataService social = ServiceLocator.getInstance(SocialDataService.class);

		// The node lookups below, "links" and "footer", rely on names defined in this template.
		UiRoot names = UiLoader.loadTemplate("wish:ui/menu/pause.xml").instantiate(this);
		HomeMenu.styleLogo(names);
		HomeMenu.addEntries(names.getNode("links", SceneNode.class), menu.getMainEntries(), data);
		SceneNode footer = names.getNode("footer", SceneNode.class);
		for (WishMenuData.Entry entry : menu.getFooterEntries()) {
			Button button = new Button(TextSequence.of(entry.getLabel()), Button.ButtonVariant.SECONDARY);
			// Each button runs the menu action named by its entry's slug.
			button.setAction(() -> data.runMenuAction(entry.getSlug()));
			footer.addChild(button);
		}
		Observable<Integer> socialCount = social.friendCountStream();
		HomeMenu.buildHeader(names, menu.getHeaderEntries(), false, data, null, socialCount);
		// Account list updates are moved onto the panel's property scheduler before they fill the
		// account area; the subscription is tracked against the handle that register passes in.
		register(d -> Disposables.track(accounts.observeAccountList()
				.observeOn(getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
				.subscribe(value -> HomeMenu.fillAccount(names, value)), d));
	}
}
