/*
 * Injected singleton that turns each call into a new event object and posts it on the shared
 * EventBus. The two list methods differ only in the event class that wraps the list, and the
 * message method carries both the channel and the text.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class EventDispatcher {

    private final EventBus bus;

    @Inject
    EventDispatcher(EventBus bus) {
        this.bus = bus;
    }

    public void postSleepEvent() {
        bus.post(
                new SleepEvent());
    }

    public void postWakeEvent() {
        bus.post(
                new WakeEvent());
    }

    public void postMessageEvent(String channel, String msg) {
        bus.post(
                new MessageEvent(channel, msg));
    }

    public void postListEventA(List<String> list) {
        bus.post(
                new ListEventA(
                        list));
    }

    public void postListEventB(List<String> list) {
        bus.post(
                new ListEventB(
                        list));
    }

}
