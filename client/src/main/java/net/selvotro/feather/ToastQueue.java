package net.selvotro.feather;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Queue of toasts waiting for the on-screen slot, capped at {@link #MAX_SIZE} entries.
 */
final class ToastQueue {
    static final int MAX_SIZE = 5;

    private final Deque<FlowNotifications.Toast> pending = new ArrayDeque<>();

    /**
     * Offers a toast into the queue. Returns {@code true} when the caller should show it now (no toast is currently
     * shown), and {@code false} when it was de-duped or queued behind the current occupant.
     */
    boolean offer(FlowNotifications.Toast toast, @Nullable FlowNotifications.Toast shown) {
        // With no current occupant, the toast is never added to pending. The caller shows it
        // immediately.
        if (shown == null) {
            return true;
        }
        if (isSameToast(toast, shown)) {
            return false; // exact duplicate of the occupant; drop it rather than queue it
        }
        // A linear scan is fine here, since pending never holds more than MAX_SIZE entries.
        for (FlowNotifications.Toast waiting : pending) {
            if (isSameToast(toast, waiting)) {
                return false; // exact duplicate of a queued toast; drop it
            }
        }
        pending.addLast(toast);
        // Drop oldest once full so a burst never grows the queue without bound.
        while (pending.size() > MAX_SIZE) {
            pending.removeFirst();
        }
        return false;
    }

    @Nullable FlowNotifications.Toast poll() {
        return pending.pollFirst();
    }

    boolean isEmpty() {
        return pending.isEmpty();
    }

    int size() {
        return pending.size();
    }

    /** Removes and returns every queued toast, oldest first. */
    List<FlowNotifications.Toast> drain() {
        // The deque is copied before clearing, so the returned list does not share state with the
        // queue.
        List<FlowNotifications.Toast> all = new ArrayList<>(pending);
        pending.clear();
        return all;
    }

    /**
     * Re-issues a dequeued toast so it dismisses on the real remaining timebox rather than a full fresh one. Returns
     * {@code null} once the timebox has already elapsed. Non-timed toasts pass through unchanged.
     */
    static @Nullable FlowNotifications.Toast withRemainingTime(FlowNotifications.Toast toast, long expiresAt, long now) {
        // A value of zero or less for either field means untimed, and the toast is returned
        // unchanged.
        if (toast.getAutoHideMs() <= 0 || expiresAt <= 0) {
            return toast;
        }
        long remaining = expiresAt - now;
        if (remaining <= 0) {
            return null;
        }
        // The timeout is capped at the original value. For example, autoHide 5000 with expiresAt =
        // now + 3000 gives 3000. If remaining came out at 9000, it would still be 5000.
        return new FlowNotifications.Toast(
                toast.getKind(),
                toast.getTitle(),
                toast.getBody(),
                toast.getResolve(),
                toast.getReject(),
                Math.min(remaining, toast.getAutoHideMs()),
                toast.getFaceMinecraftId()
        );
    }

    /**
     * Two toasts are duplicates when kind, title, and body all match; their other fields are ignored.
     */
    static boolean isSameToast(FlowNotifications.Toast a, FlowNotifications.Toast b) {
        // Objects.equals lets a null title or body match another null.
        return a.getKind() == b.getKind()
                && Objects.equals(a.getTitle(), b.getTitle())
                && Objects.equals(a.getBody(), b.getBody());
    }
}
