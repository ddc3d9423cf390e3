/*
 * Tracks a pending-reconnect flag and a transfer-attempt flag. The constructor subscribes to
 * Listener's start and stop events, keeping both handles in one group that close releases; a start
 * event sets reconnectPending, a stop event clears it, and consumeReconnectPending reports and
 * clears it.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class TransferTracker implements AutoCloseable, Marker4 {
    private final HandleGroup handles = new HandleGroup();

    private boolean transferring = false;
    private boolean reconnectPending = false;
    private boolean transferAttempted = false;

    @Inject
    public TransferTracker() {
        Listener.startEvent.subscribe(this::onConnectionLost)
                .accept(handles);
        Listener.stopEvent.subscribe(this::onConnectionEstablished)
                .accept(handles);
    }

    @Override
    public void close() {
        handles.close();
    }

    public boolean consumeReconnectPending() {
        if (reconnectPending) {
            reconnectPending = false;
            return true;
        }
        return false;
    }

    /**
     * The first call marks an attempt and returns false; later calls return true only while
     * transferring. Example: setTransferring(true), then false, true; setTransferring(false)
     * resets the attempt.
     */
    public boolean shouldRetryTransfer() {
        if (transferring && transferAttempted) {
            return true;
        } else {
            transferAttempted = true;
            return false;
        }
    }

    public void setTransferring(boolean isTransfer) {
        this.transferring = isTransfer;
        if (!isTransfer) {
            this.transferAttempted = false;
        }
    }

    private void onConnectionLost() {
        reconnectPending = true;
    }

    private void onConnectionEstablished() {
        reconnectPending = false;
    }
}
