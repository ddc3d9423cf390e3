/*
 * Tracks requests sent through a FeatherServerMessageHandler until their responses arrive, each
 * keyed by an id taken from a counter that starts at zero. send stores the request and then hands
 * it to the sender, onResponse removes and completes it, and cancel or reset drop entries without
 * completing them. start and stop both clear the state and then start or stop a repeating
 * scheduled task that calls timeout() on every pending request older than TIMEOUT_SECONDS.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class RequestManager {

    public static final int MAX_PENDING = 5;
    public static final int TIMEOUT_SECONDS = 30;

    private final AtomicInteger nextId = new AtomicInteger(0);
    private final FeatherServerMessageHandler sender;
    final Map<Integer, PendingRequest> pending = new ConcurrentHashMap<>(12);

    private final TimeoutChecker timeoutChecker = new TimeoutChecker(TIMEOUT_SECONDS);

    public RequestManager(FeatherServerMessageHandler sender) {
        this.sender = sender;
    }

    public int send(String module, String action, String payload, PendingRequest request) {
        int requestId = nextId.getAndIncrement();
        // The request is stored before the send, so a response handled on another thread can
        // already find it in the concurrent map.
        this.pending.put(requestId, request);
        this.sender.sendFuiRequest(requestId, module, action, payload);
        return requestId;
    }

    /**
     * Unknown or already cancelled ids are ignored, and because remove hands back a mapping only
     * once, a registered request is completed at most once.
     */
    public void onResponse(int requestId, boolean success, byte[] payload) {
        PendingRequest request = this.pending.remove(requestId);
        if (request != null) {
            request.complete(success, payload);
        }
    }

    public void cancel(int requestId) {
        this.pending.remove(requestId);
    }

    public void reset() {
        this.pending.clear();
        // Dropped requests are neither completed nor timed out, and id numbering starts again at
        // zero.
        this.nextId.set(0);
    }

    void start() {
        this.reset();
        this.timeoutChecker.start();
    }

    void stop() {
        this.reset();
        this.timeoutChecker.stop();
    }

    class TimeoutChecker {
        private final int timeoutSeconds;
        private RepeatingTask task = null;

        public TimeoutChecker(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        private void checkTimeouts() {
            Map<Integer, PendingRequest> pending = RequestManager.this.pending;
            if (pending.isEmpty()) {
                return;
            }
            long now = System.currentTimeMillis();
            for (PendingRequest value : pending.values()) {
                // Elapsed time is cut to whole seconds, so with a 30-second timeout a request sent
                // at 0 ms is still kept at 30999 ms (30, not above 30) and times out at 31000 ms
                // (31).
                long elapsed = (now - value.getSentTime()) / 1000;
                if (elapsed > this.timeoutSeconds) {
                    value.timeout();
                }
            }
        }

        public void start() {
            // The null check stops repeated start calls from scheduling a second task.
            if (this.task == null) {
                this.task = WishMod.getScheduler().scheduleRepeating(this::checkTimeouts, 20, 20);
            }
        }

        public void stop() {
            if (this.task != null) {
                this.task.cancel();
                this.task = null;
            }
        }
    }
}
