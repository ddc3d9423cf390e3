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
     * Sends the main menu and sidebar together in one action, rebuilt from scratch on every call
     * so mod detection reflects the current state.
     */
    public void sendMenuVisibility(final boolean showOriginalMenuButton) {
        final List<MainMenuEntry> mainMenuEntries = this.buildMainEntries();
        final List<Category> sidebarCategories = this.buildSidebarItems(showOriginalMenuButton);
        final HomepageSelectionsAction homepageSelectionsAction = new HomepageSelectionsAction(mainMenuEntries, sidebarCategories);

        this.messenger.openInFrontend(homepageSelectionsAction);
    }

    @NotNull
    private List<MainMenuEntry> buildMainEntries() {
        final List<MainMenuEntry> entries = new ArrayList<>();

        entries.add(MainMenuEntry.SINGLEPLAYER);
        entries.add(MainMenuEntry.MULTIPLAYER);
        entries.add(MainMenuEntry.PARTNER_SERVERS);
        entries.add(MainMenuEntry.COSMETICS);
        entries.add(MainMenuEntry.STORE);
        return entries;
    }

    @NotNull
    private List<Category> buildSidebarItems(final boolean showOriginalMenuButton) {
        final List<Category> categories = new ArrayList<>();

        categories.add(Category.SOCIAL);
        categories.add(Category.SCREENSHOTS_HEADER);
        categories.add(Category.MC_SETTINGS);
        categories.add(Category.REALMS);
        categories.add(Category.RESOURCE_PACKS);

        // Each optional category appears only when its check returns true, so the sidebar holds
        // between 5 entries (no mods, no button) and 11 (all present).
        if (PackManager.hasShaderMod()) {
            categories.add(Category.SHADERS);
        }

        if (ModMenuHelper.isModMenuPresent()) {
            categories.add(Category.MOD_MENU);
        }

        if (ReplayModIntegration.isReplayModLoaded()) {
            categories.add(Category.REPLAY_MOD);
        }

        if (FlashbackIntegration.isFlashbackLoaded()) {
            categories.add(Category.FLASHBACK);
        }

        if (IasSupport.isIasLoaded()) {
            categories.add(Category.IAS_MOD);
        }

        // When requested, ORIGINAL_MENU always comes last, after every mod-dependent category.
        if (showOriginalMenuButton) {
            categories.add(Category.ORIGINAL_MENU);
        }

        return categories;
    }

}
