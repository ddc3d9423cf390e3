/*
 * Decides which screen stands in for a class_442 screen and keeps the web UI overlay and
 * favourite-server pinging in step with screen changes. registerListeners hooks three events.
 * After init, the first event queues a title redirect and class_442 screens get a button. Screen
 * opening goes through routeScreen. Each tick start while the web UI is visible loads viewed news
 * once, then handles render failure and recovery. Redirects run later on the main thread and
 * recheck the current screen. Viewed news slugs are kept in viewed_news.json in the misc directory
 * and are written by SaveViewedNewsHandler.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

@Singleton
public class TitleScreenHandler {

    private final class_310 minecraft;
    private final OverlayController frontendDispatcher;
    private final GuiOverrideConfig store;
    private final Provider<CoreModule> coreProvider;
    private final ScreenHolder2 webUi;
    private final FavoriteServerManager favoriteServersHandler;
    private final TaskScheduler featherScheduler;
    private final NotificationManager notificationsHandler;
    private final WishScreenRouter router;
    private final Provider<ModulePresetStorage> presetStorage;

    /**
     * Set once a redirect is claimed by post-init or initializeNews and never cleared here, so at
     * most one of those two paths queues a redirect.
     */
    private boolean pendingTitleRedirect = false;
    /**
     * Set when the web UI turns modal and cleared when it stops being modal, so each modal episode
     * is handled once and recovery only follows handling.
     */
    private boolean renderFailed = false;
    /**
     * Guards initializeNews so the news file is read only on the first tick where the web UI is
     * visible.
     */
    private boolean newsInitialized = false;
    private final File viewedNewsFile;

    @Inject
    TitleScreenHandler(
        class_310 minecraft,
        OverlayController frontendDispatcher,
        GuiOverrideConfig store,
        Provider<CoreModule> coreProvider,
        ScreenHolder2 webUi,
        FavoriteServerManager favoriteServersHandler,
        @FeatherPathModule.MiscDir Path miscPath,
        TaskScheduler featherScheduler,
        NotificationManager notificationsHandler,
        WishScreenRouter router,
        Provider<ModulePresetStorage> presetStorage
    ) {
        this.minecraft = minecraft;
        this.frontendDispatcher = frontendDispatcher;
        this.store = store;
        this.coreProvider = coreProvider;
        this.webUi = webUi;
        this.favoriteServersHandler = favoriteServersHandler;
        this.featherScheduler = featherScheduler;
        this.notificationsHandler = notificationsHandler;
        this.router = router;
        this.presetStorage = presetStorage;
        this.viewedNewsFile = miscPath.resolve("viewed_news.json").toFile();
    }

    public void registerListeners() {
        PostInitializationListener.EVENT.subscribe((class_437 screen) -> {
            if (!this.shouldHandleTitle()) return;

            // The redirect runs later on the main thread. The screen is read now, at post-init
            // time, and again when the task runs.
            if (this.pendingTitleRedirect == false) {
                // The flag is set before the screen checks, so even when this event queues
                // nothing, neither later events nor initializeNews try again.
                this.pendingTitleRedirect = true;
                // Redirects only from a class_442, and only when isWishUiEnabled is false or the
                // original-title flag is off, the condition under which routeScreen and
                // wrapTitleScreen keep the class_442 screen.
                if (
                    MinecraftHelper.getCurrentScreen() != null &&
                    MinecraftHelper.getCurrentScreen() instanceof class_442 &&
                    (!this.isWishUiEnabled() || !this.store.isOriginalTitleScreen())
                ) this.featherScheduler.runOnMainThread(() -> {
                    if (MinecraftHelper.getCurrentScreen() instanceof class_442) {
                        this.showWishScreen();
                    }
                });
            }
            // Added on every post-init of a class_442, regardless of the redirect flag.
            if (screen instanceof class_442) {
                this.addBackToFeatherButton((class_442) screen);
            }
        });

        ScreenEvents2.OPEN_SCREEN_EVENT.subscribe(this::routeScreen);

        TickEvents.TICK_LISTENERS.subscribe(state -> {
            if (state == TickEvents.Phase.START) {
                // All tick work is skipped while the web UI screen is not visible.
                if (!this.webUi.isScreenVisible()) return;

                this.initializeNews();
                this.favoriteServersHandler.releasePingTracker();
                this.handleRenderFailure();
                this.recoverFromRenderFailure();
            }
        });
    }

    /**
     * Checks in priority order: a pending screen from preset storage (asked only for class_442),
     * then the native title route, then the web UI. A class_442 becomes the web UI screen unless
     * the UI is modal or the original title is kept. Other screens hide and save the overlay when
     * it is interactive. Reopening a WebUiScreen with no field_1724 restores main menu mode.
     */
    private class_437 routeScreen(class_437 original) {
        class_437 startupPrompt = original instanceof class_442
            ? this.presetStorage.get().takePendingScreen()
            : null;
        if (startupPrompt != null) return startupPrompt;

        if (this.router.isNativeActive(WishUiDestination.TITLE)) {
            return original instanceof class_442 vanilla ? this.wrapTitleScreen(vanilla) : original;
        }

        if (!this.webUi.isScreenVisible()) return original;

        if (original instanceof class_442) {
            if (this.webUi.isModal()) return original;

            if (this.isWishUiEnabled() && this.store.isOriginalTitleScreen()) {
                return original;
            } else {
                WebUiScreen webTitle = this.webUi.getOrCreateScreen();
                // The overlay is shown and main menu mode set only on the switch into it;
                // favourites are refreshed on every open.
                if (!webTitle.isMainMenu()) {
                    this.frontendDispatcher.show();
                    webTitle.setMainMenu(true);
                }
                this.favoriteServersHandler.refresh();
                return webTitle;
            }
        } else {
            if (this.webUi.isInteractive()) {
                this.frontendDispatcher.hide();
                this.frontendDispatcher.save();
                this.favoriteServersHandler.stopPinging();
                this.webUi.getOrCreateScreen().setMainMenu(false);
            } else if (original instanceof WebUiScreen && minecraft.field_1724 == null) {
                this.frontendDispatcher.show();
                this.favoriteServersHandler.refresh();
                WebUiScreen webTitle = (WebUiScreen) original;
                webTitle.setMainMenu(true);
            }
        }

        return original;
    }

    private void initializeNews() {
        if (this.newsInitialized) {
            return;
        }

        this.newsInitialized = true;
        this.loadViewedNews();

        // Covers the case where post-init returned early because neither the native route nor the
        // web UI was active, leaving the flag unset.
        if (
            this.pendingTitleRedirect == false &&
            MinecraftHelper.getCurrentScreen() instanceof class_442 &&
            (!this.isWishUiEnabled() || !this.store.isOriginalTitleScreen())
        ) {
            this.pendingTitleRedirect = true;
            this.featherScheduler.runOnMainThread(() -> {
                if (MinecraftHelper.getCurrentScreen() instanceof class_442) {
                    this.showWishScreen();
                }
            });
        }
    }

    private boolean shouldHandleTitle() {
        return this.router.isNativeActive(WishUiDestination.TITLE) || this.webUi.isScreenVisible();
    }

    /**
     * Falls back to the class_442 screen when the router builds no native title.
     */
    private class_437 wrapTitleScreen(class_442 vanilla) {
        if (this.isWishUiEnabled() && this.store.isOriginalTitleScreen()) return vanilla;
        class_437 nativeTitle = this.router.createScreen(WishUiDestination.TITLE);
        return nativeTitle != null ? nativeTitle : vanilla;
    }

    private void showWishScreen() {
        this.router.route(WishUiDestination.TITLE, () -> MinecraftHelper.openScreen(this.webUi.getOrCreateScreen()));
    }

    private void loadViewedNews() {
        // A missing file means nothing viewed yet, so an empty list is sent; a read or parse
        // exception is ignored and setNames is not called.
        if (this.viewedNewsFile.exists()) {
            try {
                List<String> newsSlug = Sources.fromFile(this.viewedNewsFile)
                    .read(new TypeToken<List<String>>() {}.getType());
                this.frontendDispatcher.setNames(newsSlug);
            } catch (Exception ignored) {}
        } else {
            this.frontendDispatcher.setNames(Collections.emptyList());
        }
    }

    void saveViewedNews(List<String> newsSlugs) {
        // mkdir creates only the last directory level before the list is written as JSON.
        viewedNewsFile.getParentFile().mkdir();
        Sources.fromFile(viewedNewsFile).writer().writeJson(newsSlugs);
    }

    private void handleRenderFailure() {
        // Proceeds only when the web UI is modal and no failure is recorded yet.
        if (this.renderFailed != false || this.webUi.isModal() == false) return;

        this.renderFailed = true;

        if (this.webUi.isInteractive()) {
            this.frontendDispatcher.hide();
            this.frontendDispatcher.save();
            this.webUi.getOrCreateScreen().setMainMenu(false);
        }
        // A focused web UI is replaced by a new class_442 when field_1724 is null, or by no screen
        // otherwise.
        if (this.webUi.isFocused()) {
            if (this.minecraft.field_1724 == null) {
                MinecraftHelper.openScreen(new class_442());
            } else {
                MinecraftHelper.openScreen((class_437) null);
            }
        }

        notificationsHandler.enqueue(
            new Toast(
                TextUtils.translate("wish.notification.uiRenderFailure.title"),
                TextUtils.translate("wish.notification.uiRenderFailure.message")
            ).setLifespan(15000L)
        );
    }

    private void recoverFromRenderFailure() {
        // Runs on the first tick the web UI is no longer modal after a failure, clearing the flag
        // so a later modal state is handled again, and queues the same redirect without checking
        // pendingTitleRedirect.
        if (this.renderFailed != true || this.webUi.isModal() == true) return;

        this.renderFailed = false;
        if (
            MinecraftHelper.getCurrentScreen() instanceof class_442 &&
            (!this.isWishUiEnabled() || !this.store.isOriginalTitleScreen())
        ) {
            this.featherScheduler.runOnMainThread(() -> {
                if (MinecraftHelper.getCurrentScreen() instanceof class_442) {
                    this.showWishScreen();
                }
            });
        }
    }

    /**
     * True when the core settings' originalMenuToggle is set, and always in dev mode or debug.
     */
    public boolean isWishUiEnabled() {
        return (
            this.coreProvider.get().getSettings().originalMenuToggle ||
            this.isUnsupportedEnvironment()
        );
    }

    private boolean isUnsupportedEnvironment() {
        return WishFlags.isDevMode() || WishFlags.isDebug();
    }

    public void resetAndOpenTitle() {
        this.store.enableOriginalTitleScreen();
        MinecraftHelper.openScreen(new class_442());
    }

    /**
     * Clears the original-title flag, focuses the browser of an existing web UI screen without
     * creating one, and opens a fresh class_442 that routeScreen can then replace.
     */
    public void closeWishAndReturn() {
        this.store.disableOriginalTitleScreen();
        WebUiScreen webTitle = this.webUi.peekScreen();
        if (webTitle != null) {
            webTitle.focusBrowser();
        }
        MinecraftHelper.openScreen(new class_442());
    }

    public void syncFrontendState() {
        this.frontendDispatcher.setHighlighted(this.isWishUiEnabled());
    }

    private void addBackToFeatherButton(class_442 screen) {
        if (!this.shouldHandleTitle()) return;

        // A 120 by 20 button at y 5 and x equal to field_22789 minus 125, leaving a 5-unit gap
        // after its right end.
        class_4185 backToFeatherButton = ButtonBuilder
            .create("Wish Main Menu")
            .setPos(screen.field_22789 - 120 - 5, 5)
            .setSize(120, 20)
            .onPress(button -> this.closeWishAndReturn())
            .build();

        MinecraftAccess.addWidgetToScreen(screen, backToFeatherButton);
    }

    /**
     * Handles SAVE_VIEWED_NEWS by writing the posts through saveViewedNews and replying with a
     * success callback; an exception from the write leaves send without calling sendError.
     */
    @Singleton
    public static class SaveViewedNewsHandler
        implements MessageHandler<SaveViewedNewsMessage, CallbackMessage2, CallbackMessage> {

        private final TitleScreenHandler titleScreenHandler;

        @Inject
        SaveViewedNewsHandler(TitleScreenHandler titleScreenHandler) {
            this.titleScreenHandler = titleScreenHandler;
        }

        @Override
        public void send(
            SaveViewedNewsMessage message,
            Consumer<CallbackMessage2> sendSuccess,
            Consumer<CallbackMessage> sendError
        ) throws Exception {
            this.titleScreenHandler.saveViewedNews(message.getPosts());
            sendSuccess.accept(new CallbackMessage2("success"));
        }

        @Override
        public MessageType getMessageType() {
            return MessageType.SAVE_VIEWED_NEWS;
        }
    }
}
