/*
 * Builds a modal overlay: the panel is an absolutely positioned backdrop pinned at zero on every
 * edge, and it centers a content box on both axes. Pointer presses on the panel are marked
 * handled. A press whose source is the backdrop itself closes the modal when backdrop dismissal is
 * on. close asks the ScreenStack given through setRouter to dismiss this modal and does nothing
 * before one is set. onShow and onHide are empty hooks for subclasses. dismissOnEscape is only
 * stored and exposed here.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import io.reactivex.rxjava3.core.Observable;

import org.appliedenergistics.yoga.YogaAlign;
import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaJustify;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

@ProfileClass
public class ModalPanel extends Box {
    public static final String BACKDROP_CLASS = "modal-backdrop";
    public static final String CONTENT_CLASS = "modal-content";

    private final Box content;
    private boolean dismissOnBackdrop = true;
    private boolean dismissOnEscape = true;
    @Nullable
    private ScreenStack router;

    public ModalPanel(String debugName) {
        this(debugName, new Box(debugName + " Content"));
    }

    protected ModalPanel(String debugName, Box content) {
        super(debugName);
        this.getStyleSet().addName(BACKDROP_CLASS);
        this.setPositionType(YogaPositionType.ABSOLUTE);
        this.setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0.0F));
        this.setAlignItems(YogaAlign.CENTER);
        this.setJustifyContent(YogaJustify.CENTER);

        this.content = content;
        this.content.getStyleSet().addName(CONTENT_CLASS);
        // A flex grow of zero keeps the content at its own size, so the centering settings above
        // can place it in the middle of the backdrop.
        this.content.setFlexGrow(0.0F);
        this.addChild(this.content);

        // The press subscription is tracked in the container that register supplies, so its
        // lifetime follows that container.
        register(container -> Disposables.track(observePointerPressed().subscribe(event -> onBackdropEvent(event)), container));
    }

    public Box getContent() {
        return content;
    }

    public void setDismissOnBackdrop(boolean dismissOnBackdrop) {
        this.dismissOnBackdrop = dismissOnBackdrop;
    }

    public void setDismissOnEscape(boolean dismissOnEscape) {
        this.dismissOnEscape = dismissOnEscape;
    }

    public boolean isDismissOnEscape() {
        return dismissOnEscape;
    }

    @Nullable
    public ScreenStack getRouter() {
        return router;
    }

    void setRouter(@Nullable ScreenStack router) {
        this.router = router;
    }

    public void close() {
        if (this.router != null) {
            this.router.dismissModal(this);
        }
    }

    protected Observable<MouseClickEvent> observeKeyEvents() {
        return this.observeRouted(InputEventNode.pointerPressedEvent, RouteMode.Bubble, true);
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    private void onBackdropEvent(MouseClickEvent e) {
        // Every press reaching this handler is marked handled, whether or not it dismisses the
        // modal.
        e.setHandled(true);
        // Only a press that starts on the panel itself counts; a press whose source is the content
        // box or anything inside it leaves the modal open.
        if (this.dismissOnBackdrop && e.isPress() && e.getSource() == this) {
            this.close();
        }
    }
}
