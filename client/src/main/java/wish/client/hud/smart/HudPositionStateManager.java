package wish.client.hud.smart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-element positioning state of the smart HUD, keyed by element id. The user position is
 * where the player put the element; the render position is where it is drawn while it is moved
 * aside, and it eases towards the target position.
 */
public final class HudPositionStateManager {

    public static final class ElementState {
        public final String id;
        public boolean active;
        public boolean initialized;
        public boolean hasUserPosition;
        public boolean wasDragged;
        public boolean autoRepositioned;
        public boolean animating;
        public double userX;
        public double userY;
        public double width;
        public double height;
        public double renderX;
        public double renderY;
        public double targetX;
        public double targetY;
        /**
         * The viewport the user position was recorded in; 0 until one is recorded.
         */
        public int userScreenWidth;
        public int userScreenHeight;

        ElementState(String id) {
            this.id = id;
        }
    }

    private final Map<String, ElementState> states = new ConcurrentHashMap<>();

    public ElementState get(String id) {
        return id == null ? null : states.get(id);
    }

    public ElementState getOrCreate(String id) {
        return states.computeIfAbsent(id, ElementState::new);
    }

    /**
     * Active elements that are still easing towards their target.
     */
    public int countAnimating() {
        int count = 0;
        for (ElementState state : states.values()) {
            if (state.active && state.animating) {
                count++;
            }
        }
        return count;
    }

    /**
     * While dragged, the element is where the pointer puts it: that is its user position, and it
     * is neither moved aside nor animated.
     */
    public void onDragging(ElementState state, double x, double y, double width, double height, int screenWidth, int screenHeight) {
        placeAtUserPosition(state, x, y, width, height, screenWidth, screenHeight);
        state.wasDragged = true;
    }

    public void onDragReleased(ElementState state, double x, double y, double width, double height, int screenWidth, int screenHeight) {
        placeAtUserPosition(state, x, y, width, height, screenWidth, screenHeight);
        state.wasDragged = false;
    }

    /**
     * Adopts the element's own position as its user position. The render position follows it only
     * while the element is not moved aside or animating.
     */
    public void syncIdleUserPosition(ElementState state, double x, double y, double width, double height, int screenWidth, int screenHeight) {
        state.userX = x;
        state.userY = y;
        state.width = width;
        state.height = height;
        state.userScreenWidth = screenWidth;
        state.userScreenHeight = screenHeight;
        state.hasUserPosition = true;
        if (!state.initialized || (!state.autoRepositioned && !state.animating)) {
            state.renderX = x;
            state.renderY = y;
            state.targetX = x;
            state.targetY = y;
        }
        state.initialized = true;
    }

    /**
     * Scales the user position by the change of viewport size since it was recorded.
     */
    public void rescaleUserPositionIfViewportChanged(ElementState state, int screenWidth, int screenHeight) {
        if (!state.hasUserPosition || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        if (state.userScreenWidth > 0 && state.userScreenWidth != screenWidth) {
            state.userX = state.userX * screenWidth / state.userScreenWidth;
        }
        if (state.userScreenHeight > 0 && state.userScreenHeight != screenHeight) {
            state.userY = state.userY * screenHeight / state.userScreenHeight;
        }
        state.userScreenWidth = screenWidth;
        state.userScreenHeight = screenHeight;
    }

    /**
     * Moves the element aside to the given spot. Within snapEpsilon of the render position on both
     * axes it is placed there at once instead of animating.
     */
    public void setTemporaryTarget(ElementState state, double x, double y, double snapEpsilon) {
        state.autoRepositioned = true;
        setTarget(state, x, y, snapEpsilon);
    }

    /**
     * Sends the element back towards its user position (clamped by the caller when it does not
     * fit the viewport).
     */
    public void setReturnToUserTarget(ElementState state, double x, double y, double snapEpsilon) {
        state.autoRepositioned = false;
        setTarget(state, x, y, snapEpsilon);
    }

    private static void setTarget(ElementState state, double x, double y, double snapEpsilon) {
        state.targetX = x;
        state.targetY = y;
        if (!state.initialized) {
            state.renderX = x;
            state.renderY = y;
            state.initialized = true;
        }
        if (Math.abs(x - state.renderX) <= snapEpsilon && Math.abs(y - state.renderY) <= snapEpsilon) {
            state.renderX = x;
            state.renderY = y;
            state.animating = false;
        } else {
            state.animating = true;
        }
    }

    private static void placeAtUserPosition(ElementState state, double x, double y, double width, double height, int screenWidth, int screenHeight) {
        state.userX = x;
        state.userY = y;
        state.width = width;
        state.height = height;
        state.userScreenWidth = screenWidth;
        state.userScreenHeight = screenHeight;
        state.renderX = x;
        state.renderY = y;
        state.targetX = x;
        state.targetY = y;
        state.hasUserPosition = true;
        state.initialized = true;
        state.autoRepositioned = false;
        state.animating = false;
    }
}
