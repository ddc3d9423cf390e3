/*
 * Reports a player's latency from the connection's player entry, but when the local player's entry
 * reads 1 it returns field_3758 from method_1558's server data instead, keeping that value fresh
 * by pinging the server through VanillaServerPinger. A tick listener registered in the constructor
 * advances the pinger's connections at each tick start. getPing starts a ping loop when
 * needsRefresh is true, and each reply schedules the next ping until needsRefresh turns true again
 * or a newer generation begins.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

@Singleton
public class PingTracker {

    private final VanillaServerPinger pinger = new VanillaServerPinger();
    private final class_310 client;
    private final TaskScheduler executor;

    /**
     * True until a loop starts; every path in getPing other than the local-player case with
     * latency 1 sets it back to true, which stops the running loop at its next reply.
     */
    private boolean needsRefresh = true;

    /** Raised by each loop start; a loop whose number is no longer current stops at its next reply. */
    private int refreshGeneration = 0;

    @Inject
    public PingTracker(class_310 client, TaskScheduler executor) {
        this.client = client;
        this.executor = executor;
        TickEvents.TICK_LISTENERS.register(phase -> {
            if (phase == TickEvents.Phase.START) {
                this.pinger.tickConnections();
            }
        });
    }

    public void refreshPing() {
        // Reuses the current generation, so its reply keeps scheduling under that number as part
        // of the current loop.
        this.refreshPing(this.refreshGeneration);
    }

    private void refreshPing(int generation) {
        // If method_1558 is null or the address does not resolve, ping returns without running the
        // callback, so the loop ends until needsRefresh has gone true and getPing starts a new
        // one.
        this.pinger.ping(this.client.method_1558(), () -> {
            // Pings again after 300 only while needsRefresh is still false and no newer loop has
            // started.
            if (!this.needsRefresh && generation == this.refreshGeneration) {
                this.executor.scheduleDelayed(() -> this.refreshPing(generation), 300L);
            }
        });
    }

    public int getPing(class_1657 player) {
        if (this.client.field_1724 == null || this.client.method_1558() == null || player == null) {
            this.needsRefresh = true;
            return 0;
        }
        class_634 connection = this.client.method_1562();
        if (connection == null) {
            this.needsRefresh = true;
            return 0;
        }
        class_640 playerEntry = connection.method_2871(player.method_7334().id());
        if (playerEntry == null) {
            this.needsRefresh = true;
            return 0;
        }
        int latency = playerEntry.method_2959();
        if (latency == 1 && player == this.client.field_1724) {
            if (this.needsRefresh) {
                this.needsRefresh = false;
                // Example: loop 3 is running, a normal reading sets needsRefresh, then the next
                // reading of 1 starts loop 4; loop 3's reply sees 3 ≠ 4 and stops, so only one
                // loop keeps pinging.
                int generation = ++this.refreshGeneration;
                this.executor.scheduleDelayed(() -> this.refreshPing(generation), 0L);
            }
            return (int) this.client.method_1558().field_3758;
        }
        this.needsRefresh = true;
        return latency;
    }

    public int getLocalPing() {
        return this.getPing(this.client.field_1724);
    }
}
