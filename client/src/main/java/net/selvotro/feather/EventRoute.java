package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;

/**
 * The handlers one dispatch reaches, collected from the source outwards. Dispatching runs the
 * tunnel pass (outermost first) and then the bubble pass (innermost first), as far as the event's
 * strategy allows; a Direct event runs its source's handlers once. A handler that asked for it
 * still runs after an earlier one marked the arguments handled.
 */
public final class EventRoute {

    private final EventType<?> event;
    /** In collection order: the source's handlers first, then each ancestor's. */
    private final List<Entry> entries = new ArrayList<>();

    public EventRoute(EventType<?> event) {
        this.event = event;
    }

    public void addHandler(EventDispatcher target, TypedHandler<?> handler, RouteMode routes, boolean handledEventsToo) {
        this.entries.add(new Entry(target, handler, routes, handledEventsToo));
    }

    public void dispatch(EventDispatcher source, RoutedEventArgs args) {
        args.setSource(source);
        RouteMode strategy = this.event.getStrategy();
        if (strategy == RouteMode.Direct) {
            args.setRoute(RouteMode.Direct);
            for (Entry entry : this.entries) {
                invoke(entry, args);
            }
            return;
        }
        if (strategy == RouteMode.Tunnel || strategy == RouteMode.TunnelAndBubble) {
            args.setRoute(RouteMode.Tunnel);
            for (int i = this.entries.size() - 1; i >= 0; i--) {
                Entry entry = this.entries.get(i);
                if (entry.routes == RouteMode.Tunnel || entry.routes == RouteMode.TunnelAndBubble) {
                    invoke(entry, args);
                }
            }
        }
        if (strategy == RouteMode.Bubble || strategy == RouteMode.TunnelAndBubble) {
            args.setRoute(RouteMode.Bubble);
            for (Entry entry : this.entries) {
                if (entry.routes == RouteMode.Bubble || entry.routes == RouteMode.TunnelAndBubble) {
                    invoke(entry, args);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void invoke(Entry entry, RoutedEventArgs args) {
        if (args.isHandled() && !entry.handledEventsToo) {
            return;
        }
        ((TypedHandler<RoutedEventArgs>) entry.handler).handle(entry.target, args);
    }

    private static final class Entry {
        final EventDispatcher target;
        final TypedHandler<?> handler;
        final RouteMode routes;
        final boolean handledEventsToo;

        Entry(EventDispatcher target, TypedHandler<?> handler, RouteMode routes, boolean handledEventsToo) {
            this.target = target;
            this.handler = handler;
            this.routes = routes;
            this.handledEventsToo = handledEventsToo;
        }
    }
}
