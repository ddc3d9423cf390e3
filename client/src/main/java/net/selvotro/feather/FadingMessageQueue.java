/*
 * Moves messages through a display lifetime measured in ticks since each was added, setting their
 * alpha through a MessageAccessor. A message stays in visible until it is 180 ticks old, then
 * moves to fading, and leaves fading at 200 ticks with alpha 0. update examines only the head of
 * each deque, so messages must arrive in non-decreasing added-tick order. While focused, all
 * messages show at alpha 1 and update writes no fading alpha; unfocusing recomputes alpha from
 * age.
 */
package net.selvotro.feather;

import java.util.ArrayDeque;

final class FadingMessageQueue<T> {

    static final int DISPLAY_TICKS = 200;
    static final int FADE_START_TICKS = 180;

    private final MessageAccessor<T> accessor;

    private final ArrayDeque<T> visible = new ArrayDeque<>();
    private final ArrayDeque<T> fading = new ArrayDeque<>();
    /**
     * Keeps every message until remove or clear, including expired ones, so setFocused can reset
     * their alpha.
     */
    private final ArrayDeque<T> all = new ArrayDeque<>();

    private boolean focused;
    private int currentTick;

    private int lastWork;

    FadingMessageQueue(MessageAccessor<T> access) {
        this.accessor = access;
    }

    void add(T message) {
        this.all.add(message);
        this.accessor.setAlpha(message, this.focused ? 1.0f : alphaForAge(this.currentTick - this.accessor.getAddedTick(message)));
        // A message already 200 or more ticks old is kept only in all. One aged 180 to 199 enters
        // visible and moves to fading on the next update.
        if (this.currentTick - this.accessor.getAddedTick(message) < DISPLAY_TICKS) {
            this.visible.addLast(message);
        }
    }

    void remove(T message) {
        this.all.remove(message);
        this.visible.remove(message);
        this.fading.remove(message);
    }

    void clear() {
        this.all.clear();
        this.visible.clear();
        this.fading.clear();
    }

    void setFocused(boolean focused) {
        if (focused == this.focused) {
            return;
        }
        this.focused = focused;
        for (T message : this.all) {
            this.accessor.setAlpha(message, focused ? 1.0f : alphaForAge(this.currentTick - this.accessor.getAddedTick(message)));
        }
    }

    void update(int tick) {
        // A repeated call within one tick does nothing and leaves lastWork from the previous call.
        if (tick == this.currentTick) {
            return;
        }
        this.currentTick = tick;
        int work = 0;

        while (!this.visible.isEmpty() && tick - this.accessor.getAddedTick(this.visible.peekFirst()) >= FADE_START_TICKS) {
            this.fading.addLast(this.visible.pollFirst());
            ++work;
        }

        while (!this.fading.isEmpty() && tick - this.accessor.getAddedTick(this.fading.peekFirst()) >= DISPLAY_TICKS) {
            T done = this.fading.pollFirst();
            // Expired messages keep alpha 1 while focused; unfocusing later sets them to 0 through
            // alphaForAge.
            if (!this.focused) {
                this.accessor.setAlpha(done, 0.0f);
            }
            ++work;
        }

        if (!this.focused) {
            for (T message : this.fading) {
                this.accessor.setAlpha(message, alphaForAge(tick - this.accessor.getAddedTick(message)));
                ++work;
            }
        }

        // Counts deque moves, expirations and fading alpha writes for this tick.
        this.lastWork = work;
    }

    int getLastWork() {
        return this.lastWork;
    }

    static float alphaForAge(int ticksSinceAdded) {
        // Full alpha until age 180, then a quadratic fall to 0 at 200. Example: at age 190, 1 −
        // 0.95 = 0.05, times 10 is 0.5, and squared gives 0.25. Negative ages clamp to 1.
        double result = ticksSinceAdded / (double) DISPLAY_TICKS;
        result = 1.0 - result;
        result *= 10.0;
        result = Math.max(0.0, Math.min(1.0, result));
        result *= result;
        return (float) result;
    }

    interface MessageAccessor<T> {
        int getAddedTick(T message);

        void setAlpha(T message, float alpha);
    }
}
