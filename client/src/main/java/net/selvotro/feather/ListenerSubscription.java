package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public final class ListenerSubscription {
    private final net.selvotro.feather.Subscribable<net.selvotro.feather.Events3.Listener> event;
    private final int priority;
    private final net.selvotro.feather.Events3.Listener listener;
    @Nullable
    private net.selvotro.feather.VisitableCloseable subscription;

    /**
     * Without priority, and only when VulkanModDetector.isVulkanModLoaded() is false.
     */
    public ListenerSubscription(net.selvotro.feather.Subscribable<net.selvotro.feather.Events3.Listener> event, int priority, net.selvotro.feather.Events3.Listener listener) {
        this.event = event;
        this.priority = priority;
        this.listener = listener;
        if (!VulkanModDetector.isVulkanModLoaded()) {
            this.subscription = event.subscribe(listener);
        }
    }

    /**
     * Does nothing unless VulkanModDetector.isVulkanModLoaded() is true. Repeating the current state is a
     * no-op, and the lock keeps concurrent toggles from subscribing twice.
     */
    public synchronized void setActive(boolean active) {
        if (!VulkanModDetector.isVulkanModLoaded()) {
            return;
        }

        if (active && this.subscription == null) {
            this.subscription = this.event.subscribeWithPriority(this.priority, this.listener);
        } else if (!active && this.subscription != null) {
            this.subscription.close();
            this.subscription = null;
        }
    }
}
