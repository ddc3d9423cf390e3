/*
 * Tracks outstanding resource requests. register takes the next integer id, stores the handler
 * under it in a concurrent map and then sends the request; complete removes the handler and gives
 * it the reply, ignoring ids that are unknown or already answered. The inner TimeoutChecker is
 * started by restart and stopped by halt, and it periodically calls cancelPending on handlers
 * older than its timeout. Both restart and halt first clear all pending handlers and set ids back
 * to 0.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class RequestTracker {
    public static final int CHECK_INTERVAL_SECONDS = 5;
    public static final int TIMEOUT_SECONDS = 30;
    private final AtomicInteger nextId = new AtomicInteger(0);
    private final RequestSender sender;
    final Map<Integer, ResourceHandlerImpl> pending = new ConcurrentHashMap<Integer, ResourceHandlerImpl>(12);
    private final TimeoutChecker timeoutChecker = new TimeoutChecker(30);

    public RequestTracker(RequestSender sender) {
        this.sender = sender;
    }

    public int register(String id, String namespace, String path, ResourceHandlerImpl service) {
        int requestId = this.nextId.getAndIncrement();
        // The handler is stored before sending, so a reply that arrives while send is still
        // running finds it.
        this.pending.put(requestId, service);
        this.sender.send(requestId, id, namespace, path);
        return requestId;
    }

    public void complete(int requestId, boolean found, byte[] content) {
        ResourceHandlerImpl service = this.pending.remove(requestId);
        if (service != null) {
            service.onDataReady(found, content);
        }
    }

    public void remove(int requestId) {
        this.pending.remove(requestId);
    }

    public void reset() {
        this.pending.clear();
        // Ids restart at 0 after this, so an id is unique only between resets.
        this.nextId.set(0);
    }

    void restart() {
        this.reset();
        this.timeoutChecker.start();
    }

    void halt() {
        this.reset();
        this.timeoutChecker.stop();
    }

    class TimeoutChecker {
        private final int timeoutSeconds;
        private RepeatingTask checkTask = null;

        public TimeoutChecker(int timeoutSeconds) {
            this.timeoutSeconds = timeoutSeconds;
        }

        private void checkTimeouts() {
            Map<Integer, ResourceHandlerImpl> pending = RequestTracker.this.pending;
            if (pending.isEmpty()) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // ConcurrentHashMap iteration does not throw if entries are added or removed at the
            // same time.
            for (ResourceHandlerImpl service : pending.values()) {
                long elapsedTime = currentTime - service.getStartTime();
                // Whole seconds are compared, so with a timeout of 30, 30,999 ms elapsed gives 30
                // and is kept, while 31,000 ms gives 31 and is cancelled.
                if (elapsedTime / 1000L <= (long)this.timeoutSeconds) continue;
                service.cancelPending();
            }
        }

        public void start() {
            if (this.checkTask == null) {
                AppModule config = FeatherCore.getConfigManager();
                this.checkTask = config.scheduleRepeating(this::checkTimeouts, 20L, 20L);
            }
        }

        public void stop() {
            if (this.checkTask != null) {
                this.checkTask.cancel();
                this.checkTask = null;
            }
        }
    }
}
