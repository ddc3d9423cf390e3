package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import org.junit.jupiter.api.Test;

/**
 * The title page's layout, instantiated through the program's loader onto the page as TitlePage
 * does, holds every node the page, its header and bottom dock take, by name and type.
 */
class TitleLayoutTest {

    @Test
    void titleLayoutHoldsEveryNodeThePageTakes() {
        UiRoot names = UiLoader.loadTemplate("wish:ui/menu/title.xml").instantiate(new RoutedPanel("Title"));
        // TitlePage
        for (String name : new String[] {"links", "serverList", "servers", "alerts", "serverBlock", "items"}) {
            names.getNode(name, SceneNode.class);
        }
        for (String name : new String[] {"launcherNotice", "launcherNoticeDismiss", "launcherNoticeBlock",
                "discordButton", "cloakCard", "cloakDismiss", "cloakBlock", "streak", "banner",
                "bannerTitleStrip", "account", "welcomeOverlay"}) {
            names.getNode(name, Box.class);
        }
        for (String name : new String[] {"version", "launcherNoticeDismissIcon", "discordIcon", "discordSubtitle",
                "cloakTitle", "cloakSubtitle", "cloakDismissIcon", "streakLabel", "streakReward", "bannerTitle",
                "avatarFallback", "username", "welcomeTextPrefix", "welcomeUsername", "welcomeHintText",
                "welcomeClockText"}) {
            names.getNode(name, TextElement.class);
        }
        for (String name : new String[] {"cloakImage", "streakImage", "bannerImage", "avatar"}) {
            names.getNode(name, ImageElement.class);
        }
        // the quit button, the bottom dock (WishTitlePageHelper) and the welcome overlay's button
        for (String name : new String[] {"quit", "topStarBtn", "accountBtn", "wishCoinsBtn", "resourcePacksBtn",
                "modsBtn", "toggleVanillaBtn", "welcomeDismissBtn"}) {
            assertInstanceOf(Button.class, names.findNode(name), name);
        }
    }
}
