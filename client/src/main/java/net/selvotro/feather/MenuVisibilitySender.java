/*
 * Sends the homepage menu layout to the frontend as one HomepageSelectionsAction through the
 * injected WindowLauncher. It has a list of main entries and a list of sidebar categories. The
 * main list always holds the same five entries in a fixed order. The sidebar always starts with
 * five fixed categories, then adds one category for each detected optional mod, then ORIGINAL_MENU
 * when the caller asks for it. The order of additions is the order in which the items are sent.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class MenuVisibilitySender {

    private final WindowLauncher messenger;

    @Inject
    MenuVisibilitySender(final WindowLauncher messenger) {
        this.messenger = messenger;
    }

    /**
     * The flag affects only the sidebar list, and both lists are rebuilt on every call.
     */
    public void sendMenuVisibility(final boolean showOriginalMenuButton) {
        final List<MainSelection> mainMenuEntries = this.buildMainEntries();
        final List<HeaderSelection> sidebarCategories = this.buildSidebarItems(showOriginalMenuButton);
        final HomepageSelectionsAction homepageSelectionsAction = new HomepageSelectionsAction(mainMenuEntries, sidebarCategories);

        this.messenger.openInFrontend(homepageSelectionsAction);
    }

    @NotNull
    private List<MainSelection> buildMainEntries() {
        final List<MainSelection> entries = new ArrayList<>();

        entries.add(MainSelection.SINGLEPLAYER);
        entries.add(MainSelection.MULTIPLAYER);
        entries.add(MainSelection.PARTNER_SERVERS);
        entries.add(MainSelection.COSMETICS);
        entries.add(MainSelection.STORE);
        return entries;
    }

    @NotNull
    private List<HeaderSelection> buildSidebarItems(final boolean showOriginalMenuButton) {
        final List<HeaderSelection> categories = new ArrayList<>();

        categories.add(HeaderSelection.SOCIAL);
        categories.add(HeaderSelection.SCREENSHOTS_HEADER);
        categories.add(HeaderSelection.MC_SETTINGS);
        categories.add(HeaderSelection.REALMS);
        categories.add(HeaderSelection.RESOURCE_PACKS);

        // Each presence check runs again on every call. For example, with only the shader check
        // true and the flag set, the sidebar has seven items, with SHADERS sixth and ORIGINAL_MENU
        // seventh.
        if (PackManager.hasShaderMod()) {
            categories.add(HeaderSelection.SHADERS);
        }

        if (ModMenuHelper.isModMenuPresent()) {
            categories.add(HeaderSelection.MOD_MENU);
        }

        if (ScreenState.isReplayModLoaded()) {
            categories.add(HeaderSelection.REPLAY_MOD);
        }

        if (FlashbackIntegration.isFlashbackLoaded()) {
            categories.add(HeaderSelection.FLASHBACK);
        }

        if (IasSupport.isIasLoaded()) {
            categories.add(HeaderSelection.IAS_MOD);
        }

        // This button is appended after every mod-dependent category, so it is always last when
        // present.
        if (showOriginalMenuButton) {
            categories.add(HeaderSelection.ORIGINAL_MENU);
        }

        return categories;
    }

}
