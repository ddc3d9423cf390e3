/*
 * Turns a button press from the UI into a game screen or action. The caller is sent a success
 * reply before the slug is looked up, so the failure callback is not used here, and any exception,
 * including the one for an unknown slug, leaves handle after that reply. Many destinations go
 * through WishScreenRouter with a callback that hides and saves the overlay before doing the work.
 * Vanilla option and server screens get a new title screen as their parent only when the web UI is
 * interactive or no world is loaded.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_429;
import net.minecraft.class_4325;
import net.minecraft.class_433;
import net.minecraft.class_436;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_447;
import net.minecraft.class_457;
import net.minecraft.class_500;
import net.minecraft.class_526;
import net.minecraft.class_5522;

import org.apache.logging.log4j.Logger;

/**
 * Answers PRESS_BUTTON messages by mapping a button slug to a screen or action. The slug is
 * checked against MainSelection, then HeaderSelection, then HudTarget. The first group that
 * knows the slug handles it, so a slug shared between groups never reaches the later ones.
 */
@Singleton
public class PressButtonListener implements MessageHandler<SelectionAction, CallbackMessage2, CallbackMessage> {

    /**
     * Used only by openWebPage, when the web UI screen is not visible.
     */
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("PressButtonListener");

    private final class_310 minecraft;
    private final LifecycleHooks cosmeticsDispatcher;
    private final TitleScreenHandler titleScreenHandler;
    private final PauseScreenHandler pauseScreenHandler;
    private final ScreenHolder2 webUi;
    private final WishScreenRouter router;
    private final OverlayController frontendDispatcher;
    private final MessageSender5 screenshotDispatcher;
    private final SocialModule social;
    private final TaskScheduler featherScheduler;
    private final StoreDispatcher storeDispatcher;
    private final ProxyModule proxyModule;
    private final StatusBroadcaster openWorldDispatcher;


    @Inject
    PressButtonListener(
            class_310 minecraft,
            LifecycleHooks cosmeticsDispatcher,
            TitleScreenHandler titleScreenHandler,
            PauseScreenHandler pauseScreenHandler,
            ScreenHolder2 webUi,
            WishScreenRouter router,
            OverlayController frontendDispatcher,
            MessageSender5 screenshotDispatcher,
            SocialModule social,
            TaskScheduler featherScheduler,
            StoreDispatcher storeDispatcher,
            ProxyModule proxyModule,
            StatusBroadcaster openWorldDispatcher
    ) {
        this.minecraft = minecraft;
        this.cosmeticsDispatcher = cosmeticsDispatcher;
        this.titleScreenHandler = titleScreenHandler;
        this.pauseScreenHandler = pauseScreenHandler;
        this.webUi = webUi;
        this.router = router;
        this.frontendDispatcher = frontendDispatcher;
        this.screenshotDispatcher = screenshotDispatcher;
        this.featherScheduler = featherScheduler;
        this.social = social;
        this.storeDispatcher = storeDispatcher;
        this.proxyModule = proxyModule;
        this.openWorldDispatcher = openWorldDispatcher;
    }

    /**
     * Every press is acknowledged the same way, whether or not it later succeeds.
     */
    @Override
    public void handle(
            SelectionAction message,
            Consumer<CallbackMessage2> success,
            Consumer<CallbackMessage> failure
    ) throws Exception {

        // Immediately acknowledge the action
        success.accept(new CallbackMessage2("success"));

        openSelection(message.getSelection());
    }

    /**
     * Public so a slug can be opened without a message; each group is a linear scan of its enum's
     * values comparing slugs with equals.
     */
    public void openSelection(String selection) throws Exception {

        {
            MainSelection mainSelection = Arrays.stream(MainSelection.values()).filter(
                    value -> value.getSlug().equals(selection)
            ).findAny().orElse(null);
            if (mainSelection != null) {
                switch (mainSelection) {
                    case SINGLEPLAYER:
                        MinecraftHelper.openScreen(new class_526(new class_442()));
                        break;
                    case MULTIPLAYER:
                        MinecraftHelper.openScreen(new class_500(new class_442()));
                        break;
                    case COSMETICS: {
                        // The wardrobe setup is passed to the router as a callback rather than run
                        // here.
                        router.route(WishUiDestination.WARDROBE, cosmeticsDispatcher::initialize);
                        break;
                    }
                    case SCREENSHOTS: {
                        router.route(WishUiDestination.SCREENSHOTS, screenshotDispatcher::sendOpenScreenshots);
                        break;
                    }
                    case QUIT_GAME:
                        minecraft.method_1592();
                        break;
                    case WISH_SETTINGS:
                        HudEditorScreen.openHudEditor();
                        break;
                    // The overlay is hidden before the screen is cleared; the cast only picks the
                    // class_437 overload of openScreen for a null argument.
                    case BACK_TO_GAME:
                        frontendDispatcher.hideOverlay();
                        MinecraftHelper.openScreen((class_437) null);
                        break;
                    case OPTIONS:
                        openOptions();
                        break;
                    // Inside the routed callback the order is hide overlay, save, then open the
                    // store.
                    case STORE: {
                        router.route(WishUiDestination.STORE, () -> {
                            frontendDispatcher.hideOverlay();
                            frontendDispatcher.save();
                            storeDispatcher.openStore();
                        });
                        break;
                    }
                    case MINECRAFT_FOLDER: {
                        // Uses the static class_310.method_1551() instance, not the injected
                        // minecraft field, to find field_1697.
                        Platform2.openFile(class_310.method_1551().field_1697);
                        break;
                    }
                    // Same hide-then-save pattern as the store, then clearNames on the overlay
                    // controller.
                    case PARTNER_SERVERS: {
                        router.route(WishUiDestination.PARTNER_SERVERS, () -> {
                            frontendDispatcher.hideOverlay();
                            frontendDispatcher.save();
                            frontendDispatcher.clearNames();
                        });
                        break;
                    }

                    // Both slugs share one path: the pause screen handler's disconnect is handed
                    // to scheduleInline with 1L instead of being called here.
                    case DISCONNECT:
                    case SAVE_AND_QUIT: {
                        featherScheduler.scheduleInline(pauseScreenHandler::disconnect, 1L);
                        break;
                    }

                    // Any missing piece ends this case quietly: null minecraft, null field_1724 or
                    // no pause screen; method_71838 returns an Optional and nothing happens when
                    // it is empty.
                    case SERVER_LINKS: {
                        if (minecraft == null || minecraft.field_1724 == null)
                            break;

                        class_433 originalPauseScreen = pauseScreenHandler.getPauseScreen();
                        if (originalPauseScreen == null)
                            break;

                        originalPauseScreen.method_71838().ifPresent(dialog -> minecraft.field_1724.field_3944.method_72154(dialog, originalPauseScreen));
                        break;
                    }

                    case PLAYER_REPORTING:
                        MinecraftHelper.openScreen(new class_5522());
                        break;

                    case ADVANCEMENTS:
                        MinecraftHelper.openScreen(new class_457(minecraft.field_1724.field_3944.method_2869()));
                        break;

                    case STATISTICS:
                        MinecraftHelper.openScreen(new class_447(null, minecraft.field_1724.method_3143()));
                        break;

                    case OPEN_TO_LAN:
                        MinecraftHelper.openScreen(new class_436(null));
                        break;

                    case OPEN_WORLD:
                        router.route(WishUiDestination.OPEN_WORLD, () -> {
                            frontendDispatcher.hideOverlay();
                            frontendDispatcher.save();
                            openWorldDispatcher.sendRefresh();
                        });
                        break;

                    case MOD_MENU:
                        ModMenuIntegration.openModsScreen();
                        break;

                    // A MainSelection constant with no case does nothing, but the return below
                    // still stops the search, so it never reaches the later groups.
                    default:
                        break;
                }
                return;
            }
        }

        {
            HeaderSelection headerSelection = Arrays.stream(HeaderSelection.values()).filter(
                    value -> value.getSlug().equals(selection)
            ).findAny().orElse(null);
            if (headerSelection != null) {
                switch (headerSelection) {
                    case SOCIAL: {
                        // The social screen opens through openWebPage, which chooses whether to
                        // hide the overlay or to show the web UI screen first.
                        router.route(WishUiDestination.SOCIAL, () -> openWebPage(() -> social.openScreen(false)));
                        break;
                    }
                    // Same screen as the main OPTIONS entry.
                    case MC_SETTINGS: {
                        openOptions();
                        break;
                    }
                    case REALMS:
                        MinecraftHelper.openScreen(new class_4325(new class_442()));
                        break;
                    case REPLAY_MOD:
                        ScreenState.openReplayModScreen();
                        break;
                    case FLASHBACK:
                        FlashbackIntegration.openReplayScreen();
                        break;
                    case IAS_MOD:
                        IasIntegration.openIasScreen();
                        break;
                    // Unlike the main SCREENSHOTS entry, this one hides and saves the overlay
                    // before asking for the screenshots.
                    case SCREENSHOTS_HEADER: {
                        router.route(WishUiDestination.SCREENSHOTS, () -> {
                            frontendDispatcher.hideOverlay();
                            frontendDispatcher.save();
                            screenshotDispatcher.sendOpenScreenshots();
                        });
                        break;
                    }
                    case MOD_MENU:
                        ModMenuIntegration.openModsScreen();
                        break;
                    // router.open is used with no callback, unlike the routed entries above.
                    case RESOURCE_PACKS: {
                        router.open(WishUiDestination.RESOURCE_PACKS);
                        break;
                    }
                    case SHADERS: {
                        router.open(WishUiDestination.SHADERS);
                        break;
                    }
                    case ORIGINAL_MENU: {
                        titleScreenHandler.resetAndOpenTitle();
                        break;
                    }
                    // Delegates to the pause screen handler's openServerList.
                    case ORIGINAL_PAUSE_SCREEN: {
                        pauseScreenHandler.openServerList();
                        break;
                    }
                    // The parent comes from createTitleScreenIfNeeded, so it is null when a world
                    // is loaded and the web UI is not interactive.
                    case SERVER_LIST: {
                        MinecraftHelper.openScreen(new class_500(createTitleScreenIfNeeded()));
                        break;
                    }
                    case HUD_EDITOR: {
                        // Overlay state is saved before the HUD editor opens. The HudTarget
                        // entry below repeats the same pair.
                        frontendDispatcher.save();
                        HudEditorScreen.openHudEditor();
                        break;
                    }

                }
                // A HeaderSelection constant with no case does nothing and still returns here.
                return;
            }
        }

        {
            // Only HUD_EDITOR is handled in this group; other HudTarget slugs match, do nothing
            // and return.
            HudTarget miscSelection = Arrays.stream(HudTarget.values()).filter(
                    value -> value.getSlug().equals(selection)
            ).findAny().orElse(null);
            if (miscSelection != null) {
                switch (miscSelection) {
                    case HUD_EDITOR: {
                        frontendDispatcher.save();
                        HudEditorScreen.openHudEditor();
                        break;
                    }
                }
                return;
            }
        }

        // Reached only when no group knows the slug; because handle already replied with success,
        // the caller sees success even then.
        throw new IllegalStateException("Selection not found");
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PRESS_BUTTON;
    }

    /**
     * Three outcomes: a focused web UI hides and saves the overlay and runs open; a web UI screen
     * that is not visible logs a warning and open never runs; otherwise the web UI screen is shown
     * and open runs without hiding or saving.
     */
    private void openWebPage(Runnable open) {
        if (this.webUi.isFocused()) {
            frontendDispatcher.hideOverlay();
            frontendDispatcher.save();
            open.run();
            return;
        }

        if (!this.webUi.isScreenVisible()) {
            logger.warn("Web UI unavailable, can't open the web page");
            return;
        }

        MinecraftHelper.openScreen(this.webUi.getOrCreateScreen());
        open.run();
    }

    /**
     * Parent choice follows createTitleScreenIfNeeded; minecraft.field_1690 is passed as the
     * second argument.
     */
    private void openOptions() {
        MinecraftHelper.openScreen(new class_429(
                createTitleScreenIfNeeded(),
                minecraft.field_1690
        ));
    }


    private boolean isInWorld() {
        return minecraft.field_1687 != null;
    }

    /**
     * Example: with a world loaded (field_1687 not null) and the web UI not interactive, this
     * returns null; with no world, or an interactive web UI, it returns a new class_442.
     */
    private class_437 createTitleScreenIfNeeded() {
        boolean onTitle = this.webUi.isInteractive() || minecraft.field_1687 == null;
        return onTitle ? new class_442() : null;
    }


}
