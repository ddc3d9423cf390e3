package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

import org.appliedenergistics.yoga.YogaEdge;
import org.appliedenergistics.yoga.YogaPositionType;
import org.jetbrains.annotations.Nullable;

/**
 * Page and modal navigator for a {@link RenderScene}. Pages ({@link RoutedPanel}) live on the page
 * layer and modals ({@link ModalPanel}) on the overlay layer above it; after every change the
 * topmost modal, else the current page, becomes the scene's input root.
 *
 * <p>Structural changes are scheduled on the {@link ChangeKind#STRUCTURE} lane with
 * {@link SubmitTiming#ASAP} timing. Pages get {@code onShow} when shown and
 * {@code onHide}/{@code onClose} when removed.
 */
@ProfileClass
public class ScreenStack {

    /**
     * Scene nodes are attached in the constructor and stay attached; only their children change.
     */
    private final RenderScene scene;
    private final SceneNode pageLayer; // pushed pages, the current one last
    private final SceneNode overlayLayer; // modal panels
    private final SceneNode tooltipLayer; // tooltips
    /**
     * The stacks change at call time, while the scene changes they imply run later on the
     * structure lane, so currentPage() and currentModal() can run ahead of what is displayed.
     */
    private final TrimmableStack<RoutedPanel> pageStack = new TrimmableStack<>();
    private final TrimmableStack<ModalPanel> modalStack = new TrimmableStack<>();

    public ScreenStack(RenderScene scene) {
        this.scene = scene;
        this.pageLayer = createLayer("Pages");
        this.overlayLayer = createLayer("Overlay");
        this.tooltipLayer = createLayer("Tooltips");
        // Overlay & tooltip layers don't contribute to content bounding.
        this.overlayLayer.setValue(SceneNode.EXCLUDE_FROM_BOUNDS, true);
        this.tooltipLayer.setValue(SceneNode.EXCLUDE_FROM_BOUNDS, true);
        scene.attachNode(pageLayer);
        scene.attachNode(overlayLayer);
        scene.attachNode(tooltipLayer);
    }

    private static SceneNode createLayer(String name) {
        SceneNode layer = new SceneNode(name);
        // Absolute with every edge at 0 stretches each layer over the whole scene.
        layer.setPositionType(YogaPositionType.ABSOLUTE);
        layer.setPosition(YogaEdge.ALL, LayoutValue.ofPoints(0f));
        return layer;
    }

    // ---- page navigation --------------------------------------------------------------------

    /** Pushes a new page; the previous one stays mounted but inactive (can be popped back). */
    public void pushPage(RoutedPanel page) {
        // Captured before the push so the deferred change hides the page that was current when the
        // push was requested.
        RoutedPanel prev = pageStack.peek();
        pageStack.push(page);
        page.setRouter(this);
        scheduleChange(() -> {
            if (prev != null) {
                prev.setActive(false);
                prev.onHide();
            }
            pageLayer.addChild(page);
            refreshTop();
            page.onShow();
        });
    }

    /** Replaces the top page (the old one is removed). */
    public void replacePage(RoutedPanel page) {
        // When old is null the new page is only added and nothing is removed.
        RoutedPanel old = pageStack.replaceTop(page);
        page.setRouter(this);
        scheduleChange(() -> {
            if (old != null) {
                removePage(old);
            }
            pageLayer.addChild(page);
            refreshTop();
            page.onShow();
        });
    }

    /** Pops the top page, revealing the one below. Refuses to pop the root page. */
    public boolean popPage() {
        // A null result means nothing was popped; no change is scheduled and the caller gets
        // false.
        RoutedPanel popped = pageStack.trimTo(1);
        if (popped == null) {
            return false;
        }
        // Read after the trim, so this is the page that becomes current.
        RoutedPanel below = pageStack.peek();
        scheduleChange(() -> {
            removePage(popped);
            if (below != null) {
                below.setActive(true); // was inactive (a pushed page) → reactivate
            }
            // The input root is updated before onShow, so the revealed page is already the input
            // root when it is shown.
            refreshTop();
            if (below != null) {
                below.onShow();
            }
        });
        return true;
    }

    /** Pops all pages down to the root. */
    public void popAllPages() {
        // Each successful pop schedules its own change; the loop ends at the first refused pop.
        while (popPage()) {}
    }

    @Nullable
    public RoutedPanel currentPage() {
        return pageStack.peek();
    }

    /** The root (bottom) page, or null when no page has been pushed. */
    @Nullable
    public RoutedPanel rootPage() {
        return pageStack.isEmpty() ? null : pageStack.get(0);
    }

    public int pageCount() {
        return pageStack.size();
    }

    private void removePage(RoutedPanel page) {
        // Order: hide, detach, clear the router, then close. onClose therefore runs with the panel
        // out of the scene and without a router.
        page.onHide();
        pageLayer.removeChild(page);
        page.setRouter(null);
        page.onClose();
    }

    // ---- modals -----------------------------------------------------------------------------

    /**
     * Pushes a modal to the top of the stack, above any previous modal. It shares the overlay
     * layer — {@link #dismissModal} removes the specific panel, so closing interleaved modals is safe.
     */
    public void pushModal(ModalPanel modal) {
        modalStack.push(modal);
        modal.setRouter(this);
        scheduleChange(() -> {
            overlayLayer.addChild(modal);
            refreshTop();
            modal.onShow();
        });
    }

    /** Dismisses a specific modal (calls {@link ModalPanel#onHide()} on it); does nothing if it
     *  isn't on the stack. */
    public void dismissModal(ModalPanel modal) {
        // Removal from the stack happens immediately, so a second dismiss of the same modal
        // returns here and schedules nothing.
        if (!modalStack.remove(modal)) {
            return;
        }
        scheduleChange(() -> {
            overlayLayer.removeChild(modal);
            modal.setRouter(null);
            // The new input root is set before onHide runs on the dismissed modal.
            refreshTop();
            modal.onHide();
        });
    }

    /** Pops (dismisses) the topmost modal. */
    public boolean popModal() {
        ModalPanel top = modalStack.peek();
        if (top == null) {
            return false;
        }
        dismissModal(top);
        return true;
    }

    @Nullable
    public ModalPanel currentModal() {
        return modalStack.peek();
    }

    /** The overlay layer. */
    public SceneNode getOverlayLayer() {
        return overlayLayer;
    }

    /** The tooltip layer. */
    public SceneNode getTooltipLayer() {
        return tooltipLayer;
    }

    // ---- input dispatch ---------------------------------------------------------------------

    /** Routes a back keypress: a modal with {@link ModalPanel#isDismissOnEscape()} is dismissed, and
     *  any modal consumes it; otherwise the current page's {@link RoutedPanel#handleBack()} takes it,
     *  and if that declines, one page is popped. Returns false only when nothing handled the back
     *  (no modal and a declining page at the root page). */
    public boolean handleBack() {
        ModalPanel modal = modalStack.peek();
        if (modal != null) {
            if (modal.isDismissOnEscape()) {
                dismissModal(modal);
            }
            return true; // a modal is topmost input — it consumes the back either way
        }
        RoutedPanel page = pageStack.peek();
        if (page != null && page.handleBack()) {
            return true;
        }
        return popPage(); // pop one page; false at the root
    }

    /** Resets and resyncs the scene's input, then makes the topmost modal, else the current page,
     *  the scene's input root. */
    private void refreshTop() {
        // The input is reset and resynced before the root is chosen, so the root is set on input
        // that reflects the current scene.
        scene.resetInput();
        scene.syncInput();
        ModalPanel modal = modalStack.peek();
        // A modal always takes input over a page. The root is null when both stacks are empty.
        scene.getInputTree().setFocusScope(modal != null ? modal : pageStack.peek());
    }

    /** Schedules a structural change on the {@link ChangeKind#STRUCTURE} lane, ASAP. */
    private void scheduleChange(Runnable change) {
        scene.getScheduler(ChangeKind.STRUCTURE, SubmitTiming.ASAP).scheduleDirect(change);
    }
}
