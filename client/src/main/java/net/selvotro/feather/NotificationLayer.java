package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Notification toast host.
 *
 * <p>At most one toast is visible at a time. Additional toasts are queued and
 * presented one-by-one after the current toast is acted on or dismissed.
 *
 * <p>Layout: {@code notification/notification.xml}
 * <br>Styles: {@code notification/notification.css}
 */
@ProfileClass
public final class NotificationLayer extends SceneNode implements FlowNotifications.ToastHost {

    private static final String LAYOUT_PATH = "dawn:ui/notification/notification.xml";
    private static final String STYLE_PATH = "dawn:ui/notification/notification.css";

    /** Base path of the toast kind icons. */
    private static final String ICON_PATH_PREFIX =
            "resource:/assets/dawn/textures/gui/web/icon/";

    /** Leave-transition duration before the dismissed notification is detached. */
    private static final long HIDE_DELAY_MS = 100L;

    /** Class applied to the notification root while it fades out. */
    private static final String LEAVING_CLASS = "leaving";

    // Disposables owned for the entire host lifetime.
    private final CompositeDisposable disposables = new CompositeDisposable();

    /** Root of the currently visible toast; {@code null} when nothing is shown. */
    @Nullable
    private SceneNode shownRoot;

    /** Toast model for the currently visible notification. */
    @Nullable private FlowNotifications.Toast currentToast;

    /** Toasts waiting for the visible one to be dismissed. */
    private final ToastQueue toastQueue = new ToastQueue();
    /** Toasts requested but not yet drained on the structure scheduler. */
    private final ArrayDeque<FlowNotifications.Toast> pendingToasts = new ArrayDeque<>();

    /** Buttons row and close icon of the visible toast. */
    @Nullable private Box buttonsRoot;
    @Nullable private ImageElement closeButton;

    /** Whether the action and close buttons may be shown. */
    private boolean available = true;

    /** Timeline scheduled to auto-dismiss the currently shown toast; {@code null} when persistent. */
    @Nullable
    private Disposable dismissTimer;

    /** Epoch millis at which {@link #currentToast} expires; 0 for persistent. */
    private long expiresAt;

    /** Invoked once when the last toast has been dismissed. */
    @Nullable
    private Runnable onEmpty;

    /**
     * Both disposables run on every detach. clear() rather than dispose() keeps the composite
     * usable, so a re-attached layer can still schedule hide timers.
     */
    public NotificationLayer() {
        super("Notifications");

        this.getStyleSet().addName("notification-layer");
        UiLoader.loadSheet("wish:ui/notification/notification.css").apply(this);

        register(container -> {
            container.add(Disposable.fromAction(this::cancelDismissTimer));
            container.add(Disposable.fromAction(disposables::clear));
        });
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    @Override
    public void show(FlowNotifications.Toast toast) {
        // Toasts are buffered here and presented later from drainQueue on the structure scheduler.
        // ArrayDeque rejects null, so a null toast throws here.
        pendingToasts.add(toast);
        // Toasts are drained and presented on the structure scheduler.
        getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(this::drainQueue);
    }

    private void drainQueue() {
        FlowNotifications.Toast toast;
        while ((toast = pendingToasts.poll()) != null) {
            // present() sets currentToast before the next iteration, so each later offer in the
            // same drain sees the toast just shown.
            if (toastQueue.offer(toast, currentToast)) {
                present(toast);
            }
        }
    }

    private void present(FlowNotifications.Toast toast) {
        UiRoot names = UiLoader.loadTemplate("wish:ui/notification/notification.xml").create();
        Box root = (Box) names.getRoot();
        root.getStyleSet().addName(toast.getKind().styleClass);

        ImageElement icon = names.getNode("icon", ImageElement.class);
        icon.setObjectFit(ImageElement.ObjectFit.CONTAIN);
        // Friend toasts show the sender's skin face; everything else uses a themed icon.
        if (toast.getKind() == FlowNotifications.Kind.FRIEND) {
            loadFaceIcon(icon, toast.getFaceMinecraftId());
        } else {
            icon.setSource(ICON_PATH_PREFIX + iconFor(toast.getKind()));
        }

        names.getNode("title", TextElement.class).setContent(TextSequence.of(
                toast.getTitle().isEmpty() ? "Message" : toast.getTitle()));
        names.getNode("body", TextElement.class).setContent(TextSequence.of(toast.getBody()));

        Box buttons = names.getNode("buttons", Box.class);
        bindButton(names.getNode("resolve", Button.class), toast.getResolve());
        bindButton(names.getNode("reject", Button.class), toast.getReject());

        ImageElement close = names.getNode("close", ImageElement.class);
        // These references must be set before updateButtons(), which returns early while either is
        // null.
        buttonsRoot = buttons;
        closeButton = close;
        // Only a left-button release dismisses. The subscription is tracked per attachment of the
        // close icon.
        close.register(container -> Disposables.track(close.observePointerPressed()
                .filter(event -> event.isLeftButton() && event.isRelease())
                .subscribe(this::dismiss), container));

        addChild(root);
        shownRoot = root;
        currentToast = toast;
        // For example, now = 1000 and autoHide = 5000 give 6000. An auto-hide of zero or less
        // means persistent, stored as 0.
        expiresAt = toast.getAutoHideMs() > 0L
                ? System.currentTimeMillis() + toast.getAutoHideMs() : 0L;
        updateButtons();

        if (toast.getAutoHideMs() > 0L) {
            dismissTimer = Observable.timer(toast.getAutoHideMs(), TimeUnit.MILLISECONDS)
                    .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                    .subscribe(tick -> {
                        // A tick arriving after this toast was hidden or replaced must not hide
                        // the newer one.
                        if (shownRoot == root) {
                            hideCurrent();
                        }
                    });
        }
    }

    /** Binds an action to a button, or hides the button when there is no action. */
    private void bindButton(Button button, @Nullable FlowNotifications.Action action) {
        if (action == null) {
            button.setShown(false);
            return;
        }

        button.getLabel().setContent(TextSequence.of(action.getText()));
        // The action runs first. Hiding is deferred so the root that owns this button is not
        // removed during its own click.
        button.setAction(() -> {
            action.getAction().run();
            // Dismiss after the click cycle unwinds; the button may belong to the root being removed.
            getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(this::hideCurrent);
        });
    }

    // ── Dismiss ──────────────────────────────────────────────────────────────────

    private void dismiss(MouseClickEvent e) {
        // Consuming the event keeps the click from reaching nodes beneath the toast.
        e.setHandled(true);
        getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(this::hideCurrent);
    }

    private void hideCurrent() {
        // Runs even when nothing is shown, so a stale timer never outlives the visible toast.
        cancelDismissTimer();
        SceneNode shown = shownRoot;
        if (shown == null) {
            return;
        }
        // State is cleared at once, not after the fade. The next toast can then be presented while
        // the old root is still leaving, so two roots may briefly coexist.
        shownRoot = null;
        currentToast = null;
        buttonsRoot = null;
        closeButton = null;

        shown.getStyleSet().addName(LEAVING_CLASS);
        // Tracked in disposables so a detach cancels pending removals.
        disposables.add(Observable.timer(HIDE_DELAY_MS, TimeUnit.MILLISECONDS)
                .observeOn(getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP))
                .subscribe(tick -> {
                    removeChild(shown);
                    // onEmpty fires only once no root remains attached and no new toast was
                    // presented meanwhile. It can fire again each time the layer empties.
                    if (shownRoot == null && getChildCount() == 0 && onEmpty != null) {
                        onEmpty.run();
                    }
                }));

        // Present the next queued toast (if any).
        FlowNotifications.Toast next = toastQueue.poll();
        if (next != null) {
            present(next);
        }
    }

    /** Removes and returns every queued-or-visible notification. */
    List<FlowNotifications.Toast> takeAll() {
        List<FlowNotifications.Toast> all = new ArrayList<>();
        if (currentToast != null) {
            // A null result leaves the visible toast out of the returned list.
            FlowNotifications.Toast rest = ToastQueue.withRemainingTime(
                    currentToast, expiresAt, System.currentTimeMillis());
            if (rest != null) {
                all.add(rest);
            }
        }
        // The queues are emptied before hideCurrent(). Otherwise hideCurrent() would present the
        // next queued toast instead of returning it.
        all.addAll(toastQueue.drain());
        all.addAll(pendingToasts);
        pendingToasts.clear();
        // With both queues empty, this only fades out the visible toast and presents nothing next.
        hideCurrent();
        return all;
    }

    /** Returns the visible toast, if any. */
    @Nullable FlowNotifications.Toast getCurrentToast() {
        return currentToast;
    }

    /** Returns how many toasts wait behind the visible one. */
    int getToastCount() {
        return toastQueue.size() + pendingToasts.size();
    }

    // ── Internal ─────────────────────────────────────────────────────────────────

    /**
     * Sets the callback invoked once when the last toast is dismissed.
     *
     * @param onEmpty callback; may be {@code null} to clear
     */
    void setOnEmpty(@Nullable Runnable onEmpty) {
        this.onEmpty = onEmpty;
    }

    /** Shows or hides the visible toast's buttons. */
    void setAvailable(boolean available) {
        // Repeated calls with the same value do not touch the buttons.
        if (this.available == available) {
            return;
        }
        this.available = available;
        updateButtons();
    }

    private void updateButtons() {
        FlowNotifications.Toast toast = currentToast;
        if (toast == null || buttonsRoot == null || closeButton == null) {
            return;
        }
        // The row stays hidden when the toast has neither resolve nor reject, even while
        // available.
        buttonsRoot.setShown(available
                && (toast.getResolve() != null || toast.getReject() != null));
        closeButton.setShown(available);
    }

    private void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.dispose();
            dismissTimer = null;
        }
    }

    /** Icon file name for a toast kind. */
    private static String iconFor(FlowNotifications.Kind kind) {
        return switch (kind) {
            case SUCCESS -> "notification-success-icon.svg";
            case FAIL -> "notification-fail-icon.svg";
            case MESSAGE -> "message-icon.svg";
            // FRIEND never reaches here from present(), which loads a face instead.
            default -> "notification-info-icon.svg";
        };
    }

    /**
     * Swaps a toast's face icon to the sender's real skin once it is fetched,
     * keeping the generic face on failure; frees the texture with the toast.
     */
    private static void loadFaceIcon(ImageElement icon,
            @Nullable String minecraftId) {
        // The generic face shows until the skin is ready. It stays when there is no URL or the
        // fetch never becomes ready.
        icon.setSource("resource:/assets/dawn/textures/gui/web/img/default-mc-face.png");
        String url = SocialUiHelper.faceUrl(minecraftId);
        if (url == null) {
            return;
        }
        // The texture is acquired per attachment and released on detach, so re-attaching acquires
        // it again.
        icon.register(container -> {
            RenderScene scene = icon.getScene();
            if (scene == null) {
                return;
            }
            DrawableImage face = scene.getOrCreateCache().acquire(url);
            Runnable swap = () -> {
                // Listeners may be notified before the texture is usable, so the swap waits for
                // isReady().
                if (face.isReady()) {
                    icon.setSource(url);
                }
            };
            face.addListener(swap);
            // Cached faces may already be ready when acquired.
            swap.run();
            // The listener is removed before release so the released texture cannot call back into
            // this icon.
            container.add(Disposable.fromAction(() -> {
                face.removeListener(swap);
                face.release();
            }));
        });
    }
}
