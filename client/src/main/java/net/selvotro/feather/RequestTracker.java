/*
 * Pairs outgoing requests with their responses by integer id. sendRequest stores the handler under
 * a fresh id, completeRequest removes it and calls it, and a repeating sweep times out handlers
 * left pending too long. Both paths remove the entry before calling the handler, so only one of
 * them succeeds for a given entry, and a handler gets either its response or its timeout, not
 * both.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class RequestTracker {
    public static final int CLEANUP_INTERVAL = 5;

    /**
     * A request older than this many seconds gets its timeout callback.
     */
    public static final int STALE_SECONDS = 30;

    private final AtomicInteger nextId = new AtomicInteger(0);
    private final FeatherServerMessageHandler messagingHandler;
    final Map<Integer, ResponseHandler> pendingRequests = new ConcurrentHashMap<>(12);
    private final StaleSweeper staleSweeper = new StaleSweeper(STALE_SECONDS);

    public RequestTracker(FeatherServerMessageHandler messagingHandler) {
        this.messagingHandler = messagingHandler;
    }

    /**
     * The handler is registered before the request is sent, so even an immediate response finds
     * it.
     */
    public int sendRequest(String frame, String path, String payload, ResponseHandler handler) {
        int id = nextId.getAndIncrement();
        pendingRequests.put(id, handler);
        messagingHandler.sendFuiRequest(id, frame, path, payload);
        return id;
    }

    /**
     * Ids that are unknown, already completed, cancelled or timed out are ignored.
     */
    public void completeRequest(int id, boolean found, byte[] payload) {
        ResponseHandler handler = pendingRequests.remove(id);
        if (handler != null) {
            handler.onResponse(found, payload);
        }
    }

    public void cancelRequest(int requestId) {
        pendingRequests.remove(requestId);
    }

    /**
     * Drops pending handlers without calling onTimeout and restarts ids at 0.
     */
    public void reset() {
        pendingRequests.clear();
        nextId.set(0);
    }

    void start() {
        reset();

        staleSweeper.start();
    }

    void shutdown() {
        reset();

        staleSweeper.stop();
    }

    interface ResponseHandler {
        void onResponse(boolean found, byte[] payload);

        void onTimeout();

        /**
         * Epoch milliseconds, which the sweep compares against System.currentTimeMillis().
         */
        long getSentMillis();
    }

    class StaleSweeper {
        private final int staleSeconds;
        private RepeatingTask sweepTask = null;

        public StaleSweeper(int staleSecs) {
            this.staleSeconds = staleSecs;
        }

        /**
         * Periodic task body: calls {@link ResponseHandler#onTimeout()} on every pending handler
         * older than {@link #staleSeconds}.
         */
        private void sweepStale() {

            Map<Integer, ResponseHandler> requests = pendingRequests;
            if (requests.isEmpty()) return;
            long now = System.currentTimeMillis();

            for (Map.Entry<Integer, ResponseHandler> entry : requests.entrySet()) {
                ResponseHandler handler = entry.getValue();
                // Integer division truncates. With staleSeconds 30, a request sent 30999 ms ago
                // gives 30 and is not yet stale; it times out only once 31 whole seconds have
                // passed.
                long elapsedSeconds = (now - handler.getSentMillis()) / 1000;
                // remove(key, handler) succeeds only if the entry is still this handler, so a
                // concurrent completion wins and onTimeout is skipped.
                if (elapsedSeconds > staleSeconds && requests.remove(entry.getKey(), handler))
                    handler.onTimeout();
            }
        }

        public void start() {
            // A repeated start keeps the single existing task.
            if (sweepTask == null) {
                sweepTask = WishMod.getScheduler().scheduleRepeating(
                    this::sweepStale,
                    20L, 20L
                );
            }
        }

        public void stop() {
            if (sweepTask != null) {
                sweepTask.cancel();
                sweepTask = null;
            }
        }
    }
}
