/*
 * Builds the streak screen from layout templates and then updates it from the streak service. The
 * constructor renders a skeleton. The callback passed to register subscribes to streak updates,
 * starts a streak load, loads store items and adds a frame callback, tying each of these to self.
 * render rebuilds the days and labels and sets the countdown target that onFrame ticks through
 * updateTimer, which re-renders once the target passes. A claim runs from onClaimClicked through
 * refreshStreak to onClaimFinished on the UI scheduler.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletionException;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * The daily reward streak page: a 7-day window of streak days, the current and
 * best streak, the claim button with its countdown, and up to five store items.
 *
 * <p>While a claim is in flight the claim button is disabled; an unlinked
 * Discord error code opens the Discord-link popup, and once claimed the claimed
 * view with its countdown replaces the claim button.
 */
@ProfileClass
class StreakPage extends RoutedPanel {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("StreakPage");
    static final String STREAK_LAYOUT_PATH = "dawn:ui/editors/streak.xml";
    static final String STREAK_DAY_LAYOUT_PATH = "dawn:ui/editors/streak-day.xml";
    static final String STREAK_ITEM_LAYOUT_PATH = "dawn:ui/editors/streak-item.xml";
    static final String STREAK_STYLE_PATH = "dawn:ui/editors/streak.css";
    private static final int SHOP_ITEM_LIMIT = 5;
    private static final String STUB_ICON_PATH = "resource:/assets/dawn/textures/gui/web/icon/stub-icon.svg";

    private final CachedDataService streakService;
    private final Box daysList;
    private final Box shopItemsList;
    private final TextElement currentStreakLabel;
    private final TextElement highestStreakLabel;
    private final Button claimButton;
    private final Box claimedView;
    private final TextElement claimedTimer;
    /**
     * Held as one reference so the same callback instance is both added to and removed from the
     * scene.
     */
    private final RenderScene.FrameCallback frameListener = this::onFrame;

    @Nullable
    private ApiModels.ClaimResult streakData;
    /**
     * True from a claim click until its outcome is handled; it blocks repeat clicks and keeps the
     * button disabled across re-renders.
     */
    private boolean claiming;
    // The NEXT day's badge shows the same countdown as the claimed timer.
    @Nullable
    private TextElement nextBadgeText;
    /**
     * Epoch millis at which claiming reopens; Long.MAX_VALUE means there is no countdown.
     */
    private long nextClaimTime = Long.MAX_VALUE;
    /**
     * Earliest time at which updateTimer does work again; Long.MAX_VALUE halts it and
     * Long.MIN_VALUE forces the next call through.
     */
    private long nextTimerUpdate = Long.MAX_VALUE;

    StreakPage() {
        super("Streak");
        this.streakService = GuiceServices.getInstance(CachedDataService.class);

        UiRoot names = UiLoader.loadTemplate("wish:ui/editors/streak.xml").instantiate(this);
        UiLoader.loadSheet("wish:ui/editors/streak.css").apply(this);

        this.daysList = names.getNode("days", Box.class);
        this.shopItemsList = names.getNode("shopItems", Box.class);
        this.currentStreakLabel = names.getNode("currentStreak", TextElement.class);
        this.highestStreakLabel = names.getNode("highestStreak", TextElement.class);
        this.claimButton = names.getNode("claim", Button.class);
        this.claimedView = names.getNode("claimed", Box.class);
        this.claimedTimer = names.getNode("claimedTimer", TextElement.class);

        UiFactory.applyIconGlyph(names.getNode("backIcon", TextElement.class), '\uf104');
        UiFactory.applyIconGlyph(names.getNode("bestIcon", TextElement.class), '\uf091');
        UiFactory.applyIconGlyph(names.getNode("claimedIcon", TextElement.class), '\uf00c');
        UiFactory.applyIconGlyph(names.getNode("timerIcon", TextElement.class), '\uf017');

        names.getNode("back", Button.class).setAction(FlowScreen::closeCurrentScreen);
        names.getNode("openStore", Button.class).setAction(StreakPage::openStore);
        this.claimButton.setAction(this::onClaimClicked);

        // Skeleton 7-day window until the streak arrives.
        render(null);

        // Each subscription and the frame-callback removal is added to self, so they all end
        // together when self is disposed.
        register(self -> {
            // Each streak emission rebuilds the page on the UI scheduler, and an empty value
            // restores the skeleton.
            Disposables.track(streakService.observeStreak()
                    .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                    .subscribe(response -> render(response.orElse(null))), self);
            // The returned value is not used here; only a failure is logged, after unwrapping a
            // CompletionException.
            streakService.getStreak()
                    .exceptionally(t -> {
                        LOGGER.error("Failed to load the streak", unwrapCompletion(t));
                        return null;
                    });

            Disposables.track(Single.fromCompletionStage(streakService.getCollections())
                    .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                    .subscribe(
                            response -> renderShopItems(response.map(ApiModels.CollectionItem::getItems).orElse(Collections.emptyList())),
                            throwable -> {
                                // A failed load is treated as no items, which hides the store
                                // list.
                                LOGGER.warn("Store collection failed to load", throwable);
                                renderShopItems(Collections.emptyList());
                            }
                    ), self);

            RenderScene scene = getScene();
            // Without a scene no frame callback is added, so the countdown only updates when the
            // page renders.
            if (scene != null) {
                scene.addFrameCallback(this.frameListener);
                self.add(Disposable.fromAction(() -> scene.removeFrameCallback(this.frameListener)));
            }
        });
    }

    private void render(@Nullable ApiModels.ClaimResult streak) {
        this.streakData = streak;
        daysList.clearChildren();
        nextBadgeText = null;

        // Skeleton state: seven blank day templates, dashes for both counts, neither the claim
        // button nor the claimed view, and no countdown.
        if (streak == null) {
            for (int i = 0; i < 7; i++) {
                daysList.addChild(IconSetter.loadTemplate("wish:ui/editors/streak-day.xml").getRoot());
            }
            currentStreakLabel.setContent(TextSequence.of("-"));
            highestStreakLabel.setContent(TextSequence.of("-"));
            claimButton.setShown(false);
            claimedView.setShown(false);
            nextClaimTime = Long.MAX_VALUE;
            return;
        }

        boolean claimable = streak.isClaimable(Instant.now());
        int current = streak.getCurrentStreak();
        // The window is always seven days from the week start StreakUtils picks, and the last day
        // is the milestone; a start of 8 shows days 8 through 14 with day 14 marked.
        int first = StreakUtils.getWeekStart(current, claimable);
        for (int day = first; day < first + 7; day++) {
            daysList.addChild(buildDayEntry(
                    StreakPage.findReward(streak, day),
                    day,
                    current,
                    claimable,
                    day == first + 7 - 1));
        }

        currentStreakLabel.setContent(TextSequence.of(Integer.toString(current)));
        highestStreakLabel.setContent(TextSequence.of(Integer.toString(streak.getLongestStreak())));
        claimButton.setShown(claimable);
        // Follows the claiming flag so a re-render during a claim keeps the button disabled.
        claimButton.setEnabled(!claiming);
        claimedView.setShown(!claimable);
        nextClaimTime = claimable ? Long.MAX_VALUE : StreakPage.parseNextClaimTime(streak);
        // Forces updateTimer past its throttle so the timer text is set right away.
        nextTimerUpdate = Long.MIN_VALUE;
        updateTimer(System.currentTimeMillis());
    }

    private SceneNode buildDayEntry(@Nullable ApiModels.StreakReward reward, int day, int current, boolean claimable, boolean milestone) {
        UiRoot names = IconSetter.loadTemplate("wish:ui/editors/streak-day.xml");
        SceneNode root = names.getRoot();
        StreakUtils.DayStatus state = StreakUtils.getDayStatus(day, current, claimable);

        // The status name becomes a lowercase style class, such as "claimed" for CLAIMED.
        root.getStyleSet().addName(state.name().toLowerCase(Locale.ROOT));
        if (milestone) {
            root.getStyleSet().addName("milestone");
            UiFactory.applyIconGlyph(names.getNode("crown", TextElement.class), '\uf521');
        }

        TextElement badgeIcon = names.getNode("badgeIcon", TextElement.class);
        TextElement badgeText = names.getNode("badgeText", TextElement.class);
        if (state == StreakUtils.DayStatus.CLAIMED) {
            UiFactory.applyIconGlyph(badgeIcon, '\uf00c');
            badgeText.setShown(false);
        } else if (state == StreakUtils.DayStatus.TODAY) {
            badgeIcon.setShown(false);
            badgeText.setContent(FlowTranslator.translateComponent("streak.today"));
        } else if (state == StreakUtils.DayStatus.NEXT) {
            UiFactory.applyIconGlyph(badgeIcon, '\uf017');
            nextBadgeText = badgeText;
        }

        // An image is added only for a non-empty URL; otherwise the slot stays empty.
        if (reward != null && reward.getImageUrl() != null && !reward.getImageUrl().isEmpty()) {
            ImageElement image = new ImageElement(reward.getImageUrl());
            image.setObjectFit(ImageElement.ObjectFit.CONTAIN);
            image.setSmoothing(false);
            image.setWidth(LayoutValue.ofPercent(100.0f));
            image.setHeight(LayoutValue.ofPercent(100.0f));
            names.getNode("imageSlot", Box.class).addChild(image);
        }

        // The placeholder $1 in the translated text is replaced with the day number.
        names.getNode("index", TextElement.class).setContent(TextSequence.of(FlowTranslator.translate("streak.day.index")
                .replace("$1", Integer.toString(day))));
        return root;
    }

    @Nullable
    private static ApiModels.StreakReward findReward(ApiModels.ClaimResult streak, int day) {
        // Linear scan that returns the first reward for the day, or null when the streak lists
        // none.
        for (ApiModels.StreakReward reward : streak.getRewards()) {
            if (reward.getDay() == day) {
                return reward;
            }
        }
        return null;
    }

    /**
     * A missing timestamp, or one that Instant.parse rejects, yields Long.MAX_VALUE, so the
     * claimed view shows no countdown.
     */
    private static long parseNextClaimTime(ApiModels.ClaimResult streak) {
        String claimTime = streak.getNextClaimEligibleAt();
        if (claimTime == null) {
            return Long.MAX_VALUE;
        }
        try {
            return Instant.parse(claimTime).toEpochMilli();
        } catch (DateTimeParseException exception) {
            return Long.MAX_VALUE;
        }
    }

    private boolean onFrame(long frameTimeNanos) {
        // Called on every frame; the throttle in updateTimer makes most of these calls return at
        // once.
        updateTimer(System.currentTimeMillis());
        return false;
    }

    private void updateTimer(long now) {
        if (now < nextTimerUpdate) {
            return;
        }
        if (nextClaimTime == Long.MAX_VALUE) {
            nextTimerUpdate = Long.MAX_VALUE;
            // With no target, the timer is blanked and updates stop until the next render.
            setTimerText("");
            return;
        }
        long remainingMillis = nextClaimTime - now;
        // When the target passes, both times are set to MAX first so later frames do nothing. The
        // page is then rebuilt on the UI scheduler from the cached streak, whose claimable check
        // now uses the new time.
        if (remainingMillis <= 0) {
            // The claim window reopened - rebuild with the current streak.
            nextClaimTime = Long.MAX_VALUE;
            nextTimerUpdate = Long.MAX_VALUE;
            getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(() -> render(streakData));
            return;
        }
        setTimerText(FeaturedRotation.formatRemaining(remainingMillis));
        // Formats the time left and schedules the next update nextTickDelay(remaining) ms from
        // now, instead of updating on every frame.
        nextTimerUpdate = now + FeaturedRotation.nextTickDelay(remainingMillis);
    }

    private void setTimerText(String text) {
        TextSequence content = TextSequence.of(text);
        // The same content goes to the claimed timer and, when a NEXT day is shown, to its badge.
        claimedTimer.setContent(content);
        if (nextBadgeText != null) {
            nextBadgeText.setContent(content);
        }
    }

    private void onClaimClicked() {
        // Ignored while a claim is in flight or before any streak has rendered.
        if (claiming || streakData == null) {
            return;
        }
        claiming = true;
        claimButton.setEnabled(false);
        // The outcome settles on the UI scheduler.
        streakService.refreshStreak()
                .whenComplete((result, throwable) -> getScheduler(ChangeKind.PROPERTY, SubmitTiming.BEFORE_SUBMIT)
                        .scheduleDirect(() -> onClaimFinished(throwable)));
    }

    private void onClaimFinished(@Nullable Throwable throwable) {
        claiming = false;
        claimButton.setEnabled(true);
        // On success this only shows a toast; the page is not re-rendered here.
        if (throwable == null) {
            StreakPage.showClaimedToast();
            return;
        }
        String code = StreakPage.extractErrorCode(throwable);
        ScreenStack router = getSource();
        // A Discord link error opens the popup only when the page is attached and has a router;
        // otherwise it falls through to the generic error.
        if (StreakDiscordPopup.isLinkIssue(code) && router != null && isAttached()) {
            router.pushModal(new StreakDiscordPopup(code));
            return;
        }
        StreakPage.showClaimError(throwable);
    }

    static void showClaimedToast() {
        IconSetter.showToast(FlowTranslator.translate("streak.claimDailyRewardButtonText"),
                FlowTranslator.translate("streak.dailyRewardClaimed"));
    }

    static void showClaimError(Throwable throwable) {
        Throwable cause = unwrapCompletion(throwable);
        LOGGER.error("Failed to claim the daily reward", cause);
        String errorCode = StreakPage.extractErrorCode(cause);
        // Choice of message: an unavailable Discord check and a link issue get their own
        // translated texts; anything else shows the exception message, or the class name when the
        // message is null.
        if ("DISCORD_CHECK_UNAVAILABLE".equals(errorCode)) {
            UiFactory.notifyError(FlowTranslator.translate("streak.discord.unavailable"));
        } else if (StreakDiscordPopup.isLinkIssue(errorCode)) {
            UiFactory.notifyError(FlowTranslator.translate("streak.discord.title"));
        } else {
            UiFactory.notifyError(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
        }
    }

    /**
     * Returns the code of a {@link StatusException} failure, or null for any other failure.
     */
    @Nullable
    static String extractErrorCode(Throwable throwable) {
        // Only one CompletionException layer is removed before the type check.
        Throwable cause = unwrapCompletion(throwable);
        return cause instanceof StatusException ? ((StatusException) cause).getCode() : null;
    }

    private void renderShopItems(List<ApiModels.StoreItem> items) {
        shopItemsList.clearChildren();
        // Keeps at most SHOP_ITEM_LIMIT available items, and hides the list when none remain.
        List<ApiModels.StoreItem> featured = StreakUtils.filterAvailable(items, SHOP_ITEM_LIMIT);
        shopItemsList.setShown(!featured.isEmpty());
        CosmeticsHandler cosmetics = GuiceServices.getInstance(CosmeticsHandler.class);
        for (ApiModels.StoreItem item : featured) {
            UiRoot names = IconSetter.loadTemplate("wish:ui/editors/streak-item.xml");
            // Falls back to the stub icon when no thumbnail URL is known.
            String thumbnail = FeaturedRotation.buildThumbnailUrl(cosmetics, item.getSlug());
            ImageElement art = new ImageElement(thumbnail == null ? STUB_ICON_PATH : thumbnail);
            art.getStyleSet().addName("shop-item-thumb");
            art.setObjectFit(ImageElement.ObjectFit.CONTAIN);
            names.getNode("art", Box.class).addChild(art);
            names.getNode("itemName", TextElement.class).setContent(TextSequence.of(item.getName()));
            // %,d with Locale.ROOT groups thousands with commas whatever the user's locale, so
            // 12500 gems shows as "12,500".
            names.getNode("itemPrice", TextElement.class).setContent(TextSequence.of(String.format(Locale.ROOT, "%,d", item.getGems())));
            names.getNode("button", Button.class).setAction(StreakPage::openStore);
            shopItemsList.addChild(names.getRoot());
        }
    }

    private static void openStore() {
        UiActionsService uiActions = GuiceServices.getInstance(UiActionsService.class);
        uiActions.showDefaultUi();
        uiActions.openStore();
    }

    private static Throwable unwrapCompletion(Throwable throwable) {
        // Unwraps a single CompletionException level; one with no cause is returned unchanged.
        return throwable instanceof CompletionException && throwable.getCause() != null
                ? throwable.getCause()
                : throwable;
    }
}
