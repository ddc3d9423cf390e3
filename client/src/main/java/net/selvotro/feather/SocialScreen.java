/*
 * Builds the social panel from a UI template and stylesheet, places a chat area and a friend list
 * view inside it, and gives those child views callbacks for toasts, modals, navigation, links and
 * text inputs. Work from other threads reaches the UI through runWhenReady: tasks wait in
 * pendingTasks until the register callback attaches a scheduler, then are submitted to it, and
 * while no scheduler is attached and the screen is closed, new tasks are dropped. runAction chains
 * a CompletableFuture's completion to error logging, an optional toast and success or failure
 * callbacks, and it routes those callbacks through runWhenReady. configureTextInput feeds a
 * TextInput's key and character streams through escape, enter and space handling before the
 * input's own handlers run, then reports content changes on a later turn.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the social screen's layout nodes and child views, and acts as the shared context those
 * views call for services, scheduling and navigation. The pendingTasks lock guards the handoff
 * between background completions and the UI scheduler, and it must stay the only place where
 * scheduler is published and closed is set.
 */
@ProfileClass
final class SocialScreen extends RoutedPanel {
  /**
   * Only the failure branch of runAction writes to this logger.
   */
  private static final Logger logger = LoggerFactory2.createAllLevelLogger("SocialPage");
  static final String layoutPath = "dawn:ui/social/social.xml";

  /**
   * Supplies the chat availability stream watched from the register callback and is exposed to
   * child views through getConnection.
   */
  private final SocialDataService connection;
  /**
   * Shared UI action service that closeChat, sendChatMessage and openUrl delegate to.
   */
  private final UiActionsService chatController;
  /**
   * Used only by showToast to turn a message key, with an optional parameter, into display text.
   */
  private final LanguageService localizer;
  /**
   * Holds the selected conversation id: selectConversation sets it and onClose resets it to null.
   */
  private final SocialToastController chatSession;
  /**
   * Read once from the preferences' isMilitaryTime flag at construction, so a later preference
   * change does not reach an open screen.
   */
  private final boolean enabled;
  /**
   * String form of the session user's id, or null when no session existed at construction; it is
   * never refreshed afterwards.
   */
  @Nullable private final String userId;

  /**
   * Container that holds the friend view at child index 1 and is shown on every availability
   * update.
   */
  private final Box wrapper;
  private final Box noConnectionPanel;
  private final Box chatToggleButton;
  /**
   * Chat view attached under the template's chatArea node; the toggle button opens it.
   */
  private final ChatWidgetView chatArea;
  /**
   * Friend view inserted into wrapper rather than appended, so its position depends on wrapper's
   * first child from the template.
   */
  private final FriendWidgetView chatPanel;

  // Tasks queued before the scheduler is attached; run once it exists.
  private final List<Runnable> pendingTasks = new ArrayList<>();
  /**
   * Written under the pendingTasks lock when the panel attaches and set back to null by a disposal
   * action. Because it is volatile, the null write is visible to runWhenReady, which reads it
   * under the lock.
   */
  @Nullable private volatile Scheduler scheduler;
  /**
   * Guarded by the pendingTasks lock; onClose sets it and no shown code resets it.
   */
  private boolean closed;

  SocialScreen() {
    super("Social");
    // Services are looked up once here, so the screen keeps the instances bound when it was built.
    this.connection = GuiceServices.getInstance(SocialDataService.class);
    this.chatController = GuiceServices.getInstance(UiActionsService.class);
    this.localizer = GuiceServices.getInstance(LanguageService.class);
    this.chatSession = GuiceServices.getInstance(SocialToastController.class);

    PreferencesDataService preferences = GuiceServices.getInstance(PreferencesDataService.class);
    this.enabled = preferences.createPreferences().isMilitaryTime();

    CoreApi accountService = GuiceServices.getInstance(CoreApi.class);
    AuthenticatedUser user = accountService.getSession();
    // A missing session is tolerated by keeping userId null instead of failing construction.
    this.userId = user == null ? null : user.userId.toString();

    // The template is instantiated against this panel, so each getNode lookup below depends on an
    // element with that id existing in the template.
    UiRoot root =
        UiLoader.loadTemplate("wish:ui/social/social.xml")
            .instantiate(this);
    UiLoader.loadSheet("wish:ui/social/social.css")
        .apply(this);

    this.wrapper = root.getNode("wrapper", Box.class);
    this.noConnectionPanel = root.getNode("noConnection", Box.class);
    this.chatToggleButton = root.getNode("chatToggle", Box.class);

    TextElement toggleIcon = root.getNode("chatToggleIcon", TextElement.class);
    UiFactory.applyIconGlyph(toggleIcon, '\uF27A');

    TextElement noConnectionIcon = root.getNode("noConnectionIcon", TextElement.class);
    UiFactory.applyIconGlyph(noConnectionIcon, '\uF00D');

    Box noConnectionClose = root.getNode("noConnectionClose", Box.class);
    // The close control closes the whole current screen through closeScreen, not just the
    // no-connection panel.
    SocialUiHelper.onClick(noConnectionClose, this::closeScreen);

    this.chatArea = new ChatWidgetView(this);
    root.getNode("chatArea", Box.class).addChild(this.chatArea);

    this.chatPanel = new FriendWidgetView(this);
    // Index 1 puts the friend view directly after wrapper's first child, ahead of any later
    // template children.
    this.wrapper.insertChild(1, this.chatPanel);

    // Resets to the default UI first, then opens the chat area, so the chat view opens from a
    // known base state.
    SocialUiHelper.onClick(chatToggleButton,
        () -> {
          closeChat();
          chatArea.setOpen(true);
        });

    // Both start hidden; setChatOpen later controls the toggle and availability updates handle the
    // panel.
    chatToggleButton.setShown(false);
    this.noConnectionPanel.setShown(false);
    // Runs each time the panel attaches, with d collecting disposables that end with that
    // attachment, so the scheduler handoff and the availability subscription are set up again on
    // every attach.
    register(
        d -> {
          // This scheduler is both published for runWhenReady and used to observe availability
          // changes, so UI updates and queued tasks share one execution context.
          Scheduler active = this.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP);
          // Publishing and flushing under the same lock that runWhenReady takes means each task is
          // either queued before the flush and submitted here, or submitted directly after
          // publication; none is left stranded in the list. Tasks A then B queued before attach
          // are submitted as A, B.
          synchronized (this.pendingTasks) {
            this.scheduler = active;
            for (Runnable task : this.pendingTasks) {
              active.scheduleDirect(task);
            }
            this.pendingTasks.clear();
          }
          // On disposal the field goes back to null, so runWhenReady calls made while detached
          // queue again unless the screen has been closed.
          Disposables.track(
              Disposable.fromAction(() -> this.scheduler = null), d);

          // distinctUntilChanged forwards only changes, so a stream of true, true, false reaches
          // updateConnectionState as true, false, each delivered on the attached scheduler and
          // cancelled with d.
          Disposables.track(
              this.connection
                  .isChatAvailable()
                  .distinctUntilChanged()
                  .observeOn(active)
                  .subscribe(available -> this.updateConnectionState(available)),
              d);
        });
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
  }

  /**
   * Called on the attached scheduler for each distinct availability value; it makes wrapper
   * visible and hides and empties the no-connection panel.
   */
  private void updateConnectionState(boolean connected) {
    this.wrapper.setShown(true);
    this.noConnectionPanel.setShown(false);
    this.noConnectionPanel.clearChildren();
  }

  /**
   * The toggle button is visible only while chat is closed, so setChatOpen(false) shows it and
   * setChatOpen(true) hides it.
   */
  void setChatOpen(boolean open) {
    this.chatToggleButton.setShown(!open);
  }

  /**
   * Passes the player card to the chat view to open a direct chat with that user.
   */
  void showUserChat(SocialModels.PlayerCard user) {
    this.chatArea.openDirectChat(user);
  }

  /**
   * A null id clears the selection, the same as onClose does.
   */
  void selectConversation(@Nullable String conversationId) {
    this.chatSession.setConversationId(conversationId);
  }

  /**
   * Three outcomes: with a scheduler attached the task is submitted at once; while detached and
   * open it is queued for the next attach; once detached and closed it is silently dropped. Any
   * thread may call it because all three branches run under the pendingTasks lock.
   */
  void runWhenReady(Runnable task) {
    synchronized (this.pendingTasks) {
      Scheduler active = this.scheduler;
      if (active != null) {
        active.scheduleDirect(task);
      } else if (!this.closed) {
        this.pendingTasks.add(task);
      }
    }
  }

  <T> void runAction(
      CompletableFuture<T> action,
      @Nullable String toastKey,
      @Nullable String name,
      @Nullable Consumer<T> onSuccess) {
    // Same as the full overload with no failure callback, so a failure is only logged.
    this.runAction(action, toastKey, name, onSuccess, null);
  }

  <T> void runAction(
      CompletableFuture<T> action,
      @Nullable String toastKey,
      @Nullable String name,
      @Nullable Consumer<T> onSuccess,
      @Nullable
      Runnable onFailure) {
    // whenComplete can run on whichever thread completes the future, which is why the callbacks
    // below pass through runWhenReady instead of touching the UI directly. With a null toastKey
    // and onSuccess a success does nothing visible.
    action.whenComplete(
        (result, failure) -> {
          // On failure neither the toast nor onSuccess runs; the error is logged, and onFailure,
          // if given, is queued like any other UI task.
          if (failure != null) {
            logger.error("Social action failed", failure);
            if (onFailure != null) {
              this.runWhenReady(onFailure);
            }
            return;
          }
          // The toast is raised from the completion thread itself, before onSuccess is queued, and
          // the optional name becomes the translation parameter.
          if (toastKey != null) {
            this.showToast(toastKey, name);
          }
          if (onSuccess != null) {
            // The result is captured in the lambda, so onSuccess receives the value from this
            // completion even if it runs after a later attach.
            this.runWhenReady(() -> onSuccess.accept(result));
          }
        });
  }

  /**
   * A null param selects the single-argument translate, so the key is translated without a
   * parameter; a non-null one goes to the two-argument form. Each call looks up the notification
   * service.
   */
  void showToast(String key, @Nullable String param) {
    String message = param == null ? this.localizer.translate(key) : this.localizer.translate(key, param);
    GuiceServices.getInstance(FlowNotifications.class).success(message);
  }

  /**
   * Delegates to the UI action service to restore its default UI; the chat toggle calls this
   * before opening the chat area.
   */
  void closeChat() {
    this.chatController.showDefaultUi();
  }

  /**
   * The text is handed to the action service's clipboard copy.
   */
  void sendChatMessage(String text) {
    this.chatController.copyToClipboard(text);
  }

  /**
   * The URL is passed to the action service's openLink unchanged.
   */
  void openUrl(String url) {
    this.chatController.openLink(url);
  }

  /**
   * With no screen stack the modal is silently not shown. The social stylesheet is applied to the
   * modal before pushing, so it gets this screen's style rules.
   */
  void showModal(ModalPanel modal) {
    ScreenStack router = this.getSource();
    if (router == null) {
      return;
    }
    UiLoader.loadSheet("wish:ui/social/social.css").apply(modal);
    router.pushModal(modal);
  }

  /**
   * Escape from any input configured here ends up here: with a modal on top it pops only that
   * modal, and with none it closes the whole screen. Two escapes with one modal open therefore pop
   * the modal, then close the screen.
   */
  void navigateBack() {
    ScreenStack router = this.getSource();
    if (router != null && router.currentModal() != null) {
      router.popModal();
      return;
    }
    this.closeScreen();
  }

  /**
   * Closes the current screen through FlowScreen, which also serves the no-connection close
   * control and navigateBack.
   */
  void closeScreen() {
    FlowScreen.closeCurrentScreen();
  }

  /**
   * Builds a fresh input with no space handler, so a typed space is always passed to
   * handleCharTyped.
   */
  TextInput createTextInput(
      String placeholderKey,
      int maxLength,
      @Nullable Runnable onEnter,
      @Nullable
      Consumer<String> onChange) {
    return this.configureTextInput(new TextInput(false), placeholderKey, maxLength, onEnter, onChange, null);
  }

  <T extends TextInput> T configureTextInput(
      T input,
      String placeholderKey,
      int maxLength,
      @Nullable Runnable onEnter,
      @Nullable Consumer<String> onChange,
      @Nullable BooleanSupplier onSpace) {
    // Length limit and placeholder are set before subscriptions are attached; the placeholder key
    // is translated once here.
    input.setMaxLength(maxLength);
    input.setValue(TextInput.PLACEHOLDER, FlowTranslator.translateComponent(placeholderKey));
    // The subscriptions live only while the input is attached: each attach subscribes again and
    // each detach disposes them through d.
    input.register(
        d -> {
          Disposables.track(
              input
                  .observeKeyDown()
                  .subscribe(
                      e -> {
                        // Key codes are compared as raw ints against 27 and 10 below.
                        int key = e.getKeycode();
                        // Escape
                        if (key == 27) {
                          // The event is marked handled and the input's own key handler is
                          // skipped, so escape never edits the text.
                          e.setHandled(true);
                          this.navigateBack();
                          return;
                        }
                        // Enter without shift submits
                        if (key == 10 && onEnter != null) {
                          // Enter with shift held falls through to handleKeyPressed, so the input
                          // handles it itself and the content check can still fire onChange.
                          if (!KeyStates.isShiftDown()) {
                            e.setHandled(true);
                            // onEnter is deferred through runLater, not run inside the key
                            // dispatch, and the input's own handler is not called.
                            SocialUiHelper.runLater(input, onEnter);
                            return;
                          }
                        }
                        // Snapshot before the input's handler so notifyIfChanged can tell edits
                        // from navigation keys.
                        String before = getIconValue(input);
                        input.handleKeyPressed(e);
                        notifyIfChanged(input, before, onChange);
                      }),
              d);
          // Key release events are forwarded unchanged to the input.
          Disposables.track(
              input.observeKey().subscribe(event -> input.handleKeyReleased(event)),
              d);
          Disposables.track(
              input
                  .observeCharacterInput()
                  .subscribe(
                      event -> {
                        String before = getIconValue(input);
                        // When onSpace returns true the space is consumed without reaching
                        // handleCharTyped, so the content stays the same and onChange does not
                        // fire. When it returns false, or is absent, the space is typed normally.
                        if (event.getCharacter() == ' ' && onSpace != null && onSpace.getAsBoolean()) {
                          event.setHandled(true);
                        } else {
                          input.handleCharTyped(event);
                        }
                        notifyIfChanged(input, before, onChange);
                      }),
              d);
        });
    return input;
  }

  /**
   * Returns the input's content as a string, or the string of TextSequence.EMPTY when there is no
   * content, so callers never get null.
   */
  static String getIconValue(TextElement input) {
    return input.getContent().orElse(TextSequence.EMPTY)
        .toString();
  }

  /**
   * Replaces the content and moves the cursor to the end; because it bypasses the key and
   * character subscriptions, it never triggers onChange.
   */
  static void setInputValue(TextInput input, String value) {
    input.setContent(TextSequence.of(value));
    input.moveToEnd(false);
  }

  /**
   * Reads the content after the handler ran and compares it by value to the snapshot. For example
   * "ab" becoming "abc" schedules onChange("abc") through runLater, while an arrow key leaves "ab"
   * unchanged and schedules nothing.
   */
  private static void notifyIfChanged(
      TextInput input,
      String before,
      @Nullable
      Consumer<String> onChange) {
    if (onChange == null) {
      return;
    }
    String after = getIconValue(input);
    if (!after.equals(before)) {
      SocialUiHelper.runLater(input, () -> {
        onChange
            .accept(after);
      });
    }
  }

  /**
   * Replaces whatever the slot held, so the slot ends with exactly one child.
   */
  static void addChild(Box slot, SceneNode child) {
    slot.clearChildren();
    slot.addChild(child);
  }

  @Override
  protected void onClose() {
    synchronized (this.pendingTasks) {
      this.closed = true;
      this.pendingTasks.clear();
    }
    this.chatSession.setConversationId(null);
  }

  /**
   * Gives child views the same data service instance this screen watches for availability.
   */
  public SocialDataService getConnection() {
    return this.connection;
  }

  /**
   * Returns the preference flag captured at construction.
   */
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Null when no session existed at construction.
   */
  @Nullable
  public String getUserId() {
    return this.userId;
  }
}
