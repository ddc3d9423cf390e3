package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the home page link column and the top menu header from {@link WishMenuData.Entry}s,
 * instantiating markup templates via {@link UiLoader#loadTemplate}.
 */
final class HomeMenu {

    /**
     * Template for one entry of the home page link column.
     */
    static final String HOME_LINK_LAYOUT = "dawn:ui/menu/home-link.xml";

    /**
     * Template for one item of the home page top menu.
     */
    static final String MENU_ITEM_LAYOUT = "dawn:ui/menu/main-menu-item.xml";

    /**
     * Style class marking a contrast home page link.
     */
    static final String CONTRAST_CLASS = "contrast";

    /**
     * Style class marking an account chip that is display-only.
     */
    static final String READONLY_CLASS = "readonly";

    /**
     * Translation key for the label of the leading mods shortcut.
     */
    private static final String FEATHER_MODS_KEY = "homePage.topMenu.featherMods";

    private HomeMenu() {
    }

    /**
     * Builds a column of link nodes, one per entry.
     *
     * @param links the column which receives the entries
     * @param entries the entries to render in order
     * @param data supplies the navigation actions
     */
    static void addEntries(SceneNode links, List<WishMenuData.Entry> entries, WishMenuData data) {
        for (WishMenuData.Entry entry : entries) {
            links.addChild(buildLink(entry, data));
        }
    }

    private static SceneNode buildLink(WishMenuData.Entry entry, WishMenuData data) {
        var names = UiLoader.loadTemplate("wish:ui/menu/home-link.xml").create();
        Box link = (Box) names.getRoot();
        // The slug doubles as a style class, so per-entry styling keys off the slug.
        link.getStyleSet().addName(entry.getSlug());
        if (entry.isContrast()) {
            link.getStyleSet().addName(CONTRAST_CLASS);
        }
        setImage(names.getNode("icon", ImageElement.class), entry.getIcon());
        names.getNode("label", TextElement.class).setContent(TextSequence.of(entry.getLabel()));
        bindPress(link, () -> data.runMenuAction(entry.getSlug()));
        return link;
    }

    /**
     * Fills the header bar with its menu items and account chip.
     *
     * @param names the instantiated header tree
     * @param header the main-menu items, in render order
     * @param modsItem whether the leading mods shortcut is shown
     * @param data supplies the navigation actions
     * @param onAccount runs when the account chip is pressed, {@code null} renders the chip display-only
     * @param socialCount the count shown on the social item
     */
    static void buildHeader(UiRoot names, List<WishMenuData.Entry> header, boolean modsItem, WishMenuData data, @Nullable Runnable onAccount, Observable<Integer> socialCount) {
        Box account = names.getNode("account", Box.class);
        if (onAccount != null) {
            bindPress(account, onAccount);
        } else {
            account.getStyleSet().addName(READONLY_CLASS);
        }
        names.getNode("avatarFallback", TextElement.class).setContent(TextSequence.of(String.valueOf((char) 0xf007)));
        SceneNode items = names.getNode("items", SceneNode.class);
        // Tracks the most recently added item, so only the final one is marked "last". It stays
        // null when there is no mods item and no header entries.
        Box last = null;
        if (modsItem) {
            last = buildItem(null, (char) 0xf005, FlowTranslator.translate(FEATHER_MODS_KEY), data::openShiftMenu, null);
            items.addChild(last);
        }
        for (WishMenuData.Entry entry : header) {
            // Only the entry with slug "social" shows a counter.
            Observable<Integer> counter = "social".equals(entry.getSlug()) ? socialCount : null;
            // A glyph of '\0' selects the icon image path in buildItem.
            last = buildItem(entry.getIcon(), '\0', entry.getLabel(), () -> data.runMenuAction(entry.getSlug()), counter);
            items.addChild(last);
        }
        if (last != null) {
            last.getStyleSet().addName("last");
        }
    }

    /**
     * Applies the selected account to the header account chip.
     *
     * @param names the instantiated header tree
     * @param accounts the account list, decides visibility
     */
    static void fillAccount(UiRoot names, AccountModels.AccountList accounts) {
        Box chip = names.getNode("account", Box.class);
        // An empty Optional hides the chip. The username and avatar are then left untouched.
        AccountModels.MinecraftAccount selected = accounts.findSelectedAccount().orElse(null);
        chip.setShown(selected != null);
        if (selected == null) {
            return;
        }
        names.getNode("username", TextElement.class).setContent(TextSequence.of(selected.getName()));
        names.getNode("avatar", ImageElement.class).setSource(faceUrl(selected.getId()));
    }

    private static Box buildItem(@Nullable String icon, char glyph, String label, Runnable action, @Nullable Observable<Integer> counter) {
        var names = UiLoader.loadTemplate("wish:ui/menu/main-menu-item.xml").create();
        Box item = (Box) names.getRoot();
        ImageElement image = names.getNode("icon", ImageElement.class);
        // A glyph of 0 keeps the image node. A null icon then hides it through setImage.
        if (glyph != 0) {
            // Replace the icon image with a glyph text node in the same parent
            TextElement glyphText = new TextElement(TextSequence.of(String.valueOf(glyph)));
            glyphText.getStyleSet().addName("fa-icon");
            glyphText.getStyleSet().addName("item-glyph");
            SceneNode content = image.getParent().orElseThrow(IllegalStateException::new);
            content.removeChild(image);
            content.addChild(glyphText);
        } else {
            setImage(image, icon);
        }
        names.getNode("tooltipText", TextElement.class).setContent(TextSequence.of(label));
        Box counterBadge = names.getNode("counter", Box.class);
        // Hidden until a positive count arrives
        counterBadge.setShown(false);
        if (counter != null) {
            TextElement counterText = names.getNode("counterText", TextElement.class);
            // Registered on the item so the subscription is disposed with it. Repeated counts are
            // dropped, and updates run on the item's property scheduler.
            item.register(d -> Disposables.track(counter.distinctUntilChanged()
                    .observeOn(item.getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP))
                    .subscribe(given -> {
                        boolean any = given > 0;
                        counterBadge.setShown(any);
                        // Counts above 9 show "9+", so 12 shows "9+". Zero or negative counts hide
                        // the badge.
                        counterText.setContent(TextSequence.of(given > 9 ? "9+" : String.valueOf(given)));
                    }), d));
        }
        bindPress(names.getNode("block", Box.class), action);
        return item;
    }

    /**
     * Invokes the action on a left-click release over the node, cancelled on exit.
     *
     * @param element the clicked node
     * @param action runs on release
     */
    static void bindPress(InputEventNode element, Runnable action) {
        // One-element array so both listeners can share mutable state. An action fires only for a
        // press followed by a release on this element. A release with no prior press is ignored.
        boolean[] pressed = new boolean[1];
        element.register(d -> {
            Disposables.track(element.observePointerPressed().filter(given -> given.isLeftButton()).subscribe(given -> {
                var e = given;
                if (e.isPress()) {
                    pressed[0] = true;
                } else if (e.isRelease() && pressed[0]) {
                    pressed[0] = false;
                    action.run();
                }
            }), d);
            // Leaving the element clears the press. Dragging out, back in and releasing therefore
            // runs nothing.
            Disposables.track(element.observeRouted(InputEventNode.pointerExitedEvent, RouteMode.Direct, true).subscribe(given -> {
                pressed[0] = false;
            }), d);
        });
    }

    /**
     * Recolours the top bar logo when it is an image.
     *
     * @param names the instantiated top bar tree
     */
    static void styleLogo(UiRoot names) {
        SceneNode logo = names.findNode("logo");
        // A missing or non-image logo is left unchanged.
        if (logo instanceof ImageElement) {
            LogoRecolorer.applyToImage((ImageElement) logo);
        }
    }

    /**
     * Sets an image source or hides the image when the source is absent.
     *
     * @param image the image node
     * @param source the source URL, {@code null} hides the image
     */
    static void setImage(ImageElement image, @Nullable String source) {
        if (source == null) {
            image.setShown(false);
            return;
        }
        image.setSource(source);
    }

    // Skin render URLs, keyed by the profile id without dashes
    static String faceUrl(UUID minecraftId) {
        // Dashes are stripped, so the id is sent as 32 hex digits. The face is requested 64 wide
        // and the full body 512 wide.
        return "https://api.example/skin/face/" + minecraftId.toString().replace("-", "") + "?width=64";
    }

    static String fullBodyUrl(UUID minecraftId) {
        return "https://api.example/skin/fullbody/" + minecraftId.toString().replace("-", "") + "?width=512";
    }
}
