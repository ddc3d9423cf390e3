/*
 * Builds the home page menu and sends it to the frontend as one HomepageSelectionsMessage. The
 * left column is a fixed list. The header row depends on which integrations and mods are detected
 * when open is called, and on the caller's flag for the original menu. Each getter builds a new
 * list on every call, and the order of the list is the order of the entries.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class MainMenuController {

    private final MessageSender dispatcher;

    @Inject
    public MainMenuController(MessageSender dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void open(boolean showOriginalMenu) {
        List<MainSelection> leftItems = this.getLeftItems();
        List<HeaderSelection> headers = this.getHeaders(showOriginalMenu);

        HomepageSelectionsMessage message = new HomepageSelectionsMessage(leftItems, headers);
        this.dispatcher.sendToFrontend(message);
    }

    /**
     * Always the same five entries in this order, in a new list the caller may change.
     */
    public List<MainSelection> getLeftItems() {
        List<MainSelection> items = new ArrayList<>();

        items.add(MainSelection.SINGLEPLAYER);
        items.add(MainSelection.MULTIPLAYER);
        items.add(MainSelection.COSMETICS);
        items.add(MainSelection.WISH_SETTINGS);
        items.add(MainSelection.QUIT_GAME);

        return items;
    }

    /**
     * The five fixed headers come first. Shaders, mod menu, replay mod, flashback and IAS are then
     * appended in that order, each only when its check passes. The original menu entry comes last
     * and only when requested.
     */
    public List<HeaderSelection> getHeaders(boolean showOriginalMenu) {
        List<HeaderSelection> headers = new ArrayList<>();

        headers.add(HeaderSelection.SOCIAL);
        headers.add(HeaderSelection.SCREENSHOTS_HEADER);

        headers.add(HeaderSelection.MC_SETTINGS);
        headers.add(HeaderSelection.REALMS);
        headers.add(HeaderSelection.RESOURCE_PACKS);

        if (ResourcePackManager.isShaderSupported()) {
            headers.add(HeaderSelection.SHADERS);
        }

        if (ModMenuIntegration.isAvailable()) {
            headers.add(HeaderSelection.MOD_MENU);
        }
        if (ScreenState.isReplayModLoaded()) {
            headers.add(HeaderSelection.REPLAY_MOD);
        }

        if (FlashbackIntegration.isFlashbackLoaded()) {
            headers.add(HeaderSelection.FLASHBACK);
        }

        if (IasIntegration.isIasLoaded()) {
            headers.add(HeaderSelection.IAS_MOD);
        }

        if (showOriginalMenu) {
            headers.add(HeaderSelection.ORIGINAL_MENU);
        }

        return headers;
    }

}
