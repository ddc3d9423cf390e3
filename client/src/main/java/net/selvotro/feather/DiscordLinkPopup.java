package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Modal that links the Discord account: its button opens the link page, then the linked account is
 * checked every 3 seconds. The listener gets true once an account is linked, or false when the
 * popup is hidden before that.
 */
final class DiscordLinkPopup extends ModalPanel {

  private static final Logger LOG = LoggerFactory2.createAllLevelLogger("WishDiscordLinkPopup");

  private static final String LANG_PREFIX = "streak.discord.";
  private static final long POLL_SECONDS = 3L;

  private final BooleanConsumer onLinkChanged;
  private final CachedDataService discordApi;
  private final UiActionsService urlOpener;
  private final TextElement detail;
  private final Button linkButton;

  private final CompositeDisposable subscriptions2 = new CompositeDisposable();
  @Nullable
  private Scheduler scheduler;
  @Nullable
  private String linkUrl;
  private boolean opening;
  private boolean failed;
  private boolean reported;

  DiscordLinkPopup(final BooleanConsumer onLinkChanged) {
    super("Discord Link");
    this.onLinkChanged = onLinkChanged;
    this.discordApi = GuiceServices.getInstance(CachedDataService.class);
    this.urlOpener = GuiceServices.getInstance(UiActionsService.class);

    this.detail = new TextElement(TextSequence.EMPTY);
    this.linkButton = new Button(TextSequence.EMPTY);
    this.linkButton.setAction(this::onLinkButtonClick);
    getContent().addChild(this.detail);
    getContent().addChild(this.linkButton);
    refresh();

    // The scheduler exists only once mounted. Until then the button does nothing.
    register(container -> {
      this.scheduler = getScheduler(ChangeKind.PROPERTY, SubmitTiming.ASAP);
      Disposables.track(Disposable.fromAction(this.subscriptions2::clear), container);
    });
  }

  @Override
  protected void onHide() {
    this.subscriptions2.clear();
    report(false);
  }

  private void onLinkButtonClick() {
    // While waiting, the same URL is reopened instead of requesting a new one.
    if (this.linkUrl != null && !this.failed) {
      this.urlOpener.openLink(this.linkUrl);
      return;
    }
    final Scheduler scheduler = this.scheduler;
    if (scheduler == null || this.opening) {
      return;
    }
    this.subscriptions2.clear();
    this.opening = true;
    this.failed = false;
    refresh();
    // The value emitted by getUserId is the link URL to open.
    Disposables.track(Single.fromCompletionStage(this.discordApi.getUserId())
        .observeOn(scheduler)
        .subscribe(url -> {
          this.opening = false;
          this.linkUrl = url;
          this.urlOpener.openLink(url);
          refresh();
          pollForLinkedAccount(scheduler);
        }, error -> {
          LOG.warn("get the Discord link URL", error);
          this.opening = false;
          this.failed = true;
          refresh();
        }), this.subscriptions2);
  }

  private void pollForLinkedAccount(final Scheduler scheduler) {
    // A failed check becomes empty so polling continues; the first linked account ends it.
    Disposables.track(
        Observable.interval(POLL_SECONDS, POLL_SECONDS, TimeUnit.SECONDS)
            .switchMapSingle(tick -> Single
                .fromCompletionStage(this.discordApi.refreshLinkedAccount())
                .onErrorReturnItem(Optional.empty()))
            .filter(account -> account.isPresent())
            .take(1L)
            .observeOn(scheduler)
            .subscribe(account -> {
              report(true);
              close();
            }), this.subscriptions2);
  }

  /** The listener hears once, with the first outcome. */
  private void report(final boolean linked) {
    if (this.reported) {
      return;
    }
    this.reported = true;
    this.onLinkChanged.accept(linked);
  }

  private void refresh() {
    this.linkButton.setEnabled(!this.opening);
    this.linkButton.setText(FlowTranslator.translateComponent(LANG_PREFIX
        + (this.failed ? "link.retry" : this.linkUrl != null ? "link.reopen" : "link.button")));
    this.detail.setContent(FlowTranslator.translateComponent(LANG_PREFIX
        + (this.opening ? "link.opening" : this.linkUrl != null ? "link.waiting" : "link.button")));
  }
}
