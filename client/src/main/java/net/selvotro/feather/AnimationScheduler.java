package net.selvotro.feather;

import java.util.ArrayList;
import java.util.function.LongSupplier;

/**
 * Owns every running {@link AnimationController2} and advances them each frame as a
 * {@link RenderScene.FrameCallback}. All controllers advance against the same {@code now}.
 */
public final class AnimationScheduler implements RenderScene.FrameCallback {

    private final ArrayList<AnimationController2> animators = new ArrayList<>();
    private LongSupplier timeSource = Platform2::nanos;

    /** The current time from the time source. */
    public long currentTime() {
        return timeSource.getAsLong();
    }

    /** Replaces the time source. */
    public void setTimeSource(LongSupplier timeSource) {
        this.timeSource = timeSource;
    }

    /** True while anything animates. */
    public boolean hasAnimators() {
        return !animators.isEmpty();
    }

    /**
     * Advances every registered controller with one {@code now}; a controller whose tick returns false is
     * removed. Returns whether any controller remains.
     */
    @Override
    public boolean onFrame(long now) {
        if (animators.isEmpty()) return false;
        // Iterating backwards lets a swap-remove at i pull in an element that was already ticked,
        // so nothing is skipped or ticked twice in one frame.
        for (int i = animators.size() - 1; i >= 0; i--) {
            if (i < animators.size()) {           // bounds guard for reentrant removal
                var c = animators.get(i);
                if (!c.tick(now)) removeAt(i);
            }
        }
        return !animators.isEmpty();
    }

    /** Registers a controller unless it is already registered. */
    void add(AnimationController2 controller) {
        // paused is used as the "registered" flag: it is true exactly while the controller is in
        // animators.
        if (controller.paused) return;              // already registered
        controller.paused = true;
        animators.add(controller);
    }

    /** Unregisters a controller; does nothing if it is not registered. */
    void remove(AnimationController2 controller) {
        if (!controller.paused) return;             // not registered
        int idx = animators.indexOf(controller);
        if (idx >= 0) removeAt(idx);
    }

    // Swap-remove: the last controller takes the removed slot, so order is not preserved.
    private void removeAt(int index) {
        // The flag is cleared before the list changes, so the controller can be added again later.
        animators.get(index).paused = false;
        int last = animators.size() - 1;
        // When index is the last slot, this writes the element onto itself before removing it.
        animators.set(index, animators.get(last));
        animators.remove(last);
    }
}
