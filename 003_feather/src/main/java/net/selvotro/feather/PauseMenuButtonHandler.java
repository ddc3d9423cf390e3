/*
 * Carries out a menu button press that arrives from the frontend as a SelectionAction. The
 * selection slug is looked up in three enums in a fixed order, and the matched constant picks one
 * action. That action either opens a game screen through minecraft.method_1507, calls one of the
 * injected services, or hands a disconnect to the scheduler. Many actions first call hideOverlay
 * and then update on the HudController. Success is reported before any lookup runs, and a slug
 * that matches nothing ends in an IllegalStateException.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_429;
import net.minecraft.class_4325;
import net.minecraft.class_436;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_447;
import net.minecraft.class_457;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_5522;

/**
 * Handles PRESS_BUTTON messages. The selection slug is matched against MainSelection, then
 * HeaderSelection, then HudTarget, and the first enum with a matching slug decides the action.
 */
@Singleton
public class PauseMenuButtonHandler implements MessageHandler<SelectionAction, CallbackMessage2, CallbackMessage> {

    private final SessionHandler cosmeticsUi;
    private final MainMenuHandler originalMenu;
    private final PauseScreenButtons pauseScreen;
    /**
     * Read only by createParentScreen, which uses it to decide whether screens get a parent.
     */
    private final ScreenHolder2 connectionState;
    /**
     * Most branches that leave the menu call hideOverlay and then update on this controller before
     * their own step.
     */
    private final HudController menuController;
    /**
     * SCREENSHOTS and SCREENSHOTS_HEADER both call openColorPicker on this dispatcher.
     */
    private final MenuDispatcher screenshots;
    private final TaskScheduler scheduler;
    /**
     * RESOURCE_PACKS calls onReload on this manager, and SHADERS calls onUnload.
     */
    private final PackManager resourcePacks;
    private final SocialModule social;
    private final CollectionManager store;
    private final OpenWorldManager worldState;
    private final OpenWorldPacketSender worldOpener;
    private final class_310 minecraft;

    @Inject
    PauseMenuButtonHandler(class_310 minecraft, SessionHandler cosmeticsUi, MainMenuHandler originalMenu,
                           PauseScreenButtons pauseScreen, ScreenHolder2 connectionState,
                           HudController menuController, MenuDispatcher screenshots,
                           SocialModule social, TaskScheduler scheduler,
                           PackManager resourcePacks, CollectionManager store,
                           OpenWorldManager worldState, OpenWorldPacketSender worldOpener) {
        this.minecraft = minecraft;
        this.cosmeticsUi = cosmeticsUi;
        this.originalMenu = originalMenu;
        this.pauseScreen = pauseScreen;
        this.connectionState = connectionState;
        this.menuController = menuController;
        this.screenshots = screenshots;
        this.scheduler = scheduler;
        this.resourcePacks = resourcePacks;
        this.social = social;
        this.store = store;
        this.worldState = worldState;
        this.worldOpener = worldOpener;
    }

    @Override
    public void handle(SelectionAction selectionAction, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        // Success is sent before the slug is looked up. By the time a later branch throws,
        // including the IllegalStateException for an unknown slug, the caller has already been
        // told success.
        onSuccess.accept(new CallbackMessage2("success"));

        // MainSelection is searched first. If a slug is shared with a HeaderSelection or HudTarget
        // constant, this branch wins and the later lookups never run.
        MainSelection pauseAction = Arrays.stream(MainSelection.values()).filter(v -> v.getSlug().equals(selectionAction.getSelection())).findAny().orElse(null);
        if (pauseAction != null) {
            // A constant with no case falls through the switch and does nothing. The return below
            // still stops the later enum lookups.
            switch (pauseAction) {
                case SINGLEPLAYER:
                    // SINGLEPLAYER, MULTIPLAYER and REALMS each build their screen around a fresh
                    // class_442 parent rather than the one from createParentScreen.
                    minecraft.method_1507(new class_526(new class_442()));
                    break;
                case MULTIPLAYER:
                    minecraft.method_1507(new class_500(new class_442()));
                    break;
                case COSMETICS:
                    cosmeticsUi.start();
                    break;
                case SCREENSHOTS:
                    screenshots.openColorPicker();
                    break;
                case QUIT_GAME:
                    minecraft.method_1592();
                    break;
                case WISH_SETTINGS:
                    InjectedScreen.open();
                    break;
                case BACK_TO_GAME:
                    // hideOverlay runs before method_1507 is given null.
                    menuController.hideOverlay();
                    minecraft.method_1507(null);
                    break;
                case OPTIONS:
                    openOptions();
                    break;
                case STORE:
                    menuController.hideOverlay();
                    menuController.update();
                    store.resetCollection();
                    break;
                case MINECRAFT_FOLDER:
                    // Reads field_1697 from the static class_310.method_1551() instance, not from
                    // the injected minecraft field.
                    DesktopHelper.openFile(class_310.method_1551().field_1697);
                    break;
                case PARTNER_SERVERS:
                    menuController.hideOverlay();
                    menuController.update();
                    menuController.load();
                    break;
                case DISCONNECT:
                case SAVE_AND_QUIT:
                    // DISCONNECT and SAVE_AND_QUIT share one path. The disconnect is passed to
                    // scheduleInline with 1L instead of being run inside this handler.
                    scheduler.scheduleInline(pauseScreen::disconnect, 1L);
                    break;
                case SERVER_LINKS:
                    // Does nothing when minecraft or its field_1724 is null.
                    if (minecraft != null && minecraft.field_1724 != null) {
                        minecraft.field_1724.field_3944.method_72016();
                    }
                    break;
                case PLAYER_REPORTING:
                    minecraft.method_1507(new class_5522());
                    break;
                case ADVANCEMENTS:
                    // ADVANCEMENTS and STATISTICS read minecraft.field_1724 without a check, so
                    // they need it to be set when the button is pressed.
                    minecraft.method_1507(new class_457(minecraft.field_1724.field_3944.method_2869()));
                    break;
                case STATISTICS:
                    minecraft.method_1507(new class_447(null, minecraft.field_1724.method_3143()));
                    break;
                case OPEN_TO_LAN:
                    minecraft.method_1507(new class_436(null));
                    break;
                case OPEN_WORLD:
                    menuController.hideOverlay();
                    menuController.update();
                    worldOpener.sendOpenWorldStart();
                    break;
                case MOD_MENU:
                    ModMenuHelper.openModsScreen();
                    break;
            }
            return;
        }

        // Reached only when no MainSelection slug matched.
        HeaderSelection category = Arrays.stream(HeaderSelection.values()).filter(v -> v.getSlug().equals(selectionAction.getSelection())).findAny().orElse(null);
        if (category != null) {
            switch (category) {
                case SOCIAL:
                    menuController.hideOverlay();
                    menuController.update();
                    social.openScreen(false);
                    break;
                case MC_SETTINGS:
                    // MC_SETTINGS and OPTIONS both go through openOptions, so they open the same
                    // options screen.
                    openOptions();
                    break;
                case REALMS:
                    minecraft.method_1507(new class_4325(new class_442()));
                    break;
                case REPLAY_MOD:
                    ScreenState.openReplayModScreen();
                    break;
                case FLASHBACK:
                    FlashbackIntegration.openReplayScreen();
                    break;
                case IAS_MOD:
                    IasSupport.openAccountScreen();
                    break;
                case SCREENSHOTS_HEADER:
                    menuController.hideOverlay();
                    menuController.update();
                    screenshots.openColorPicker();
                    break;
                case MOD_MENU:
                    ModMenuHelper.openModsScreen();
                    break;
                case RESOURCE_PACKS:
                    menuController.hideOverlay();
                    menuController.update();
                    resourcePacks.onReload();
                    break;
                case SHADERS:
                    menuController.hideOverlay();
                    menuController.update();
                    resourcePacks.onUnload();
                    break;
                case ORIGINAL_MENU:
                    originalMenu.openVanillaMenu();
                    break;
                case ORIGINAL_PAUSE_SCREEN:
                    pauseScreen.returnToPause();
                    break;
                case SERVER_LIST:
                    // Unlike MULTIPLAYER, this server screen takes its parent from
                    // createParentScreen, so the parent may be null.
                    minecraft.method_1507(new class_500(createParentScreen()));
                    break;
                case HUD_EDITOR:
                    menuController.update();
                    InjectedScreen.open();
                    break;
            }
            return;
        }

        // Searched only when neither MainSelection nor HeaderSelection matched. Its HUD_EDITOR
        // runs the same two calls as HeaderSelection.HUD_EDITOR.
        HudTarget hudTarget = Arrays.stream(HudTarget.values()).filter(v -> v.getSlug().equals(selectionAction.getSelection())).findAny().orElse(null);
        if (hudTarget != null) {
            switch (hudTarget) {
                case HUD_EDITOR:
                    menuController.update();
                    InjectedScreen.open();
                    break;
            }
            return;
        }

        // Thrown to the caller of handle rather than passed to onError.
        throw new IllegalStateException("Selection not found");
    }

    @Override
    public MessageType getMessageType() {
        // Identifies the PRESS_BUTTON messages this handler answers.
        return MessageType.PRESS_BUTTON;
    }

    private void openOptions() {
        // Builds the options screen from createParentScreen's parent and minecraft.field_1690.
        minecraft.method_1507(new class_429(createParentScreen(), minecraft.field_1690));
    }

    /**
     * Returns a new class_442 when connectionState.isInteractive() is true, otherwise null.
     */
    private class_437 createParentScreen() {
        return connectionState.isInteractive() ? new class_442() : null;
    }
}
