/*
 * Runs a modal popup that takes the user through linking a Discord account and joining a guild
 * before claiming a streak. The constructor builds the layout, picks the starting LinkState from
 * the code it was opened with, and calls refresh. refresh sets every widget's visibility, style,
 * text and enabled flag from state, notInGuild, joinClicked and claiming. Network calls go through
 * CachedDataService and deliver results on a scheduler obtained when the panel is registered. All
 * subscriptions share subscriptions2, which is cleared on hide, before each new link request and
 * by a disposable tracked with the container, and a successful link poll starts the claim by
 * itself.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

final class StreakDiscordPopup extends ModalPanel {

  private static final Logger LOG = LoggerFactory2.createAllLevelLogger("WishStreakDiscordPopup");

  static final String LAYOUT_PATH = "dawn:ui/editors/streak-discord.xml";
  static final String NOT_LINKED_CODE = "DISCORD_NOT_LINKED";
  static final String NOT_IN_GUILD_CODE = "DISCORD_NOT_IN_GUILD";
  static final String CHECK_UNAVAILABLE_CODE = "DISCORD_CHECK_UNAVAILABLE";

  private static final String LANG_PREFIX = "streak.discord.";
  /**
   * Seconds between linked-account checks while waiting, and also the delay before the first
   * check.
   */
  private static final long POLL_SECONDS = 3L;

  private final CachedDataService discordApi;
  private final UiActionsService urlOpener;

  private final Box linkStep;
  private final TextElement linkNumber;
  private final TextElement linkCheck;
  private final TextElement linkDetail;
  private final Button linkButton;
  private final TextElement joinDetail;
  private final Button joinButton;
  private final Button claimButton;
  private final Button cancelButton;

  private final CompositeDisposable subscriptions2 = new CompositeDisposable();
  @Nullable
  private Scheduler scheduler;

  private LinkState state;
  @Nullable
  private String accountName;
  @Nullable
  private String linkUrl;
  /**
   * Set from the opening code or from a NOT_IN_GUILD claim error, and cleared only by a NOT_LINKED
   * error.
   */
  private boolean notInGuild;
  /**
   * Only records that the join button was pressed; membership is checked again only by the next
   * claim.
   */
  private boolean joinClicked;
  /**
   * True while a claim request runs; it blocks repeated claims and every way of closing the popup.
   */
  private boolean claiming;

  StreakDiscordPopup(final String code) {
    super("Streak Discord");
    this.discordApi = GuiceServices.getInstance(CachedDataService.class);
    this.urlOpener = GuiceServices.getInstance(UiActionsService.class);

    final Stylesheet sheet = UiLoader.loadSheet("wish:ui/editors/streak.css");
    sheet.apply(this);
    getStyleSet().addName("streak-discord-overlay");
    setValue(Box.BACKGROUND, SolidColor.of(-1727197422));

    final UiRoot names = UiLoader.loadTemplate("wish:ui/editors/streak-discord.xml").create();
    getContent().addChild(names.getRoot());
    getContent().getStyleSet().addName("streak-discord-host");

    names.getNode("icon", TextElement.class)
        .setContent(TextSequence.of(String.valueOf((char) 0xF392)));
    this.linkStep = names.getNode("linkStep", Box.class);
    this.linkNumber = names.getNode("linkNumber", TextElement.class);
    this.linkNumber.setContent(TextSequence.of("1"));
    this.linkCheck = names.getNode("linkCheck", TextElement.class);
    UiFactory.applyIconGlyph(this.linkCheck, (char) 0xF00C);
    this.linkDetail = names.getNode("linkDetail", TextElement.class);
    this.linkButton = names.getNode("linkButton", Button.class);
    names.getNode("joinBadge", TextElement.class).setContent(TextSequence.of("2"));
    this.joinDetail = names.getNode("joinDetail", TextElement.class);
    this.joinButton = names.getNode("joinButton", Button.class);
    this.claimButton = names.getNode("claim", Button.class);
    this.cancelButton = names.getNode("cancel", Button.class);
    for (final Button button : new Button[]{this.cancelButton, this.claimButton}) {
      button.setFlexGrow(1.0f);
      button.setFlexBasis(LayoutValue.ofPoints(0.0f));
    }

    this.linkButton.setAction(this::onLinkButtonClick);
    this.joinButton.setAction(this::onJoinClick);
    this.cancelButton.setAction(this::close);
    this.claimButton.setAction(this::onClaimClick);

    // Any code other than NOT_LINKED, including null or CHECK_UNAVAILABLE, starts in LINKED.
    this.state = NOT_LINKED_CODE.equals(code) ? LinkState.PENDING : LinkState.LINKED;
    this.notInGuild = NOT_IN_GUILD_CODE.equals(code);
    refresh();

    register(container -> {
      final Scheduler scheduler = getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP);
      this.scheduler = scheduler;
      Disposables.track(Disposable.fromAction(this.subscriptions2::clear), container);
      // The account name is fetched only once the scheduler exists, because results are observed
      // on it.
      if (this.state == LinkState.LINKED) {
        fetchLinkedAccount(scheduler);
      }
    });
  }

  /**
   * Only the not-linked and not-in-guild codes count here; CHECK_UNAVAILABLE does not.
   */
  static boolean isLinkIssue(@Nullable final String code) {
    return NOT_LINKED_CODE.equals(code) || NOT_IN_GUILD_CODE.equals(code);
  }

  @Override
  protected void onHide() {
    this.subscriptions2.clear();
  }

  private void onLinkButtonClick() {
    // Once the URL is known, pressing again in WAITING reopens it instead of requesting a new one;
    // any other state starts a fresh request.
    if (this.state == LinkState.WAITING && this.linkUrl != null) {
      this.urlOpener.openLink(this.linkUrl);
      return;
    }
    requestLinkUrl();
  }

  private void requestLinkUrl() {
    final Scheduler scheduler = this.scheduler;
    if (scheduler == null) {
      return;
    }
    // Clearing first cancels any earlier request, poll or fetch held in subscriptions2, so only
    // one link attempt runs at a time.
    this.subscriptions2.clear();
    setState(LinkState.OPENING);
    // The value returned by getUserId is used as the link URL to open.
    Disposables.track(Single.fromCompletionStage(this.discordApi.getUserId())
        .observeOn(scheduler)
        .subscribe(url -> {
          this.linkUrl = url;
          this.urlOpener.openLink(url);
          setState(LinkState.WAITING);
          pollForLinkedAccount(scheduler);
        }, error -> {
          LOG.warn("get the Discord link URL", error);
          setState(LinkState.ERROR);
        }), this.subscriptions2);
  }

  private void pollForLinkedAccount(final Scheduler scheduler) {
    // Checks every 3 seconds. switchMapSingle drops a slow check when the next tick arrives, a
    // failed check counts as no account, and take(1) stops polling at the first present account.
    Disposables.track(
        Observable.interval(POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS)
            .switchMapSingle(tick -> Single
                .fromCompletionStage(this.discordApi.refreshLinkedAccount())
                .onErrorReturnItem(Optional.empty()))
            .filter(account -> account.isPresent())
            .take(1L)
            .observeOn(scheduler)
            .subscribe(account -> {
              this.accountName = accountDisplayName(account.get());
              setState(LinkState.LINKED);
              // A successful link leads straight into a claim, which now passes the LINKED check.
              onClaimClick();
            }), this.subscriptions2);
  }

  private void fetchLinkedAccount(final Scheduler scheduler) {
    Disposables.track(
        Single.fromCompletionStage(this.discordApi.refreshLinkedAccount())
            .observeOn(scheduler)
            .subscribe(account -> {
              // An empty result leaves accountName null, so the detail shows the generic linked
              // text; failures are only logged.
              if (account.isPresent()) {
                this.accountName = accountDisplayName(account.get());
                refresh();
              }
            }, error -> {
              LOG.warn("read the linked Discord account", error);
            }),
        this.subscriptions2);
  }

  private static String accountDisplayName(final ApiModels.Account account) {
    final String global = account.getGlobalName();
    return global != null && !global.isEmpty() ? global : account.getUsername();
  }

  private void onJoinClick() {
    this.urlOpener.openLink("https://discord.gg/example");
    this.joinClicked = true;
    refresh();
  }

  private void onClaimClick() {
    final Scheduler scheduler = this.scheduler;
    // Ignored while a claim is running, before linking, or before the scheduler exists.
    if (this.claiming || this.state != LinkState.LINKED || scheduler == null) {
      return;
    }
    this.claiming = true;
    refresh();
    Disposables.track(Single.fromCompletionStage(this.discordApi.refreshStreak())
        .observeOn(scheduler)
        .subscribe(streak -> {
          this.claiming = false;
          StreakPage.showClaimedToast();
          close();
        }, error -> {
          this.claiming = false;
          handleLinkError(error);
        }), this.subscriptions2);
  }

  private void handleLinkError(final Throwable failure) {
    // A NOT_LINKED code drops back to the link step, and NOT_IN_GUILD highlights the join button
    // again by resetting joinClicked. Any other failure keeps the current state and shows the
    // claim error.
    final String code = StreakPage.extractErrorCode(failure);
    if (NOT_LINKED_CODE.equals(code)) {
      this.accountName = null;
      this.notInGuild = false;
      setState(LinkState.PENDING);
      return;
    }
    if (NOT_IN_GUILD_CODE.equals(code)) {
      this.notInGuild = true;
      this.joinClicked = false;
      refresh();
      return;
    }
    refresh();
    StreakPage.showClaimError(failure);
  }

  private void setState(final LinkState next) {
    this.state = next;
    refresh();
  }

  private void refresh() {
    final boolean linked = this.state == LinkState.LINKED;
    // Join is the next step only when linked, not in the guild and not yet clicked; after a
    // NOT_IN_GUILD error join is primary, and after clicking join the claim button becomes primary
    // again.
    final boolean joinNext = linked && this.notInGuild && !this.joinClicked;

    setPanelVisible(this.linkStep, "done", linked);
    this.linkNumber.setShown(!linked);
    this.linkCheck.setShown(linked);

    this.linkButton.setShown(!linked);
    // Disabled only while OPENING, so a second URL request cannot start during the first.
    this.linkButton.setEnabled(this.state != LinkState.OPENING);
    this.linkButton.setVariant(buttonStyle(this.state != LinkState.OPENING));
    this.linkButton
        .setText(FlowTranslator.translateComponent(LANG_PREFIX + linkButtonKey()));

    setPanelVisible(this.linkDetail, "error", this.state == LinkState.ERROR);
    this.linkDetail.setContent(linkDetailText());

    setPanelVisible(this.joinDetail, "warning", this.notInGuild);
    this.joinDetail.setContent(FlowTranslator.translateComponent(
        LANG_PREFIX + (this.notInGuild ? "join.missing" : "join.pending")));
    this.joinButton.setVariant(buttonStyle(joinNext));

    this.claimButton.setVariant(buttonStyle(linked && !joinNext));
    // Enabled whenever linked and not claiming, even while the join step is still highlighted.
    this.claimButton.setEnabled(linked && !this.claiming);
    this.claimButton.setText(FlowTranslator.translateComponent(
        LANG_PREFIX + (this.claiming ? "checking" : "claim")));

    // While claiming, cancel, backdrop clicks and Escape are all disabled, so the popup stays open
    // until the request finishes.
    this.cancelButton.setEnabled(!this.claiming);
    setDismissOnBackdrop(!this.claiming);
    setDismissOnEscape(!this.claiming);
  }

  /**
   * WAITING offers to reopen the URL and ERROR offers a retry; PENDING, OPENING and LINKED use the
   * default label.
   */
  private String linkButtonKey() {
    switch (this.state) {
      case WAITING:
        return "link.reopen";
      case ERROR:
        return "link.retry";
      default:
        return "link.button";
    }
  }

  private TextSequence linkDetailText() {
    switch (this.state) {
      case OPENING:
        return FlowTranslator.translateComponent(LANG_PREFIX + "link.opening");
      case WAITING:
        return FlowTranslator.translateComponent(LANG_PREFIX + "link.waiting");
      case LINKED:
        return this.accountName == null
            ? FlowTranslator.translateComponent(LANG_PREFIX + "link.linked")
            : FlowTranslator.translateWithArgs(LANG_PREFIX + "link.linkedAs", "name",
                this.accountName);
      case ERROR:
        return FlowTranslator.translateComponent(LANG_PREFIX + "link.error");
      default:
        return FlowTranslator.translateComponent(LANG_PREFIX + "link.pending");
    }
  }

  /**
   * The button for the current next step is PRIMARY and all others are SECONDARY.
   */
  private static Button.ButtonVariant buttonStyle(final boolean next) {
    return next
        ? Button.ButtonVariant.PRIMARY
        : Button.ButtonVariant.SECONDARY;
  }

  /**
   * Adds or removes a style name on the panel; refresh calls it every time, so the names always
   * match the current flags.
   */
  private static void setPanelVisible(final Box panel, final String name,
      final boolean on) {
    if (on) {
      panel.getStyleSet().addName(name);
    } else {
      panel.getStyleSet().removeName(name);
    }
  }

  /**
   * PENDING means not linked, OPENING means the link URL was requested, WAITING means the URL was
   * opened and polling runs, LINKED means an account is linked, and ERROR means the URL request
   * failed.
   */
  enum LinkState {
    PENDING,
    OPENING,
    WAITING,
    LINKED,
    ERROR
  }
}
