package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.appliedenergistics.yoga.YogaDisplay;
import org.appliedenergistics.yoga.YogaOverflow;
import org.jetbrains.annotations.Nullable;

/**
 * Dispatches mouse and keyboard input to the scene tree: hit testing, hover state, mouse capture,
 * click counting and keyboard focus.
 *
 * <h3>Captured Element</h3>
 * The element pressed first keeps receiving mouse moves and the release of the pressing button,
 * even when the mouse has left it in the meantime.
 */
@ProfileClass
public class FlowEventProcessor {

    private static final Logger LOG = LoggerFactory2.createConditionalLogger("FlowEventProcessor", Level.OFF);

    /**
     * Repeat presses count when at most this many ms apart, inclusive. With a press at 1000 ms,
     * one at 1250 ms gives clickCount 2, and one at 1251 ms restarts at 1.
     */
    public static final long DOUBLE_CLICK_MS = 250;

    private final SceneNode root;
    /**
     * Elements hovered after the previous move. The fresh set is compared against this one to find
     * enters and leaves.
     */
    private final Set<InputEventNode> hoveredElements = new HashSet<>();
    /**
     * Reused as the new hover set on every move, so it must be copied before the next move clears
     * it.
     */
    private final Set<InputEventNode> hoverBuffer = new HashSet<>();
    /**
     * Kept separate from hoverBuffer so a peek never clears the set of a move in progress.
     */
    private final Set<InputEventNode> peekBuffer = new HashSet<>();
    /**
     * While true, hit testing records hits but fires no hover or move events.
     */
    private boolean peeking;
    private final List<InputEventNode> focusables = new ArrayList<>();
    /**
     * Holds each tracker at most once, because addTracker skips duplicates.
     */
    private final List<PointerTracker> trackers = new ArrayList<>(1);
    private Optional<InputEventNode> focusedElement = Optional.empty();
    @Nullable
    private HitResult hitResult;
    private boolean hoverChanged;
    @Nullable
    private InputEventNode hitElement;
    private float hitLocalX;
    private float hitLocalY;
    @Nullable
    private InputEventNode capturedElement;
    @Nullable
    private MouseButton capturedButton;
    /**
     * Bit mask indexed by button ordinal. Ordinals must stay below 32, since Java masks the shift
     * count and larger ordinals would alias lower bits.
     */
    private int pressedButtons;
    @Nullable
    private InputEventNode lastClickElement;
    @Nullable
    private MouseButton lastClickButton;
    private long lastClickTime;
    private int clickCount;
    @Nullable
    private SceneNode focusScope;
    private boolean tabNavigationEnabled = true;
    /** While false, the pointer, scroll, key and character entry points dispatch nothing. */
    private boolean enabled = true;
    /**
     * Scratch output of toLocal. Every conversion overwrites it, so callers read both values
     * before the next one.
     */
    private final float[] localPoint = new float[2];
    private float mouseX;
    private float mouseY;
    /**
     * False after reset until the next move, meaning mouseX and mouseY are not a usable position.
     */
    private boolean hoverValid;

    public interface PointerTracker {

        void onPointerMove(float mouseX, float mouseY);

        void onPointerRelease(float mouseX, float mouseY);
    }

    /**
     * move builds this with index 0.
     */
    public record HitResult(InputEventNode element, float localX, float localY, int index) {
        public InputEventNode getElement() {
            return element;
        }

        public float getLocalX() {
            return localX;
        }

        public float getLocalY() {
            return localY;
        }

        public int getIndex() {
            return index;
        }
    }

    public FlowEventProcessor(SceneNode root) {
        this.root = root;
    }

    /**
     * Hit tests the UI tree for the given mouse position, updating hover state and forwarding the move
     * to the captured element. Returns whether any element reported a change.
     */
    @ProfileMethod
    public boolean move(float mouseX, float mouseY) {
        if (!this.enabled) return false;
        // Cleared per move. updateHover may set it during the hit test, and leaves and the
        // captured move add to it.
        this.hoverChanged = false;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.hoverValid = true;
        // Trackers see the new position before any hit testing.
        this.notifyTrackers(false);

        Set<InputEventNode> nowHovered = this.newHoverSet();
        this.hitElement = null;
        this.hitTest(this.root, mouseX, mouseY, nowHovered);
        this.hitResult = this.hitElement == null ? null : new HitResult(this.hitElement, this.hitLocalX, this.hitLocalY, 0);
        LOG.info("Hovering over: {}", this.hitResult);

        // Update hover state for elements that are no longer hovered
        for (InputEventNode node : this.hoveredElements) {
            if (!nowHovered.contains(node)) {
                // Leaving elements get zero coordinates, and only their changed flag is collected.
                this.hoverChanged |= node.setPointerInside(0, 0, false);
            }
        }

        // Remember the hovered set for the next move
        this.hoveredElements.clear();
        // Copied rather than aliased, because nowHovered is hoverBuffer and the next move clears
        // it. Replacing must wait until after the hit test, which reads the old set to spot first
        // hovers.
        this.hoveredElements.addAll(nowHovered);

        if (this.capturedElement != null) {
            // Converted through the full ancestor chain, since the captured element may lie off
            // the hit path.
            this.toNodeSpace(this.capturedElement, mouseX, mouseY);
            this.hoverChanged |= this.capturedElement.firePointerMoved(this.localPoint[0], this.localPoint[1]);
        }

        return this.hoverChanged;
    }

    /**
     * Processes a mouse click (press or release) and returns whether an element handled it.
     */
    @ProfileMethod
    public boolean click(MouseClickInfo clickInfo) {
        return this.dispatchClick(clickInfo, Platform2.millis());
    }

    /** Dispatches a click with an explicit timestamp. */
    public boolean dispatchClick(MouseClickInfo clickInfo, long nowMs) {
        if (!this.enabled) return false;
        MouseButton button = clickInfo.getButton();
        KeyAction action = clickInfo.getAction();
        // A click without a button or action is ignored and changes no state.
        if (button == null || action == null) {
            return false;
        }

        int bit = 1 << button.ordinal();
        // Any action other than RELEASE is treated as a press.
        if (action == KeyAction.RELEASE) {
            // A release with no recorded press is dropped, for example after reset or after a
            // press over empty space.
            if ((this.pressedButtons & bit) == 0) {
                return false;
            }
            this.pressedButtons &= ~bit;
            return this.releaseButton(button);
        }

        // A press of a button that is still marked as pressed first releases it.
        if ((this.pressedButtons & bit) != 0) {
            this.pressedButtons &= ~bit;
            // The release is synthesised so capture and click state stay paired before the new
            // press.
            this.releaseButton(button);
        }

        // The tree may have changed since the last move, so the hit result is refreshed first.
        // This also fires hover and tracker events.
        this.refreshHover();
        return this.pressButton(button, nowMs);
    }

    private boolean pressButton(MouseButton button, long nowMs) {
        HitResult hit = this.hitResult;
        // A press over empty space drops keyboard focus and leaves the button bit clear, so its
        // release is ignored.
        if (hit == null) {
            this.clearFocus();
            return false;
        }
        LOG.info("Press {} on: {}", button, hit);
        InputEventNode deepestNode = hit.getElement();

        this.pressedButtons |= 1 << button.ordinal();
        // Only a press without an active capture starts one.
        if (this.capturedElement == null) {
            // A second button pressed during a drag keeps the first capture and its button.
            this.capturedElement = resolveTarget(deepestNode);
            this.capturedButton = button;
        }

        // Double/triple click detection for the hit element
        boolean repeat = deepestNode == this.lastClickElement
                         && button == this.lastClickButton
                         && nowMs - this.lastClickTime <= DOUBLE_CLICK_MS;
        // Counting follows the deepest hit element, not the capture target. Three presses 100 ms
        // apart on the same element give counts 1, 2 and 3.
        this.clickCount = repeat ? this.clickCount + 1 : 1;
        this.lastClickElement = deepestNode;
        this.lastClickButton = button;
        this.lastClickTime = nowMs;

        boolean handled = deepestNode.firePointerPressedWithClicks(hit.getLocalX(), hit.getLocalY(), button, KeyAction.PRESS, this.clickCount);
        // Focus the closest focusable element unless the hit element already has focus
        if (this.focusedElement.isEmpty() || this.focusedElement.get() != deepestNode) {
            SceneNode toCheck = deepestNode;
            // Walks up to the nearest focusable ancestor and stops at the root even if the root is
            // not focusable.
            while (!this.isFocusable(toCheck) && !toCheck.getParent().isEmpty()) {
                toCheck = toCheck.getParent().get();
            }
            if (this.isFocusable(toCheck)) {
                // Mouse focus never adds :focus-visible.
                this.setFocus((InputEventNode) toCheck, false);
            }
        }

        return handled;
    }

    private boolean releaseButton(MouseButton button) {
        // Trackers are told of every release, whether or not it ends the capture.
        this.notifyTrackers(true);
        // Only the button that started the capture ends it.
        if (this.capturedElement != null && button == this.capturedButton) {
            // The captured element gets the release even if it is not hovered anymore
            InputEventNode capturedElement = this.capturedElement;
            // Capture is cleared before the event fires, so the handler runs with no capture
            // active and any capture it sets survives.
            this.capturedElement = null;
            this.capturedButton = null;

            // Uses the last move position, which may lie outside the element.
            this.toNodeSpace(capturedElement, this.mouseX, this.mouseY);
            return capturedElement.firePointerPressedWithClicks(this.localPoint[0], this.localPoint[1], button, KeyAction.RELEASE, this.clickCount);
        }

        HitResult hit = this.hitResult;
        if (hit == null) {
            return false;
        }
        // Uncaptured releases always carry a click count of 1.
        return hit.getElement().firePointerPressedWithClicks(hit.getLocalX(), hit.getLocalY(), button, KeyAction.RELEASE, 1);
    }

    /** Dispatches a wheel motion at the current mouse position. */
    public boolean scroll(float horizontal, float vertical) {
        // Shift turns only purely vertical motion sideways. A wheel that already reports
        // horizontal motion is passed on as is.
        return dispatchScroll(horizontal, vertical, horizontal == 0 && vertical != 0 && KeyStates.isShiftDown());
    }

    /**
     * Dispatches a wheel motion to the hovered element. Returns false when nothing is hovered.
     *
     * @param shiftHorizontal If set, scrolling up/down is interpreted as left/right
     */
    public boolean dispatchScroll(float horizontal, float vertical, boolean shiftHorizontal) {
        if (!this.enabled) return false;
        HitResult hit = this.hitResult;
        if (hit == null) {
            return false;
        }
        // With the flag set, (0, -3) becomes (-3, 0).
        if (shiftHorizontal && horizontal == 0) {
            horizontal = vertical;
            vertical = 0;
        }
        return hit.getElement().fireScroll(new DragEvent(Events2.pointerWheel, hit.getLocalX(), hit.getLocalY(), horizontal, vertical));
    }

    @Nullable
    public InputEventNode getHitElement() {
        return this.hitResult == null ? null : this.hitResult.getElement();
    }

    /** The element mouse events are currently being delivered to. */
    @Nullable
    public InputEventNode getCapturedElement() {
        return this.capturedElement;
    }

    public boolean isOverTextInput() {
        // During capture the captured element decides, even when the mouse is over another
        // element.
        if (this.capturedElement != null) {
            return this.capturedElement instanceof TextInput;
        }
        return getHitElement() instanceof TextInput;
    }

    /** Finds the nearest capture target among the pressed element and its ancestors, else the pressed element. */
    private static InputEventNode resolveTarget(InputEventNode pressed) {
        // Walks to the root. A node qualifies only if it is both Marker2 and an InputEventNode.
        for (SceneNode current = pressed; current != null; current = current.getParent().orElse(null)) {
            if (current instanceof Marker2 && current instanceof InputEventNode target) {
                return target;
            }
        }
        return pressed;
    }

    private void toLocal(SceneNode node, float parentX, float parentY) {
        // Offsets are subtracted first, then the inverse transform is applied relative to the
        // node's layout size.
        float localX = parentX - node.getLeft();
        float localY = parentY - node.getTop();
        FlowTransform transform = node.getTransform();
        if (transform.isIdentity()) {
            this.localPoint[0] = localX;
            this.localPoint[1] = localY;
            return;
        }
        transform.inverseTransformPoint(localX, localY, node.getLayoutWidth(), node.getLayoutHeight(), this.localPoint, 0);
    }

    private void toNodeSpace(SceneNode target, float mouseX, float mouseY) {
        float parentLocalX = mouseX;
        float parentLocalY = mouseY;
        SceneNode parent = target.getParent().orElse(null);
        if (parent != null) {
            // Recursing first resolves from the root down to the target. Each level overwrites
            // localPoint, so it is read before this level's toLocal.
            this.toNodeSpace(parent, mouseX, mouseY);
            parentLocalX = this.localPoint[0];
            parentLocalY = this.localPoint[1];
        }
        // The root has no parent, so the raw mouse position is treated as its parent space, as in
        // hitTest.
        this.toLocal(target, parentLocalX, parentLocalY);
    }

    private static boolean clipsChildren(SceneNode node) {
        // A node without an overflow property counts as VISIBLE.
        return node instanceof Marker3
               || node.getOptional(SceneNode.OVERFLOW).orElse(YogaOverflow.VISIBLE) != YogaOverflow.VISIBLE;
    }

    private boolean hitTest(SceneNode node, float parentX, float parentY, Set<InputEventNode> nowHovered) {
        // Hidden and Tagged nodes exclude their whole subtree from hits and hover.
        if (node.getDisplay() == YogaDisplay.NONE || node instanceof Tagged) {
            return false;
        }

        this.toLocal(node, parentX, parentY);
        float localX = this.localPoint[0];
        float localY = this.localPoint[1];

        // Bounds are half-open, so a point at exactly x == width is outside this node.
        boolean inside = localX >= 0 && localX < node.getLayoutWidth() && localY >= 0 && localY < node.getLayoutHeight();
        // Outside a clipping node, its children can't be hit either
        if (!inside && clipsChildren(node)) {
            return false;
        }

        // Test children from last to first (later in the order -> on top)
        boolean childHit = false;
        int count = node.getChildCount();
        if (count > 0) {
            // The loop assumes the sorted order holds count entries.
            var order = ZOrderSorter.sortChildren(node);
            for (int ind = count - 1; ind >= 0; ind--) {
                // Stops at the topmost child subtree that reports a hit, so siblings underneath
                // are neither hovered nor hit.
                if (childHit) {
                    break;
                }

                // Pass the *local* point to the child so it can transform into its own space
                childHit = this.hitTest(order[ind], localX, localY, nowHovered);
            }
        }

        // An input element containing the point is hovered; it is the hit element only if no child was hit
        if (inside && node instanceof InputEventNode inputElement) {
            // Ancestors containing the point are hovered too, whether or not a child was hit.
            this.updateHover(inputElement, localX, localY, nowHovered);
            if (!childHit) {
                // Return the deepest (= first) hit element
                this.hitElement = inputElement;
                this.hitLocalX = localX;
                this.hitLocalY = localY;
            }
            // Reported as hit either way, so ancestors don't become the hit element
            return true;
        }

        // Nodes that are not input elements never count as hit, so the point passes through them
        // to siblings below.
        return childHit;
    }

    private void updateHover(InputEventNode inputElement, float localX, float localY, Set<InputEventNode> nowHovered) {
        // Ensure not already hovered and mark it as such
        if (!nowHovered.add(inputElement) || this.peeking) {
            // While peeking only membership is recorded and no events fire.
            return;
        }

        // The captured element gets its move separately
        if (inputElement != this.capturedElement) {
            // Its return value is not collected; only enter changes set hoverChanged here.
            inputElement.firePointerMoved(localX, localY);
        }

        // Broadcast if this is the first hover move
        if (!this.hoveredElements.contains(inputElement)) {
            // Only the first move inside fires the enter, judged against the previous move's set.
            this.hoverChanged |= inputElement.setPointerInside(localX, localY, true);
        }
    }

    public static float getAbsoluteX(SceneNode node) {
        float x = 0;
        for (SceneNode current = node; current != null; current = current.getParent().orElse(null)) {
            // Only left offsets are summed; transforms are not applied.
            x += current.getLeft();
        }
        return x;
    }

    public static float getAbsoluteY(SceneNode node) {
        float y = 0;
        for (SceneNode current = node; current != null; current = current.getParent().orElse(null)) {
            // Only top offsets are summed; transforms are not applied.
            y += current.getTop();
        }
        return y;
    }

    public enum KeyState {
        DOWN,
        UP
    }

    public boolean dispatchKey(int commonKeycode, KeyState state) {
        if (!this.enabled) return false;
        boolean handled = false;
        if (this.focusedElement.isPresent()) {
            LOG.info("Focused key \"{}\" with state {} on: {}", KeyCodeMappings.fromCommonKeyCode(commonKeycode).getName(), state, this.focusedElement.get());
            handled = this.focusedElement.get().fireKey(commonKeycode, state);
        } else {
            LOG.info("Unfocused, key {} with state {}", KeyCodeMappings.fromCommonKeyCode(commonKeycode).getName(), state);
        }

        // An unhandled Tab press cycles focus
        if (!handled && this.tabNavigationEnabled && commonKeycode == 9 && state == KeyState.DOWN) {
            boolean backwards = KeyStates.isShiftDown();
            // Returns whether focus moved, not whether the key was handled.
            return this.cycleFocus(backwards);
        }

        return handled;
    }

    public boolean dispatchChar(char character) {
        if (!this.enabled) return false;
        if (this.focusedElement.isEmpty()) {
            LOG.info("Unfocused, ignored character \"{}\"", character);
            return false;
        }
        LOG.info("Focused character \"{}\" on: {}", character, this.focusedElement.get());
        return this.focusedElement.get().fireCharacterInput(character);
    }

    /** When false, Tab/Shift+Tab no longer cycle keyboard focus. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTabNavigationEnabled(boolean enabled) {
        this.tabNavigationEnabled = enabled;
    }

    /** Limits focus cycling to the given subtree, or to the whole tree when null. */
    public void setFocusScope(@Nullable SceneNode scope) {
        this.focusScope = scope;
    }

    private boolean isFocusable(SceneNode element) {
        return element instanceof InputEventNode && ((InputEventNode) element).isInteractive();
    }

    /** Sets focus to the given element. */
    public void setFocus(InputEventNode focusedElement, boolean fromKeyboard) {
        // Clearing first removes focused-within from the old ancestors, even shared ones, which
        // are then set again below.
        clearFocus();

        this.focusedElement = Optional.of(focusedElement);

        // Add :focus-visible when the keyboard initiated the focus, so that focus styles
        // only show for keyboard navigation.
        if (fromKeyboard) {
            focusedElement.getStylesView().onStart(":focus-visible");
        }

        focusedElement.setFocused(true);
        // Every InputEventNode ancestor up to the root is marked, not just the nearest.
        for (var innerElement = focusedElement.getParent(); innerElement.isPresent(); innerElement = innerElement.get()
                .getParent()) {
            if (innerElement.get() instanceof InputEventNode) {
                ((InputEventNode) innerElement.get()).setFocusedWithin(true);
            }
        }
    }

    /** The element that currently has keyboard focus, if any. */
    @Nullable
    public InputEventNode getFocusedElement() {
        return this.focusedElement.orElse(null);
    }

    /**
     * The element directly under the last mouse position, found without changing hover, press or focus state.
     * Returns null when the mouse position is unknown.
     */
    @Nullable
    public InputEventNode peekElement() {
        if (!this.hoverValid) {
            return null;
        }
        // Hit state is saved and restored so a peek from inside a hit test or handler leaves the
        // outer pass intact.
        var outerNode = this.hitElement;
        var outerLocalX = this.hitLocalX;
        var outerLocalY = this.hitLocalY;
        // Restoring the previous flag rather than false keeps nested peeks correct.
        var outerPeeking = this.peeking;

        this.peekBuffer.clear();
        this.hitElement = null;
        this.peeking = true;
        try {
            // hitResult and hoveredElements are not touched.
            this.hitTest(this.root, this.mouseX, this.mouseY, this.peekBuffer);
            return this.hitElement;
        } finally {
            this.peeking = outerPeeking;
            this.hitElement = outerNode;
            this.hitLocalX = outerLocalX;
            this.hitLocalY = outerLocalY;
            this.peekBuffer.clear();
        }
    }

    /** Re-hit tests at the last known mouse position so the hover is up to date before a click. */
    public void refreshHover() {
        if (this.hoverValid) {
            // Goes through move, so hover, tracker and captured move events fire as for a real
            // move.
            this.move(this.mouseX, this.mouseY);
        }
    }

    /**
     * Resets like {@link #reset()}, but keeps whether the last mouse position is known.
     */
    public void resetKeepingHover() {
        boolean known = this.hoverValid;
        this.reset();
        // Keeps refreshHover usable at the old position.
        this.hoverValid = known;
    }

    /**
     * Resets hover, capture and click state and marks the mouse position as unknown. Keyboard focus is kept.
     */
    public void reset() {
        this.hoverValid = false;
        this.capturedElement = null;
        this.capturedButton = null;
        this.pressedButtons = 0;
        // Clearing the last element is enough to break a repeat sequence, since the pressed
        // element is never null.
        this.lastClickElement = null;
        for (var node : this.hoveredElements) {
            // Every hovered element gets a leave, but the changed flags are discarded.
            node.setPointerInside(0, 0, false);
        }
        this.hoveredElements.clear();
        this.hitResult = null;
    }

    public void clearFocus() {
        if (this.focusedElement.isEmpty()) {
            return;
        }

        var focusedElement = this.focusedElement.get();
        // Scrap :focus-visible as well, since we no longer focus anything
        focusedElement.getStylesView().removeName(":focus-visible");
        focusedElement.setFocused(false);
        this.focusedElement = Optional.empty();
        for (var innerElement = focusedElement.getParent(); innerElement.isPresent(); innerElement = innerElement.get()
                .getParent()) {
            if (innerElement.get() instanceof InputEventNode) {
                ((InputEventNode) innerElement.get()).setFocusedWithin(false);
            }
        }
    }

    public boolean hasFocus() {
        return !this.focusedElement.isEmpty();
    }

    public void addTracker(PointerTracker tracker) {
        if (!this.trackers.contains(tracker)) {
            this.trackers.add(tracker);
        }
    }

    public void removeTracker(PointerTracker tracker) {
        this.trackers.remove(tracker);
    }

    public boolean cycleFocus(boolean backwards) {
        // Find focusable elements in current tree; scoped to the focus scope, if any.
        this.focusables.clear();
        // Collected in depth-first document order, skipping hidden subtrees and :disabled
        // elements.
        collectFocusable(this.focusScope != null ? this.focusScope : this.root, this.focusables);

        // Find the index of the currently focused element
        int current = this.focusedElement.isPresent() ? this.focusables.indexOf(this.focusedElement.get()) : -1;
        int next = CircularIndex.cycle(this.focusables.size(), current, backwards);
        // A negative index means there is no target, and focus stays unchanged.
        if (next < 0) {
            return false;
        }

        // Select new focus
        var target = this.focusables.get(next);
        // Cleared after use so the list keeps no references between calls.
        this.focusables.clear();
        this.setFocus(target, true);
        return true;
    }

    private static void collectFocusable(SceneNode node, List<InputEventNode> out) {
        if (node.getDisplay() == YogaDisplay.NONE) {
            return;
        }
        if (node instanceof InputEventNode input) {
            if (input.isInteractive() && !input.getStyleSet().containsName(":disabled")) {
                out.add(input);
            }
        }
        for (int ind = 0; ind < node.getChildCount(); ind++) {
            collectFocusable(node.getChild(ind), out);
        }
    }

    /** The last known mouse position. */
    public float getMouseX() {
        return this.mouseX;
    }

    public float getMouseY() {
        return this.mouseY;
    }

    /**
     * Redirects mouse events to the given element. The previously captured element receives a left-button
     * release at a position far off-screen.
     */
    public void setCapturedElement(InputEventNode target) {
        var previous = this.capturedElement;
        // Setting the current element again fires no release.
        if (previous == target) {
            return;
        }
        // capturedButton is left unchanged. If no press started a capture, it is null and no
        // release ends this one.
        this.capturedElement = target;
        if (previous != null) {
            // The far-off position lies outside any layout bounds, and the release is always
            // reported as LEFT.
            previous.firePointerPressed(-1e6f, -1e6f, MouseButton.LEFT, KeyAction.RELEASE);
        }
    }

    /** Notifies the trackers of the current mouse position. Iterates backwards by index so trackers may remove themselves. */
    private void notifyTrackers(boolean release) {
        for (int i = this.trackers.size() - 1; i >= 0; i--) {
            // Guards against a callback removing more than one tracker. Trackers added meanwhile
            // sit past the index and are not notified this pass.
            if (i < this.trackers.size()) {
                PointerTracker tracker = this.trackers.get(i);
                if (release) {
                    tracker.onPointerRelease(this.mouseX, this.mouseY);
                } else {
                    tracker.onPointerMove(this.mouseX, this.mouseY);
                }
            }
        }
    }

    /** Returns the reused hover set, cleared. */
    private Set<InputEventNode> newHoverSet() {
        this.hoverBuffer.clear();
        return this.hoverBuffer;
    }

}
