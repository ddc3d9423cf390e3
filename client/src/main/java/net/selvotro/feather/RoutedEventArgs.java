/*
 * Carries one routed event: its type, the source that dispatched it, its route mode and a handled
 * flag. Only handled and the constructor's type are publicly writable. Source, route and later
 * type changes go through package-private setters, so outside code can read them but cannot
 * reassign them.
 */
package net.selvotro.feather;

@SuppressWarnings("LombokGetterMayBeUsed")
public class RoutedEventArgs {
    private EventType<?> routedEvent;
    private EventDispatcher source;
    private boolean handled;
    private RouteMode route;

    public RoutedEventArgs(EventType<?> routedEvent) {
        this.routedEvent = routedEvent;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    void setRoutedEvent(EventType<?> routedEvent) {
        this.routedEvent = routedEvent;
    }

    void setSource(EventDispatcher source) {
        this.source = source;
    }

    void setRoute(RouteMode route) {
        this.route = route;
    }

    public EventType<?> getRoutedEvent() {
        return routedEvent;
    }

    public EventDispatcher getSource() {
        return source;
    }

    public boolean isHandled() {
        return handled;
    }

    public RouteMode getRoute() {
        return route;
    }
}
