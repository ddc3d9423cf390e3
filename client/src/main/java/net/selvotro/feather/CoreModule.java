/*
 * Central client module, built by injection: initialize starts the client's services, onReload
 * reapplies changed settings, and the remaining methods serve frame-rate limits, moving files to
 * trash, favourite worlds and icon drawing. initialize does most setup on the calling thread but
 * hands backend authentication to a background task. That task records a ban, or, when login fails
 * without a ban, starts a retry loop whose delay doubles up to a cap. The ban state is shared with
 * a tick listener that keeps reopening the ban screen. Settings live in the nested CoreSettings,
 * read through config, and favourite worlds are kept in a set mirrored to a JSON file in the misc
 * directory.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.selvotro.feather.mixin.client.WindowAccessor;
import net.selvotro.vendor.com.google.inject.Singleton;
import net.selvotro.vendor.javax.inject.Inject;
import net.minecraft.class_124;
import net.minecraft.class_155;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_500;
import net.minecraft.class_5125;
import net.minecraft.class_5250;
import net.minecraft.class_746;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

/**
 * Marked as a singleton, so the injector shares one instance, and with it one copy of the ban
 * flag, retry delay, favourite set and border-mode tracking, with every class that injects it.
 */
@Singleton
@ThemeBinding(primaryType = ModuleType.CORE, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.general", iconUrl = "https://assets.client.example/assets/game/sidebar/general.svg", translation = @ModuleInfo2.Translation(key = "General", option = @Order(value = 0)), description = "wish.moduledescription.general", keywords = {}))
public class CoreModule extends ModBase<CoreModule.CoreSettings> {

    // Logger under the name "Core", used for the authentication, ban, geolocation and trash
    // messages below.
    private static final Logger logger = LoggerFactory2.createAllLevelLogger("Core");
    /*
     * Misc
     */
    public static final String confirmDisconnectTitleKey = "wish.modules.core.confirmDisconnectTitle";
    // Translation keys for the disconnect confirmation; this class only declares them and reads
    // neither.
    public static final String confirmDisconnectMsgKey = "wish.modules.core.confirmDisconnectMsg";
    // A formatting code written with '&' or with the section sign; group 1 is the code character.
    public static final String formattingCodeAmpPattern = "&([0-9a-fk-or])";
    public static final String formattingCodeSectionPattern = "\u00a7([0-9a-fk-or])";

    // Chosen by drawFavoriteIcon: starIcon when the full flag is true, emptyStarIcon otherwise.
    private final static class_2960 starIcon = Identifiers.wishId("textures/gui/icon/star.png");
    private final static class_2960 emptyStarIcon = Identifiers.wishId("textures/gui/icon/empty_star.png");

    // resetMainColor compares the stored main colour against this exact red value and only then
    // replaces it.
    private static final Color redColor = new Color(0xdd3538);
    // 0xffc600 splits into 255/198/0, the same value as the mainColor default string in
    // CoreSettings, so a replaced red becomes the default colour.
    private static final Color goldColor = new Color(0xffc600);

    /*
     * FPS Limits
     */

    private static final int fpsCap = Integer.getInteger("wish.benchmark.fpsCap", 9000);

    /*
     * Country Flags
     */
    public static final class_2960 flagsTexture = Identifiers.wishId("textures/gui/flags/flags.png");

    /*
     * Trash
     */
    public static final String fileMoveToTrashTitleKey = "wish.modules.core.fileMoveToTrashTitle";
    // The success and fail keys are shown as descriptions under fileMoveToTrashTitleKey by
    // moveToTrash.
    public static final String fileMovedToTrashSuccessKey = "wish.modules.core.notification.fileMovedToTrashSuccess";
    public static final String fileMovedToTrashFailKey = "wish.modules.core.notification.fileMovedToTrashFail";
    // Trash-related keys that this class declares but does not use itself.
    public static final String errorTitleKey = "wish.commonterm.error";
    public static final String moveToTrashUnsupportedKey = "wish.modules.core.notification.moveToTrashUnsupported";
    public static final String confirmTrashTitleKey = "wish.modules.core.fileMoveToTrashTitle";
    public static final String fileMoveToTrashSubtitleKey = "wish.modules.core.fileMoveToTrashSubtitle";
    public static final String trashPromptTitleKey = "wish.modules.core.fileMoveToTrashTitle";

    /*
     * Formatting code patterns
     */
    public static String ampersandFormattingRegex = "\\Q&\\E(0|1|2|3|4|5|6|7|8|9|r|a|b|c|d|e|f|u|l|o|m|k)";
    // \Q and \E quote the prefix so it matches literally; the alternation in group 1 lists the
    // accepted code characters. These two fields are public and not final, so other code can
    // reassign them.
    public static String sectionFormattingRegex = "\\Q\u00a7\\E(0|1|2|3|4|5|6|7|8|9|r|a|b|c|d|e|f|u|l|o|m|k)";

    // Public, so other classes can reach the game client through this module; here it is used for
    // the window title, the world check on the leave key, the border-mode switch and the player
    // lookup.
    public final class_310 minecraft;
    private final KeyBindHandler keyBindRegistry;
    private final AccountManager accountSwitcher;
    private final ServerConnectionTracker serverHandler;
    private final NotificationManager notificationsHandler;
    private final ClientBootstrap frontendHandler;
    private final LogoRenderer logoRenderer;
    private final BackgroundBlur backgroundMenu;
    private final ModuleRefreshWatcher moduleRefreshWatcher;
    private final CoreApi coreApi;
    private final ModuleRegistry redstoneModule;
    private final PlayerTracker playerTrackerService;
    private final CosmeticsModule cosmeticsModule;
    private final ClientPreferencesHandler clientPreferencesHandler;
    private final ChatServerModule chatServerModule;
    private final SocialModule socialService;
    private final PauseScreenHandler pauseScreenHandler;
    private final CrosshairModule crosshair;
    private final CosmeticNotificationHandler storeModule;
    // Started at the end of the background authentication task, after the account switcher.
    private final LanguageSwitcher translationSetter;
    private final ProxyModule proxyModule;
    private final TitleScreenHandler titleScreenHandler;
    // Runs the background authentication task, posts the ban screen back to the main thread, and
    // times the authentication retries.
    private final TaskScheduler featherScheduler;
    private final PlaytimeReporter playtimeReporter;
    /*
     * Core window mode transitions
     */
    private boolean previousBorderlessFullscreen;
    /*
     * Ban info screen
     */
    private BanScreen banInfoScreen;
    // Written by the background authentication task and read on the main thread by the tick
    // listener, and by that task to skip the retry loop. Once true, nothing in this class sets it
    // back.
    private boolean banned = false;

    // Retry delays, in seconds: retries start at 30, and scheduleAuthRetry doubles the delay after
    // each retry until it reaches 600.
    private static final long defaultRetrySeconds = 30;
    private static final long maxRetrySeconds = 600;
    // Mutable per instance: each failed retry grows it, so it records how far the back-off has
    // gone.
    private long retryDelaySeconds = defaultRetrySeconds;

    // Resolved once in the constructor to favorite_worlds.json inside the injected misc directory;
    // loadFavoriteWorlds and saveFavoriteWorlds both use this file.
    private final File favoriteWorldsFile;
    // Set of world ids, so marking a world twice keeps only one entry and the saved JSON has no
    // repeats.
    private final Set<String> favoriteWorlds = new HashSet<>();
    private final ResourcePackManager resourcePacksModule;
    private final Set<class_2960> prefetchedTextures = new HashSet<>();
    private final MinecraftGuiRenderManager minecraftUiRenderManager;
    private final WishScreenRouter screenRouter;

    // Only stores the injected services and resolves the favourites file; it does no I/O and no
    // registration. Favourites stay empty until initialize calls loadFavoriteWorlds.
    @Inject
    CoreModule(
            class_310 minecraft,
            KeyBindHandler keyBindRegistry,
            AccountManager accountSwitcher,
            TaskScheduler featherScheduler,
            ServerConnectionTracker serverHandler,
            ClientBootstrap frontendHandler,
            LogoRenderer logoRenderer,
            BackgroundBlur backGroundMenu,
            @FeatherPathModule.MiscDir Path miscPath,
            CoreApi coreAPI,
            ModuleRegistry redstoneModule,
            ClientPreferencesHandler clientPreferencesHandler,
            ModuleRefreshWatcher moduleRefreshWatcher,
            NotificationManager notificationsHandler,
            ChatServerModule chatServerModule,
            SocialModule social,
            PauseScreenHandler pauseScreenHandler,
            CrosshairModule crosshair,
            ResourcePackManager resourcePacksModule,
            CosmeticNotificationHandler storeModule,
            LanguageSwitcher translationSetter,
            CosmeticsModule cosmeticsModule,
            ProxyModule proxyModule,
            TitleScreenHandler titleScreenHandler,
            MinecraftGuiRenderManager minecraftUiRenderManager,
            PlayerTracker playerTrackerService,
            PlaytimeReporter playtimeReporter,
            WishScreenRouter screenRouter
    ) {
        this.screenRouter = screenRouter;
        this.minecraft = minecraft;
        this.keyBindRegistry = keyBindRegistry;
        this.accountSwitcher = accountSwitcher;
        this.serverHandler = serverHandler;
        this.notificationsHandler = notificationsHandler;
        this.frontendHandler = frontendHandler;
        this.logoRenderer = logoRenderer;
        this.backgroundMenu = backGroundMenu;
        this.coreApi = coreAPI;
        this.redstoneModule = redstoneModule;
        this.playerTrackerService = playerTrackerService;
        this.playtimeReporter = playtimeReporter;
        this.cosmeticsModule = cosmeticsModule;
        this.clientPreferencesHandler = clientPreferencesHandler;
        this.chatServerModule = chatServerModule;
        this.socialService = social;
        this.pauseScreenHandler = pauseScreenHandler;
        this.moduleRefreshWatcher = moduleRefreshWatcher;
        this.featherScheduler = featherScheduler;
        this.crosshair = crosshair;
        this.resourcePacksModule = resourcePacksModule;
        // Only the path is built here; the file may not exist yet, which loadFavoriteWorlds
        // tolerates and saveFavoriteWorlds handles by creating parent directories.
        this.favoriteWorldsFile = miscPath.resolve("favorite_worlds.json").toFile();
        this.storeModule = storeModule;
        this.translationSetter = translationSetter;
        this.proxyModule = proxyModule;
        this.titleScreenHandler = titleScreenHandler;
        this.minecraftUiRenderManager = minecraftUiRenderManager;
    }

    // Replaces a stored main colour equal to redColor with goldColor and tries to persist it. Any
    // other colour, including null, returns unchanged. Called from initialize before the frontend
    // applies the theme, so the theme already uses the replaced colour.
    private void resetMainColor() {
        if (!redColor.equals(config.mainColor)) {
            return;
        }

        config.mainColor = goldColor;

        // If no Configuration2 is available, the gold colour is applied in memory only and is not
        // saved.
        Configuration2 configuration = GuiceServices.getProvider(Configuration2.class).get();
        if (configuration != null) {
            // Saves this module's snapshot together with the changed config, so the replacement
            // survives a restart.
            configuration.saveModuleConfig(this.createSnapshot(), this.config);
        }
    }

    // Computes a delay of the current base plus up to a quarter of it as random jitter, then
    // doubles the base for next time. With a base of 30, Math.random() times 7.5 is truncated to
    // 0..7, giving 30 to 37 seconds, and the base becomes 60; later bases are 120, 240, 480, then
    // 600 from then on.
    private void scheduleAuthRetry() {
        long delaySeconds = retryDelaySeconds + (long) (Math.random() * retryDelaySeconds * 0.25);
        retryDelaySeconds = Math.min(retryDelaySeconds * 2, maxRetrySeconds);

        logger.info("Retrying Wish backend authentication in {} seconds", delaySeconds);
        // The seconds are multiplied by 20 before being passed to scheduleDelayed, so 30 seconds
        // becomes 600 units.
        featherScheduler.scheduleDelayed(this::retryAuthentication, delaySeconds * 20);
    }

    // Run by the scheduler after each back-off delay. If not logged in, it clears the API cache
    // and checks again, and only schedules another, longer retry if the second check also fails.
    private void retryAuthentication() {
        if (!coreApi.isLoggedIn()) {
            coreApi.clearCache();
        }

        // A second check, because clearCache can change the login state that the first check saw.
        if (!coreApi.isLoggedIn()) {
            scheduleAuthRetry();
            return;
        }

        logger.info("Wish backend authentication recovered");
        // On recovery this repeats the logged-in branch of initialize: it reloads the frontend and
        // starts the chat server, unless the server is already running.
        frontendHandler.reloadFrontend();
        if (!chatServerModule.isRunning()) {
            try {
                chatServerModule.start();
            } catch (Throwable t) {
                // Throwable is caught so a failed chat start cannot end the scheduled task; the
                // failure is only printed to stderr.
                System.err.println("Failed to initialize chat server module");
            }
        }
    }

    // Startup entry point, called once per module. Screen routes are registered first, then
    // background authentication starts, then main-thread services, keybinds and listeners are
    // registered. Most calls after the background task run while authentication may still be in
    // progress.
    @Override
    public void initialize() {
        GuiRouterRegistry.registerRoutes(screenRouter);

        // Runs before any theme is applied, so the theme set later by frontendHandler.applyTheme
        // never sees the old red value.
        resetMainColor();

        playtimeReporter.initialize();

        Routes.registerRoutes(screenRouter);
        WishThemesScreen.register(screenRouter);
        HudEditorScreen.registerRoute(screenRouter);

        WardrobeScreen2.open();

        // Runs off the main thread. Every exception path still reaches the account sync, cosmetics
        // start and service registration below, so those run whether or not the reload succeeded.
        featherScheduler.runInBackground(() -> {
            try {
                coreApi.reload();

                // When hasPendingUpdate is true, the first entry of getProfiles supplies the text
                // for the ban screen; an empty list would make get(0) throw here.
                if (coreApi.hasPendingUpdate()) {
                    logger.error("User is banned");
                    Suspension reason = coreApi.getProfiles().get(0);
                    // A null expiry is shown as "Permanent"; otherwise the expiry string is shown
                    // as the backend gives it.
                    String expires = reason.getExpires() == null ? "Permanent" : reason.getExpires();
                    banInfoScreen = new BanScreen(TextUtils.literal(reason.getReason()), TextUtils.literal(expires));
                    banned = true;
                    // The screen is built here but opened through runOnMainThread, so the
                    // background thread never touches screens itself.
                    featherScheduler.runOnMainThread(() -> MinecraftHelper.openScreen(banInfoScreen));
                    // Schedules minecraft::method_1592 with an argument of 400 through
                    // scheduleInline after the ban screen is queued.
                    featherScheduler.scheduleInline(minecraft::method_1592, 400);
                }
            } catch (IOException | FeatherException3 e) {

                // Only in the failure path, a geolocation lookup is tried; its own failure is
                // logged separately and does not hide the original authentication error logged
                // next.
                try {
                    GeoIpService.getLocation();
                } catch (Exception geoException) {
                    logger.error("Failed to fetch user geolocation", geoException);
                }

                logger.error("Error while trying to authenticate with core backend", e);
            }

            frontendHandler.syncAccount();

            cosmeticsModule.start();

            // Three outcomes: when logged in, the frontend is reloaded and social settings and
            // chat start; when not logged in and not banned, the back-off retry loop starts; when
            // banned, neither happens.
            if (coreApi.isLoggedIn()) {
                frontendHandler.reloadFrontend();
                socialService.fetchSettings();
                try {
                    chatServerModule.start();
                } catch (Throwable t) {
                    System.err.println("Failed to initialize chat server module");
                }
            } else if (!banned) {
                scheduleAuthRetry();
            }

            // These registrations are inside the background task, so they run only after the
            // authentication attempt has finished, whatever its outcome.
            redstoneModule.init();
            playerTrackerService.register();

            accountSwitcher.init();
            translationSetter.start();
        });

        // From here on, calls run on the calling thread straight after the background task is
        // submitted, without waiting for it.
        titleScreenHandler.syncFrontendState();
        proxyModule.register();
        Screens2.registerRoutes(screenRouter);
        crosshair.subscribeHudSelection();
        keyBindRegistry.registerHooks();
        GuiceServices.getInstance(KeybindHandler.class).registerKeybinds();
        serverHandler.start();
        logoRenderer.registerScreenRenderer();
        resourcePacksModule.refreshPacks();

        // Deferred until WishMod reports ready; the theme applied here uses config.mainColor as
        // corrected by resetMainColor.
        WishMod.runWhenReady(() -> {
            frontendHandler.start();
            frontendHandler.applyTheme(config.mainColor);
        });

        storeModule.register();

        // The test command is registered only when WishFlags reports a test run.
        if (WishFlags.isTest()) {
            CommandListener.commandEvent.register((CommandListener) dispatcher -> new FeatherTestCommand().register(dispatcher));
        }

        // Fills the favourite set from disk; until this line runs, isFavoriteWorld reports false
        // for every world.
        loadFavoriteWorlds();

        // The key suppliers are lambdas, so the handler reads config at press time and picks up
        // rebinds without registering again. The HUD editor only opens when no screen is showing.
        keyBindRegistry.register(() -> config.keyHudEditor, () -> {
            if (MinecraftHelper.getCurrentScreen() != null) return;
            HudEditorScreen.openHudEditor();
        });

        // Disconnects through the pause screen handler, but does nothing while
        // minecraft.field_1687 is null.
        keyBindRegistry.register(() -> config.serverLeaveKeybind, () -> {
            if (this.minecraft.field_1687 == null) return;
            pauseScreenHandler.disconnect();
        });

        // Every branch returns the incoming screen, so this listener never replaces a screen. Its
        // only effect is calling update on an active Lifecycle listener for screens that are not
        // class_500.
        ScreenEvents2.OPEN_SCREEN_EVENT.register(
                (ScreenEvents2.ScreenOpenListener) screen -> {
                    if (screen instanceof class_500) {
                        return screen;
                    }

                    // LISTENERS.get() is called again for each use rather than stored, so a value
                    // that changes between calls is read each time.
                    if (Lifecycle.LISTENERS.get() != null && Lifecycle.LISTENERS.get().isActive()) {
                        Lifecycle.LISTENERS.get().update();
                        return screen;
                    }

                    return screen;
                }
        );

        // Runs once per tick at the END phase. While banned, it opens the ban screen again every
        // tick, so closing it has no lasting effect.
        TickEvents.TICK_LISTENERS.register(
                (TickEvents.TickListener) phase -> {
                    if (phase != TickEvents.Phase.END) {
                        return;
                    }

                    if (this.banned) {
                        MinecraftHelper.openScreen(this.banInfoScreen);
                    }
                }
        );

        // Records the starting state so onReload only reacts when borderless fullscreen
        // actually flips.
        this.previousBorderlessFullscreen = this.config.borderlessFullscreen;
        // Sets the window title once at startup; onReload does not change it.
        this.updateWindowTitle();

        ImmediatelyFastCompat.registerCallbacks();
        ExordiumCompat.disableIncompatibilities();
    }

    // Passes getTitle to method_24286 on the window object returned by method_22683.
    private void updateWindowTitle() {
        String title = getTitle();
        this.minecraft.method_22683().method_24286(title);
    }

    // Static and stateless, so it can be called without an instance. String.valueOf turns a null
    // build type into the text "null" rather than throwing.
    public static String getTitle() {
        String channel = String.valueOf(BuildInfo.buildType);
        // Builds a title like "Wish Client <version> (<channel>/rhi/babb219e)", where the channel
        // is the build type from BuildInfo.
        return "Wish Client " + class_155.method_16673().comp_4025() + " (" + channel + "/rhi/babb219e)";
    }

    // Reapplies settings after the config changes. It pushes the preview image URL and the theme,
    // and resyncs title-screen state, each time. It switches the window mode and toggles the
    // keybind flag only when the related setting has changed.
    @Override
    public void onReload() {
        ModSettings2 modMenuPreferences = this.clientPreferencesHandler.getPreferencesHolder().getModMenuPreferences();
        // Sends the URL held by the selected PreviewBackground constant, for example the mountains
        // URL for the default "mountains".
        modMenuPreferences.setModPreviewImage(this.config.modPreviewBackground.getURL());

        this.frontendHandler.applyTheme(this.config.mainColor);

        titleScreenHandler.syncFrontendState();

        // Compared with the value recorded in initialize or on the last change, so reloads that
        // leave the setting unchanged skip the mode switch.
        if (this.config.borderlessFullscreen != this.previousBorderlessFullscreen) {
            this.previousBorderlessFullscreen = this.config.borderlessFullscreen;
            // The recorded value is updated before this check, so when method_4498 is false the
            // change is still consumed and is not retried on a later reload.
            if (this.minecraft.method_22683().method_4498()) {
                ((WindowAccessor) (Object) this.minecraft.method_22683()).invokeSetMode();
            }
        }

        // Turning folders off clears folders from the server list manager, while turning them on
        // does nothing here.
        if (!this.config.serverFolders) {
            ServerListManager.getInstance().clearFolders();
        }

        // The flag is only added or removed when it disagrees with the setting, so onModsChanged
        // fires once per actual switch and not on every reload.
        String var = "modKeybind";
        if (config.toggleModKeybinds) {
            if (!FeatureFlags.hasFlag(var)) {
                FeatureFlags.addFlag(var);
                moduleRefreshWatcher.onModsChanged();
            }
        } else if (FeatureFlags.hasFlag(var)) {
            FeatureFlags.removeFlag(var);
            moduleRefreshWatcher.onModsChanged();
        }
    }

    /*
     * Misc
     */
    public boolean moveToTrash(class_5125 mcLock, File file) {
        // Tries each FileAcceptor in order and skips those whose isSupported is false. The first
        // one that accepts the file wins.
        for (FileAcceptor recycler : FileAcceptor.filters) {
            // Unsupported acceptors are skipped before the lock is closed, so with none supported
            // the lock stays open and only the fail notification is shown.
            if (!recycler.isSupported()) {
                continue;
            }

            try {
                // Closed inside the loop, so it is closed once for each supported acceptor tried,
                // before that acceptor sees the file.
                mcLock.close();
                // A false result moves on to the next acceptor; only a true result shows the
                // success notification and returns true.
                if (!recycler.accepts(file)) {
                    continue;
                }

                showNotification(fileMoveToTrashTitleKey, fileMovedToTrashSuccessKey);
                return true;
            } catch (Exception e) {
                // An exception is logged with the file's absolute path and the loop continues, so
                // a later acceptor can still succeed.
                logger.error("Failed to move file to trash! - " + file.getAbsolutePath() + " - Error: " + e.getLocalizedMessage());
            }
        }

        // Reached when no acceptor returned true, whether they declined, threw or were all
        // unsupported.
        showNotification(fileMoveToTrashTitleKey, fileMovedToTrashFailKey);
        return false;
    }

    /**
     * Shows a notification
     *
     * @param title       Notification title
     * @param description Notification description
     */
    public void showNotification(String title, String description) {
        // Both arguments are translation keys, translated here, so callers pass keys and not
        // display text.
        Toast notification = new Toast(TextUtils.translate(title), TextUtils.translate(description));
        notification.setColor(Color.GRAY);
        // Every notification from this helper is gray with a lifespan of 2000, and is queued
        // rather than shown at once.
        notification.setLifespan(2000);
        notificationsHandler.enqueue(notification);
    }

    /*
     * File accept
     */
    public boolean isTrashSupported() {
        // True if any acceptor is supported; an empty filters array gives false. This matches
        // moveToTrash, which only tries supported acceptors.
        return Arrays.stream(FileAcceptor.filters).anyMatch(FileAcceptor::isSupported);
    }

    /*
     * Unsecure server warning in chat
     */
    public boolean warnUnsecureServer() {
        // Without a player nothing is sent and false is returned, so callers can tell that the
        // warning was not delivered.
        class_746 player = this.minecraft.field_1724;
        if (player == null) {
            return false;
        }

        // Both texts get the same two formatting codes, class_124.field_1061 and
        // class_124.field_1067, applied in that order.
        class_5250 title = TextUtils.translatable("multiplayer.unsecureserver.toast.title")
                .method_27692(class_124.field_1061)
                .method_27692(class_124.field_1067);

        class_5250 text = TextUtils.translatable("multiplayer.unsecureserver.toast")
                .method_27692(class_124.field_1061)
                .method_27692(class_124.field_1067);

        // Two action-bar sends, title first and then the message text.
        MinecraftAccess.sendActionBar(player, title);
        MinecraftAccess.sendActionBar(player, text);

        return true;
    }

    /*
     * Favorite icon
     */
    public void drawFavoriteIcon(ZLayerMatrixStack matrixStack, boolean full, int x, int y) {
        // The push is matched by the pop at the end, so the translate and scale below affect only
        // this icon's rectangle.
        matrixStack.pushMatrix();
        // With translate applied before scale, the local rectangle at (-16, -8) sized 16 by 16
        // lands at (x - 16, y - 4) and covers 8 by 8; for x = 100 and y = 50 it spans 84 to 92
        // across and 46 to 54 down.
        matrixStack.translate(x - 8, y);
        matrixStack.scale(0.5F, 0.5F);
        // The whole 16 by 16 texture is used, with the region and texture size both 16, so the
        // star image is drawn unscaled into the rectangle before the matrix scale.
        TextureView textureBrush = new TextureView(
                full ? starIcon : emptyStarIcon,
                0.0F,
                0.0F,
                16,
                16,
                16,
                16
        );
        this.minecraftUiRenderManager.submitRect(
                new BackgroundRenderCommand(RenderState.OPAQUE_BLEND,
                        matrixStack.createTransform(),
                        -16,
                        -8,
                        0,
                        16,
                        16,
                        BoxStyle.BoxStyleBuilder.obtain()
                                .setBackground(textureBrush)
                                .build()
                )
        );
        matrixStack.popMatrix();
    }

    /*
     * Country flag
     */
    public void drawCountryFlag(ZLayerMatrixStack matrixStack, FlagSprite countryFlag, int x, int y, float width, float height, boolean border, int borderColor, float borderRadius) {
        // Each flag is a 64 by 64 cell of the 1024 by 1024 atlas, so the atlas holds 16 by 16
        // cells, and the sprite's offsets pick the cell.
        BoxStyle style = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new TextureView(flagsTexture, countryFlag.getOffsetX(), countryFlag.getOffsetY(), 64, 64, 1024, 1024))
                .build();

        BackgroundRenderCommand rectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                (float) x,
                (float) y,
                0,
                width,
                height,
                style
        );

        this.minecraftUiRenderManager.submitRect(rectData);

        // Without a border only the flag rectangle is submitted; the border is a second rectangle
        // drawn over it.
        if (!border) {
            return;
        }

        // The background is null so only the outline draws; the borderRadius argument is used as
        // the border thickness.
        BoxStyle borderStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(null)
                .setBorderBrush(new SolidColor(borderColor))
                .setBorderThickness(borderRadius)
                .build();

        // The border is offset by 0.5 across and 3 down and is 10/16 of the flag height; for a
        // flag 16 high drawn at y = 20, the outline starts at 23 and is 10 high.
        BackgroundRenderCommand borderRectData = new BackgroundRenderCommand(
                RenderState.OPAQUE_BLEND,
                matrixStack.createTransform(),
                x + 0.5F,
                y + 3,
                0,
                width,
                10 * height / 16,
                borderStyle
        );

        this.minecraftUiRenderManager.submitRect(borderRectData);
    }

    @Deprecated
    public void legacyHook() {
    }

    /*
     * Country flags
     */
    public boolean isGeolocationEnabled() {
        // Geolocation is on only when the setting is enabled and CountryFlagsCheck reports that it
        // is not installed.
        return this.getConfig().serverGeolocation && !CountryFlagsCheck.isInstalled();
    }


    /*
     * Favorite worlds
     */
    public boolean isFavoriteWorld(String worldId) {
        // Reads the in-memory set only; the file is not read again here.
        return favoriteWorlds.contains(worldId);
    }

    /**
     * Sets the favorite state of a world
     *
     * @param worldId  id of the world
     * @param favorite Whether the world should be favorited
     */
    public void setFavoriteWorld(String worldId, boolean favorite) {
        // Both branches are set operations, so adding an existing world or removing an absent one
        // changes nothing but still rewrites the file below.
        if (favorite) {
            favoriteWorlds.add(worldId);
        } else {
            favoriteWorlds.remove(worldId);
        }
        // The whole set is written on every change, so the file always matches memory after this
        // call returns.
        saveFavoriteWorlds();
    }

    /**
     * Loads the favorite worlds from the file
     */
    public void loadFavoriteWorlds() {
        // A missing file is not an error: the set keeps whatever it held, which is empty on first
        // start.
        if (favoriteWorldsFile.exists()) {
            try {
                Set<String> loadedFolders = Sources.fromFile(favoriteWorldsFile).read(new TypeToken<Set<String>>() {
                }.getType());
                // Clearing happens only after a successful read, so a failed read leaves the old
                // contents intact. A null result leaves the set empty.
                favoriteWorlds.clear();
                if (loadedFolders != null) {
                    favoriteWorlds.addAll(loadedFolders);
                }
            } catch (Exception exception) {
                // An unreadable file leaves the favorite worlds unchanged
            }
        }
    }

    /**
     * Saves the favorite worlds to the file
     */
    public void saveFavoriteWorlds() {
        // Creates the misc directory if needed, so the first save works even before any file
        // existed.
        favoriteWorldsFile.getParentFile().mkdirs();
        Sources.fromFile(favoriteWorldsFile)
                .writer()
                .writeJson(favoriteWorlds);
    }

    /*
     * Fps
     */
    public static volatile boolean fpsCapOverride = false;

    // Records the current scheduler time; getFpsLimit measures idle time from this value.
    public void markFocusLost() {
        this.getConfig().lastFocusLostTime = TaskScheduler.getElapsedSeconds();
    }

    // Checks in priority order: a benchmark run returns fpsCap, the override returns 9000,
    // profiling or disable flags return -1, and the browser or HUD editor screen returns 120.
    // Otherwise inactiveFps is returned when the window is unfocused or idle, and -1 when not.
    public int getFpsLimit() {
        if (WishFlags.isBenchmark()) {
            return fpsCap;
        }

        if (fpsCapOverride) {
            return 9000;
        }

        if (WishFlags.isProfiling() || DisableFlags.isEnabled()) {
            return -1;
        }

        if (isSpecialScreenOpen()) {
            return 120;
        }

        // With both idle fields zero, -1 is returned before the focus check, so the unfocused
        // limit is not applied either.
        if (config.idleMinutes == 0 && config.idleSeconds == 0) {
            return -1;
        }

        // GLFW_FOCUSED reads 0 when the window lacks focus; this only counts when
        // limitWhenUnfocused is on.
        boolean condition0 = GLFW.glfwGetWindowAttrib(class_310.method_1551().method_22683().method_4490(), GLFW.GLFW_FOCUSED) == 0 && this.config.limitWhenUnfocused;
        // Idle time is seconds since lastFocusLostTime. With the defaults of 5 minutes and 0
        // seconds, the threshold is 300, so a gap of 301 seconds returns inactiveFps, 30 by
        // default.
        boolean condition1 = this.config.limitWhenIdle && TaskScheduler.getElapsedSeconds() - this.config.lastFocusLostTime > this.config.idleMinutes * 60L + this.config.idleSeconds;
        boolean condition = condition0 || condition1;

        return condition ? this.config.inactiveFps : -1;
    }

    @NotNull
    public ModuleRegistry getRedstoneModule() {
        return this.redstoneModule;
    }

    @NotNull
    public CoreApi getCoreApi() {
        return this.coreApi;
    }

    @NotNull
    public LogoRenderer getLogoRenderer() {
        return this.logoRenderer;
    }

    public float getCornerRadius(float height) {
        // The corner radius is clamped to half the height; for a height of 6 and a
        // backgroundRadius of 4, the result is min(3, 4) = 3.
        return Math.min(height / 2f, (float) (double) this.config.backgroundRadius);
    }

    public float getClampedRadius(float backgroundRadius, float height) {
        // The same clamp with a radius given by the caller; a height of 10 and a radius of 8 give
        // 5.
        return Math.min(height / 2f, backgroundRadius);
    }

    public TaskScheduler getScheduler() {
        return this.featherScheduler;
    }

    private boolean isSpecialScreenOpen() {
        // These two screens make getFpsLimit return 120 in place of the inactive limits.
        return MinecraftHelper.getCurrentScreen() instanceof BrowserScreen || MinecraftHelper.getCurrentScreen() instanceof HudEditorScreen;
    }

    /*
     * Config
     */
    public static class CoreSettings extends ModuleConfig {
        /**
         * Setting fields whose annotations carry a key, translation key, default string and an
         * Order value; dependsOn names another setting's key.
         */
        @Order(value = 0)
        public ModDescriptor generalSection = new ModDescriptor("wish.titles.generalsettings");
        /**
         * Defaults of "r/g/b" and "a/r/g/b" appear as strings, for example snappingLineColor as
         * "128/255/255/255".
         */
        @SettingInfo(key = "mainColor", translationKey = "wish.commonterm.maincolor", defaultValue = "255/198/0", order = @Order(value = 1))
        public Color mainColor;
        @SettingInfo(key = "menuLogoColor", translationKey = "wish.modules.core.menuLogoColor", defaultValue = "255/255/255", order = @Order(value = 2))
        public Color menuLogoColor;
        @SettingInfo(key = "borderlessFullscreen", translationKey = "wish.modules.core.borderlessFullscreen", order = @Order(value = 3))
        public boolean borderlessFullscreen;
        @SettingInfo(key = "disableHotbarLooping", translationKey = "wish.modules.core.disableHotbarLooping", defaultValue = "false", order = @Order(value = 4))
        public boolean disableHotbarLooping;
        @SettingInfo(key = "favoriteWorlds", translationKey = "wish.modules.core.favoriteWorlds", defaultValue = "true", order = @Order(value = 5))
        public boolean favoriteWorlds;
        @SettingInfo(key = "deleteWorldToTrash", translationKey = "wish.modules.core.deleteWorldToTrash", defaultValue = "false", order = @Order(value = 6))
        public boolean deleteWorldToTrash;
        @SettingInfo(key = "sendWarningToastInChat", translationKey = "wish.modules.core.sendWarningToastInChat", defaultValue = "true", order = @Order(value = 7))
        public boolean sendWarningToastInChat;
        @SettingInfo(key = "translateFormattingCodes", translationKey = "wish.modules.core.translateFormattingCodes", defaultValue = "true", order = @Order(value = 10))
        public boolean translateFormattingCodes;
        @Order(value = 20)
        public ModDescriptor serverlistSection = new ModDescriptor("wish.titles.serverlistSettings");
        @SettingInfo(key = "serverSearchBar", translationKey = "wish.modules.core.serverSearchBar", defaultValue = "true", order = @Order(value = 21))
        public boolean serverSearchBar;
        @SettingInfo(key = "serverDrag", translationKey = "wish.modules.core.serverDrag", defaultValue = "true", order = @Order(value = 22))
        public boolean serverDrag;
        /**
         * Depends on serverDrag; onReload clears the server list folders whenever this is false.
         */
        @SettingInfo(key = "serverFolders", translationKey = "wish.modules.core.serverFolders", defaultValue = "true", dependsOn = @Dependency(key = "serverDrag"), order = @Order(value = 23))
        public boolean serverFolders;
        @SettingInfo(key = "serverFolderClickJoin", translationKey = "wish.modules.core.serverFolderClickJoin", defaultValue = "true", dependsOn = @Dependency(key = "serverDrag"), order = @Order(value = 24))
        public boolean serverFolderClickJoin;
        @SettingInfo(key = "directJoinPreview", translationKey = "wish.modules.core.directJoinPreview", defaultValue = "true", order = @Order(value = 25))
        public boolean directJoinPreview;
        @SettingInfo(key = "serverBanners", translationKey = "wish.modules.core.serverBanners", defaultValue = "true", order = @Order(value = 26))
        public boolean serverBanners;
        /**
         * The Order also carries legacyId "hideSponsored" next to its position.
         */
        @SettingInfo(key = "hideSponsoredServers", translationKey = "wish.modules.core.hideSponsoredServers", defaultValue = "false", order = @Order(value = 27, legacyId = "hideSponsored"))
        public boolean hideSponsoredServers;
        @SettingInfo(key = "hideServerEvents", translationKey = "wish.modules.core.hideServerEvents", defaultValue = "false", order = @Order(value = 28))
        public boolean hideServerEvents;
        @Order(value = 40)
        public ModDescriptor geolocationSection = new ModDescriptor("wish.titles.geolocationTitle");
        @SettingInfo(key = "serverGeolocation", translationKey = "wish.modules.core.serverGeolocation", defaultValue = "true", order = @Order(value = 41))
        public boolean serverGeolocation;
        @SettingInfo(key = "serverCountryPlacement", translationKey = "wish.modules.core.serverCountryPlacement", defaultValue = "top", order = @Order(value = 42))
        public CoreModule.CoreSettings.CountryPlacement serverCountryPlacement;
        @SettingInfo(key = "serverLocationTooltip", translationKey = "wish.modules.core.serverLocationTooltip", defaultValue = "true", order = @Order(value = 43))
        public boolean serverLocationTooltip;
        @SettingInfo(key = "locationTooltipPlace", translationKey = "wish.modules.core.locationTooltipPlace", defaultValue = "true", dependsOn = @Dependency(key = "serverLocationTooltip"), order = @Order(value = 44))
        public boolean locationTooltipPlace;
        @SettingInfo(key = "locationTooltipISP", translationKey = "wish.modules.core.locationTooltipISP", defaultValue = "true", dependsOn = @Dependency(key = "serverLocationTooltip"), order = @Order(value = 45))
        public boolean locationTooltipIsp;
        @SettingInfo(key = "serverCountryBorder", translationKey = "wish.modules.core.serverCountryBorder", defaultValue = "false", order = @Order(value = 46))
        public boolean serverCountryBorder;
        /**
         * Its default string has a leading "false" before three colour parts, unlike the plain
         * Color defaults.
         */
        @SettingInfo(key = "serverCountryBorderColor", translationKey = "wish.modules.core.serverCountryBorderColor", defaultValue = "false/180/180/180", dependsOn = @Dependency(key = "serverCountryBorder"), order = @Order(value = 46))
        public ColorSetting serverCountryBorderColor;
        /**
         * Passed through drawCountryFlag's borderRadius parameter when its caller uses it, with a
         * range of 0.05 to 2.0.
         */
        @SettingInfo(key = "serverCountryBorderThickness", translationKey = "wish.modules.core.serverCountryBorderThickness", defaultValue = "0.5", dependsOn = @Dependency(key = "serverCountryBorder"), order = @Order(value = 47))
        @Range(min = 0.05, max = 2.0)
        public double serverCountryBorderThickness;
        @Order(value = 50)
        public ModDescriptor chromaSection = new ModDescriptor("wish.titles.chromasettings");
        @SettingInfo(key = "chromaMode", translationKey = "wish.commonterm.type", defaultValue = "normal", order = @Order(value = 51))
        public ChromaMode chromaMode;
        @SettingInfo(key = "chromaSpeed", translationKey = "wish.modules.core.chromaSpeed", defaultValue = "10", dependsOn = @Dependency(key = "chromaMode", value = "normal"), order = @Order(value = 52))
        @Range(min = 1.0, max = 25.0)
        public double chromaSpeed;
        @SettingInfo(key = "chromaScale1", translationKey = "wish.modules.core.chromaScale", defaultValue = "1.75", dependsOn = @Dependency(key = "chromaMode", value = "normal"), order = @Order(value = 53))
        @Range(min = 1.0, max = 10.0)
        public double chromaScale;
        @Order(value = 60)
        public ModDescriptor modsSection = new ModDescriptor("wish.titles.mods");
        @SettingInfo(key = "showModsInChat", translationKey = "wish.modules.core.showModsInChat", order = @Order(value = 61))
        public boolean showModsInChat;
        @SettingInfo(key = "showModsInInventory", translationKey = "wish.modules.core.showModsInInventory", defaultValue = "true", order = @Order(value = 62))
        public boolean showModsInInventory;
        /**
         * Read by getCornerRadius, which clamps it to half the rectangle height.
         */
        @SettingInfo(key = "backgroundRadius", translationKey = "wish.module.core.backgroundRadius", defaultValue = "4", order = @Order(value = 63))
        @Range(min = 0, max = 12)
        public int backgroundRadius;
        @Order(value = 70)
        public ModDescriptor modPreviewSection = new ModDescriptor("wish.titles.modpreview");
        /**
         * The selected value's getURL is pushed to the mod menu preferences in onReload.
         */
        @SettingInfo(key = "modPreviewBackground", translationKey = "wish.commonterm.background", defaultValue = "mountains", order = @Order(value = 71), dependsOn = @Dependency(key = "modPreview"))
        public CoreModule.CoreSettings.PreviewBackground modPreviewBackground;
        @Order(value = 80)
        public ModDescriptor uiSection = new ModDescriptor("wish.titles.ui");
        @SettingInfo(
                key = "originalMenuToggle", translationKey = "wish.modules.core.originalMenuToggle", defaultValue = "false", order = @Order(
                value = 81
        )
        )
        public boolean originalMenuToggle;
        @SettingInfo(key = "disableWishPauseScreen", translationKey = "wish.modules.core.disableWishPauseScreen", defaultValue = "false", order = @Order(value = 82))
        public boolean disableWishPauseScreen;
        @SettingInfo(key = "leaveConfirm", translationKey = "wish.modules.core.leaveConfirm", defaultValue = "false", order = @Order(value = 83))
        public boolean leaveConfirm;

        @SettingInfo(key = "uiScaling", translationKey = "wish.modules.core.uiScaling", defaultValue = "1.0", order = @Order(value = 84))
        @Range(min = 0.5, max = 1.5)
        public double uiScaling;
        @SettingInfo(key = "uiQuality", translationKey = "wish.modules.core.uiQuality", defaultValue = "ultra", order = @Order(value = 85))
        public Quality uiQuality;
        @SettingInfo(key = "militaryTime", translationKey = "wish.modules.core.militaryTime", order = @Order(value = 86))
        public boolean militaryTime;
        @SettingInfo(key = "featherIconPlacement", translationKey = "wish.modules.core.featherIconPlacement", defaultValue = "bottomright", order = @Order(value = 87))
        public CoreModule.CoreSettings.IconPlacement featherIconPlacement;
        @Order(value = 90)
        public ModDescriptor hudEditorSection = new ModDescriptor("wish.titles.hudeditor");
        /**
         * KeyCombo settings are read through suppliers in initialize, so changing them needs no
         * new registration.
         */
        @SettingInfo(key = "keyHudEditor", translationKey = "wish.modules.core.keyHudEditor", defaultValue = "10016", order = @Order(value = 91))
        public KeyCombo keyHudEditor;
        @SettingInfo(key = "snappingLineColor", translationKey = "wish.commonterm.linecolor", defaultValue = "128/255/255/255", order = @Order(value = 92))
        public Color snappingLineColor;
        @SettingInfo(key = "snappingLineWidth", translationKey = "wish.modules.core.snappingLineWidth", defaultValue = "1", order = @Order(value = 93))
        @Range(min = 1, max = 7)
        public int snappingLineWidth;
        @SettingInfo(key = "snappingMagnetRadius", translationKey = "wish.modules.core.snappingMagnetRadius", defaultValue = "6", order = @Order(value = 94))
        @Range(min = 1, max = 15)
        public int snappingMagnetRadius;
        @SettingInfo(key = "scalingStep", translationKey = "wish.modules.core.scalingStep", defaultValue = "0.05", order = @Order(value = 95))
        @Range(min = 0.01, max = 1.0, step = 0.01)
        public double scalingStep;
        @SettingInfo(key = "scrollScaleLinger", translationKey = "wish.modules.core.scrollScaleLinger", defaultValue = "4", order = @Order(value = 96))
        @Range(max = 20)
        public int scrollScaleLinger;
        @Order(value = 100)
        public ModDescriptor soundSection = new ModDescriptor("wish.titles.sound");
        @SettingInfo(key = "portalSound", translationKey = "wish.modules.core.portalSound", defaultValue = "true", order = @Order(value = 101))
        public boolean portalSound;
        @Order(value = 110)
        public ModDescriptor keybindsSection = new ModDescriptor("wish.titles.keybinds");
        @SettingInfo(key = "customDropStack", translationKey = "wish.modules.core.customDropStack", defaultValue = "17", order = @Order(value = 111))
        @FieldMarker
        public KeyCombo customDropStack;
        @SettingInfo(key = "serverLeaveKeybind", translationKey = "wish.modules.core.serverLeaveKeybind", defaultValue = "0", order = @Order(value = 112))
        public KeyCombo serverLeaveKeybind;
        /**
         * onReload turns this into the "modKeybind" feature flag and notifies the module refresh
         * watcher on each change.
         */
        @SettingInfo(key = "toggleModKeybinds", translationKey = "wish.modules.core.toggleModKeybinds", defaultValue = "false", order = @Order(value = 113))
        public boolean toggleModKeybinds;
        @Order(value = 120)
        public ModDescriptor inactiveGameSection = new ModDescriptor("wish.titles.inactivegamesettings");
        /**
         * Returned by getFpsLimit when the unfocused or idle limit applies, within a range of 10
         * to 10000.
         */
        @SettingInfo(key = "inactiveFPS", translationKey = "wish.modules.core.inactiveFPS", defaultValue = "30", order = @Order(value = 121))
        @Range(min = 10, max = 10000)
        public int inactiveFps;
        @SettingInfo(key = "limitWhenUnfocused", translationKey = "wish.modules.core.limitWhenUnfocused", defaultValue = "true", order = @Order(value = 122))
        public boolean limitWhenUnfocused;
        @SettingInfo(key = "limitWhenIdle", translationKey = "wish.modules.core.limitWhenIdle", defaultValue = "true", order = @Order(value = 123))
        public boolean limitWhenIdle;
        /**
         * Combined with idleSeconds as minutes times 60 plus seconds; both zero turns off the
         * unfocused and idle limits.
         */
        @SettingInfo(key = "idleMinutes", translationKey = "wish.modules.core.idleMinutes", defaultValue = "5", dependsOn = @Dependency(key = "limitWhenIdle"), order = @Order(value = 124))
        @Range(min = 0, max = 60)
        public int idleMinutes;
        @SettingInfo(key = "idleSeconds", translationKey = "wish.modules.core.idleSeconds", defaultValue = "0", dependsOn = @Dependency(key = "limitWhenIdle"), order = @Order(value = 125))
        @Range(min = 0, max = 60)
        public int idleSeconds;
        /**
         * Transient and set only by markFocusLost, so this holds runtime state rather than a user
         * setting; until it is set it stays 0 and idle time counts from scheduler time zero.
         */
        public transient long lastFocusLostTime;
        @Order(value = 130)
        public ModDescriptor layoutSection = new ModDescriptor("wish.titles.layout");
        @SettingInfo(key = "modMenuRedesign", translationKey = "wish.modules.core.modMenuRedesign", description = "wish.modules.core.modMenuRedesign.description", defaultValue = "false", order = @Order(value = 131))
        public boolean modMenuRedesign;
        /**
         * Its order of -10 places it before every other setting in this class.
         */
        @SettingInfo(key = "modMenuRedesignCompact", translationKey = "wish.modules.core.modMenuRedesignCompact", defaultValue = "false", order = @Order(value = -10))
        public boolean modMenuRedesignCompact;

        @Order(value = 150)
        public ModDescriptor developerSection = new ModDescriptor("wish.titles.developer");
        @SettingInfo(key = "enableDeveloperSettings", translationKey = "wish.modules.core.enableDeveloperSettings", defaultValue = "false", order = @Order(value = 151))
        public boolean enableDeveloperSettings;
        @SettingInfo(key = "allowUnwhitelistedServerUi", translationKey = "wish.modules.core.allowUnwhitelistedServerUi", defaultValue = "false", dependsOn = @Dependency(key = "enableDeveloperSettings"), order = @Order(value = 152))
        public boolean allowUnwhitelistedServerUi;

        /**
         * Always true, so this module's settings count as enabled whatever is stored.
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * Each option carries the image URL that onReload sends to the mod menu
         * preferences.
         */
        enum PreviewBackground {
            /**
             * Each constant holds a fixed image URL string; the key "mountains" matches the
             * default of modPreviewBackground.
             */
            @EnumOption(key = "mountains", translationKey = "wish.modules.core.Core.PreviewBackground.mountains") MOUNTAINS("http://127.0.0.1:3001/assets/game/modpreview/background1.webp"),
            @EnumOption(key = "ocean", translationKey = "wish.modules.core.Core.PreviewBackground.ocean") OCEAN("http://127.0.0.1:3001/assets/game/modpreview/background2.webp"),
            @EnumOption(key = "skyblock", translationKey = "wish.modules.core.Core.PreviewBackground.skyblock") SKYBLOCK("http://127.0.0.1:3001/assets/game/modpreview/background3.webp"),
            @EnumOption(key = "stone", translationKey = "wish.modules.core.Core.PreviewBackground.stone") STONE("http://127.0.0.1:3001/assets/game/modpreview/stone.webp");

            private final String url;

            PreviewBackground(String url) {
                this.url = url;
            }

            /**
             * Returns the URL given to the constructor; onReload forwards it to the mod menu
             * preferences.
             */
            public String getURL() {
                return this.url;
            }
        }

        public enum ValueFormat {
            @EnumOption(key = "shorthand", translationKey = "wish.modules.core.Core.shorthand") SHORTHAND,
            @EnumOption(key = "full", translationKey = "wish.commonterm.full") FULL;
        }

        public enum StatusOverlayMode {
            @EnumOption(key = "off", translationKey = "wish.commonterm.off") OFF,
            @EnumOption(key = "text", translationKey = "wish.commonterm.text") TEXT,
            @EnumOption(key = "bar", translationKey = "wish.modules.core.Core.StatusOverlay.bar") BAR,
            @EnumOption(key = "both", translationKey = "wish.commonterm.both") BOTH;
        }

        public enum IconPlacement {
            @EnumOption(key = "bottomright", translationKey = "wish.commonterm.bottomright") BOTTOM_RIGHT,
            @EnumOption(key = "aboveinventory", translationKey = "wish.modules.core.Core.aboveInventory") ABOVE_INVENTORY,
            @EnumOption(key = "belowinventory", translationKey = "wish.modules.core.Core.belowInventory") BELOW_INVENTORY;
        }

        /**
         * The setting's default "top" matches the key of TOP.
         */
        public enum CountryPlacement {
            @EnumOption(key = "bottom", translationKey = "wish.commonterm.bottom") BOTTOM,
            @EnumOption(key = "top", translationKey = "wish.commonterm.top") TOP,
            @EnumOption(key = "right", translationKey = "wish.commonterm.right") RIGHT;
        }
    }
}
