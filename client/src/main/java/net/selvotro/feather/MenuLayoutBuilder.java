/*
 * Assembles the home screen layout and sends it to the frontend as one HomepageSelectionsPacket.
 * The main list is fixed at five entries. The header list starts with five fixed entries, appends
 * optional ones when runtime checks pass, and puts ORIGINAL_MENU last when the caller asks for it.
 * Each list keeps insertion order and goes into the packet in that order.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
class MenuLayoutBuilder {

    private final MessageSender layoutPublisher;

    @Inject
    MenuLayoutBuilder(MessageSender layoutPublisher) {
        this.layoutPublisher = layoutPublisher;
    }

    /**
     * Example: with hasOriginal true and only the shader check passing, the header is SOCIAL,
     * SCREENSHOTS_HEADER, MC_SETTINGS, REALMS, RESOURCE_PACKS, SHADERS, ORIGINAL_MENU.
     */
    public void publishLayout(boolean hasOriginal) {
        List<MainSelection> cards = buildMainItems();
        List<HeaderSelection> header = buildSideItems(hasOriginal);

        HomepageSelectionsPacket packet = new HomepageSelectionsPacket(cards, header);
        layoutPublisher.sendToFrontend(packet);
    }

    @NotNull
    private List<MainSelection> buildMainItems() {
        List<MainSelection> items = new ArrayList<>();
        items.add(MainSelection.SINGLEPLAYER);
        items.add(MainSelection.MULTIPLAYER);
        items.add(MainSelection.PARTNER_SERVERS);
        items.add(MainSelection.COSMETICS);
        items.add(MainSelection.STORE);
        return items;
    }

    @NotNull
    private List<HeaderSelection> buildSideItems(boolean hasOriginal) {
        List<HeaderSelection> items = new ArrayList<>();
        items.add(HeaderSelection.SOCIAL);
        items.add(HeaderSelection.SCREENSHOTS_HEADER);
        items.add(HeaderSelection.MC_SETTINGS);
        items.add(HeaderSelection.REALMS);
        items.add(HeaderSelection.RESOURCE_PACKS);
        // These checks run on every call, so the header reflects their results at publish time.
        if (ResourcePackManager.isShaderSupported()) {
            items.add(HeaderSelection.SHADERS);
        }
        if (ModMenuIntegration.isAvailable()) {
            items.add(HeaderSelection.MOD_MENU);
        }
        if (ScreenState.isReplayModLoaded()) {
            items.add(HeaderSelection.REPLAY_MOD);
        }
        if (FlashbackIntegration.isFlashbackLoaded()) {
            items.add(HeaderSelection.FLASHBACK);
        }
        if (IasIntegration.isIasLoaded()) {
            items.add(HeaderSelection.IAS_MOD);
        }

        if (hasOriginal) {
            items.add(HeaderSelection.ORIGINAL_MENU);
        }

        return items;
    }
}
