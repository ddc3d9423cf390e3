/*
 * Builds the title menu panel from a UI template and wires its buttons to menu actions, links and
 * modals. The constructor fills the static parts once: logo, menu entries, version, header and
 * icons. The data-driven parts start hidden: the account header, favorite server tiles, the streak
 * card, the link promo card and the news banner. Subscriptions set up in register fill them, each
 * delivered on the panel's property or structure scheduler. The launcher notice depends on the
 * build number in a system property and stays hidden once dismissed.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import wish.client.ui.WishTitlePageHelper;

class TitlePage extends RoutedPanel {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger(
            "WishTitlePage");

    static final String TITLE_LAYOUT_PATH = "dawn:ui/menu/title.xml";
    private static final String SERVER_TILE_LAYOUT_PATH = "dawn:ui/menu/server-tile.xml";
    private static final String DISCORD_LINK_PROMO_KEY = "discord-link-promo";
    private static final String STREAK_CHECK_IN_KEY = "homePage.streak.checkInNow";
    /**
     * Count of news items requested from getNews; applyNews shows only the first one that has a
     * banner.
     */
    private static final int THREAD_LIMIT = 5;

    /**
     * Launcher versions with this prefix and a numeric build from MIN_LAUNCHER_BUILD to
     * MAX_LAUNCHER_BUILD inclusive get the notice.
     */
    private static final String LAUNCHER_VERSION_PREFIX = "0.2.0.";
    private static final int MIN_LAUNCHER_BUILD = 285;
    private static final int MAX_LAUNCHER_BUILD = 288;
    private static final String WEBSITE_URL = "https://app-home.example";

    /**
     * Static, so a dismissal hides the notice in every later TitlePage for the rest of the JVM
     * run.
     */
    private static boolean launcherNoticeDismissed;

    private final WishMenuData accounts;
    private final AccountStateHolder accountState;
    private final CachedDataService dataService;
    private final SocialDataService socialDataService;
    private final FavoriteServerManager serverRepository;
    private final DismissedHomeAlerts discordLink;
    private final Runnable openAccountSelector;
    private final Box launcherNotice;
    private final Box cloakCard;
    private final SceneNode serverList;
    private final SceneNode servers;
    private final Box streak;
    private final ImageElement streakImage;
    private final TextElement streakLabel;
    private final TextElement streakReward;
    private final Box banner;
    private final ImageElement bannerImage;
    private final Box bannerTitleStrip;
    private final TextElement bannerTitle;
    /**
     * Set by applyNews; while null, pressing the banner does nothing.
     */
    @Nullable
    private String bannerLink;

    TitlePage(Runnable openAccountSelector) {
        super("Title");
        this.openAccountSelector = openAccountSelector;
        this.accounts = GuiceServices.getInstance(WishMenuData.class);
        this.accountState = GuiceServices.getInstance(AccountStateHolder.class);
        this.dataService = GuiceServices.getInstance(CachedDataService.class);
        this.socialDataService = GuiceServices.getInstance(SocialDataService.class);
        this.serverRepository = GuiceServices.getInstance(
                FavoriteServerManager.class);
        this.discordLink = GuiceServices.getInstance(DismissedHomeAlerts.class);
        PreferencesDataService preferences = GuiceServices.getInstance(
                PreferencesDataService.class);
        UiRoot names = UiLoader.loadTemplate("wish:ui/menu/title.xml").instantiate(this);
        HomeMenu.styleLogo(names);
        HomeMenu.addEntries(names.getNode("links", SceneNode.class),
                accounts.getMainMenuEntries(), accounts);
        Button quit = names.getNode("quit", Button.class);
        quit.setAction(() -> accounts.runMenuAction("quitGame"));
        names.getNode("version", TextElement.class).setContent(
                TextSequence.of(preferences.getVersionLabel()));
        HomeMenu.buildHeader(names, accounts.getTitleMenuEntries(), true,
                accounts, this::switchAccount, socialDataService.friendCountStream());
        launcherNotice = names.getNode("launcherNotice", Box.class);
        // Visible only if not dismissed before, mcpvpEnabled is off, and the launcher version
        // system property falls in the notice range.
        launcherNotice.setShown(!launcherNoticeDismissed
                        && !FeatherConstants.mcpvpEnabled
                        && isLauncherNoticeNeeded(
                        System.getProperty("minecraft.launcher.version")));
        names.getNode("launcherNoticeDismissIcon", TextElement.class).setContent(
                TextSequence.of(String.valueOf((char) 0xF00D)));
        HomeMenu.bindPress(names.getNode("launcherNoticeDismiss", Box.class),
                this::dismissLauncherNotice);
        HomeMenu.bindPress(names.getNode("launcherNoticeBlock", Box.class),
                () -> accounts.openUrl(WEBSITE_URL));
        names.getNode("discordIcon", TextElement.class).setContent(
                TextSequence.of(String.valueOf((char) 0xF392)));
        HomeMenu.bindPress(names.getNode("discordButton", Box.class),
                () -> accounts.openUrl(FeatherConstants.DISCORD_LINK));
        // With mcpvpEnabled, the promo and cloak texts and image are replaced by the variants from
        // FeatherConstants.
        if (FeatherConstants.mcpvpEnabled) {
            names.getNode("discordSubtitle", TextElement.class).setContent(
                    FlowTranslator.translateComponent(
                            FeatherConstants.DISCORD_BUTTON_SUBTITLE_KEY));
            names.getNode("cloakTitle", TextElement.class).setContent(
                    FlowTranslator.translateComponent(
                            FeatherConstants.DISCORD_CLOAK_TITLE_KEY));
            names.getNode("cloakSubtitle", TextElement.class).setContent(
                    FlowTranslator.translateComponent(
                            FeatherConstants.DISCORD_CLOAK_SUBTITLE_KEY));
            names.getNode("cloakImage", ImageElement.class)
                    .setSource(FeatherConstants.DISCORD_AD_TEXTURE);
        }
        cloakCard = names.getNode("cloakCard", Box.class);
        // Hidden until account data arrives and updateDiscordPromo decides visibility.
        cloakCard.setShown(false);
        names.getNode("cloakDismissIcon", TextElement.class).setContent(
                TextSequence.of(String.valueOf((char) 0xF00D)));
        HomeMenu.bindPress(names.getNode("cloakDismiss", Box.class),
                this::dismissCloakCard);
        HomeMenu.bindPress(names.getNode("cloakBlock", Box.class),
                this::openCloakSettings);
        serverList = names.getNode("serverList", SceneNode.class);
        // Hidden until populateServers receives a non-empty list.
        serverList.setShown(false);
        servers = names.getNode("servers", SceneNode.class);
        streak = names.getNode("streak", Box.class);
        // Hidden until applyStreak finds a claimable streak with a reward.
        streak.setShown(false);
        streakImage = names.getNode("streakImage", ImageElement.class);
        streakLabel = names.getNode("streakLabel", TextElement.class);
        streakReward = names.getNode("streakReward", TextElement.class);
        HomeMenu.bindPress(streak, accounts::openSupportLink);
        banner = names.getNode("banner", Box.class);
        // The banner and its title strip stay hidden until applyNews finds a usable item.
        banner.setShown(false);
        bannerImage = names.getNode("bannerImage", ImageElement.class);
        bannerTitleStrip = names.getNode("bannerTitleStrip", Box.class);
        bannerTitleStrip.setShown(false);
        bannerTitle = names.getNode("bannerTitle", TextElement.class);
        HomeMenu.bindPress(banner, this::openBannerLink);
        addChild(new StoreCollectionCard(
                new FeaturedRotation(accounts, dataService,
                        GuiceServices.getInstance(CosmeticsHandler.class)),
                names.getNode("alerts", SceneNode.class),
                names.getNode("serverBlock", SceneNode.class)));
        // Each subscription is tracked in the disposables container the callback receives.
        register(disposables -> {
            Scheduler property = getScheduler(ChangeKind.PROPERTY,
                    SubmitTiming.ASAP);
            // populateServers removes and adds children, so server updates use the STRUCTURE
            // scheduler; the others only change content and use PROPERTY.
            Scheduler structure = getScheduler(ChangeKind.STRUCTURE,
                    SubmitTiming.ASAP);
            Disposables.track(
                    accountState.observeAccountList().observeOn(property)
                            .subscribe(
                                    value -> HomeMenu.fillAccount(names,
                                            value)),
                    disposables);
            Disposables.track(
                    serverRepository.observeModels().observeOn(structure)
                            .subscribe(value -> populateServers(
                                    value)),
                    disposables);
            // The stream emits an Optional; empty becomes null, which applyStreak treats as
            // nothing to show.
            Disposables.track(dataService.observeStreak().observeOn(property)
                            .subscribe(value -> applyStreak(
                                    (ApiModels.ClaimResult) ((Optional<?>) value).orElse(
                                            null))),
                    disposables);
            // The result is ignored here; the streak card is updated only through observeStreak
            // above.
            Disposables.track(observeFuture(dataService.getStreak(), property,
                    ignored -> { }), disposables);
            // An absent account counts as not linked, which may show the promo card.
            Disposables.track(observeFuture(dataService.getAccount(), property,
                    account -> updateDiscordPromo(!account.isPresent())),
                    disposables);
            Disposables.track(observeFuture(dataService.getNews(THREAD_LIMIT),
                    property, this::applyNews), disposables);
        });
        WishTitlePageHelper.setupBottomDock(names, this);
    }

    /**
     * Delivers the stage's result to onResult on the given scheduler; a failure is only logged as
     * a warning, so the affected part keeps its hidden default.
     */
    private static <T> Disposable observeFuture(CompletionStage<T> future,
            Scheduler scheduler, Consumer<T> onResult) {
        return Single.fromCompletionStage(future).observeOn(scheduler).subscribe(
                onResult::accept,
                value -> LOGGER.warn("Title screen data failed to load",
                        value));
    }

    /**
     * Dismisses first, then opens the account selector given to the constructor.
     */
    private void switchAccount() {
        accounts.dismiss();
        openAccountSelector.run();
    }

    static boolean isLauncherNoticeNeeded(@Nullable String launcherVersion) {
        if (launcherVersion == null || !launcherVersion.startsWith(
                LAUNCHER_VERSION_PREFIX)) {
            return false;
        }
        try {
            int build = Integer.parseInt(
                    launcherVersion.substring(LAUNCHER_VERSION_PREFIX.length()));
            return build >= MIN_LAUNCHER_BUILD && build <= MAX_LAUNCHER_BUILD;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    private void dismissLauncherNotice() {
        // Changes the static flag and this panel's box; a new TitlePage reads the flag when built.
        launcherNoticeDismissed = true;
        launcherNotice.setShown(false);
    }

    private void updateDiscordPromo(boolean notLinked) {
        // A linked account clears any earlier dismissal, so the card can return if the account
        // later becomes unlinked; the card shows only while unlinked and not dismissed.
        if (!notLinked) {
            discordLink.undismiss(DISCORD_LINK_PROMO_KEY);
        }
        cloakCard.setShown(notLinked && !discordLink.isDismissed(DISCORD_LINK_PROMO_KEY));
    }

    private void dismissCloakCard() {
        discordLink.dismiss(DISCORD_LINK_PROMO_KEY);
        cloakCard.setShown(false);
    }

    private void openCloakSettings() {
        // accounts.dismiss runs before the router check, so it happens even when no modal can be
        // opened.
        accounts.dismiss();
        ScreenStack router = getSource();
        if (router == null) {
            return;
        }
        router.pushModal(new DiscordLinkPopup(this::onDiscordLinkChanged));
    }

    private void onDiscordLinkChanged(boolean linked) {
        // A link hides the card at once; otherwise visibility is recomputed from the
        // refreshAccount result.
        if (linked) {
            updateDiscordPromo(false);
        } else {
            observeFuture(dataService.refreshAccount(),
                    getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP),
                    account -> updateDiscordPromo(!account.isPresent()));
        }
    }

    private void populateServers(
            List<FavoriteServerManager.FavoriteServerModel> models) {
        // Rebuilds every tile on each emission instead of updating them, so tile order follows the
        // list.
        servers.clearChildren();
        for (FavoriteServerManager.FavoriteServerModel model : models) {
            servers.addChild(buildServerTile(model));
        }
        serverList.setShown(!models.isEmpty());
    }

    private SceneNode buildServerTile(
            FavoriteServerManager.FavoriteServerModel model) {
        UiRoot names = UiLoader.loadTemplate("wish:ui/menu/server-tile.xml")
                .create();
        Box tile = (Box) names.getRoot();
        // The icon is base64 PNG data made into a data URI; with no icon, null goes to setImage
        // for both images.
        String icon = model.getIcon() == null ? null
                : "data:image/png;base64," + model.getIcon();
        HomeMenu.setImage(names.getNode("icon", ImageElement.class), icon);
        HomeMenu.setImage(names.getNode("tooltipIcon", ImageElement.class), icon);
        names.getNode("playIcon", TextElement.class).setContent(
                TextSequence.of(String.valueOf((char) 0xF04B)));
        names.getNode("name", TextElement.class).setContent(
                TextSequence.of(model.getName()));
        names.getNode("players", TextElement.class).setContent(
                TextSequence.of(String.valueOf(model.getPlayersOnline())));
        boolean online = model.getStatus() == FavoriteServerManager.PingStatus.ONLINE;
        // Exact equality, e.g. 100 of 100 is full while 99 of 100 is not.
        boolean full = model.getPlayersOnline() == model.getMaxPlayers();
        // Both status boxes get "online", but only the main status box gets "full".
        for (String statusName : new String[] {"status", "tooltipStatus"}) {
            Box status = names.getNode(statusName, Box.class);
            if (online) {
                status.getStyleSet().addName("online");
            }
            if (full && "status".equals(statusName)) {
                status.getStyleSet().addName("full");
            }
        }
        HomeMenu.bindPress(tile,
                () -> accounts.connectToServer(model.getAddress()));
        return tile;
    }

    private void applyStreak(@Nullable ApiModels.ClaimResult streak) {
        ApiModels.StreakReward reward = streak == null ? null
                : streak.getNextReward();
        // Claimability is checked against the clock when the streak emits and is not checked again
        // later.
        boolean canClaim = streak != null && streak.isClaimable(Instant.now());
        this.streak.setShown(canClaim && reward != null);
        // When the card is hidden, its earlier texts and image are left in place.
        if (!canClaim || reward == null) {
            return;
        }
        streakLabel.setContent(
                TextSequence.of(FlowTranslator.translate(STREAK_CHECK_IN_KEY)));
        // A reward without a name shows an empty string.
        streakReward.setContent(TextSequence.of(
                reward.getName() == null ? "" : reward.getName()));
        HomeMenu.setImage(streakImage, reward.getImageUrl());
    }

    private void applyNews(List<ApiModels.NewsItem> threads) {
        for (ApiModels.NewsItem thread : threads) {
            // Skips items without a banner URL or with an empty thread id; the first remaining
            // item wins and later ones are ignored. If none qualify, the banner stays hidden.
            if (thread.getBannerUrl() == null || thread.getThreadId().isEmpty()) {
                continue;
            }
            bannerImage.setSource(thread.getBannerUrl());
            String title = thread.getTitle();
            // The title strip shows only for items with a title.
            bannerTitleStrip.setShown(title != null);
            bannerTitle.setContent(TextSequence.of(title != null ? title : ""));
            banner.getStyleSet().addName("clickable");
            banner.setShown(true);
            // If getUrl gives null, presses on the banner do nothing.
            bannerLink = thread.getUrl();
            return;
        }
    }

    private void openBannerLink() {
        if (bannerLink != null) {
            accounts.openUrl(bannerLink);
        }
    }

}
