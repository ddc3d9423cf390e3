/*
 * Scene node whose routed events can be observed as RxJava streams and dispatched along a route.
 * Each subscription stores a Registration under its event type. dispatch asks createRoute to
 * gather handlers, then runs the route and reports whether the args ended up handled. Direct
 * events gather handlers from this node only; other events gather them from this node and every
 * EventDispatcher ancestor.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class EventDispatcher extends SceneNode {
    /**
     * Created lazily on the first subscribe, so null means no handler was ever registered; a list
     * stays in the map after it empties.
     */
    @Nullable
    private Map<EventType<?>, List<Registration>> subscriptions;

    static class Registration {
        private final TypedHandler<?> handler;
        private final RouteMode routes;
        private final boolean handledEventsToo;

        public Registration(TypedHandler<?> handler, RouteMode routes, boolean handledEventsToo) {
            this.handler = handler;
            this.routes = routes;
            this.handledEventsToo = handledEventsToo;
        }

        public TypedHandler<?> getHandler() {
            return this.handler;
        }

        public RouteMode getRoutes() {
            return this.routes;
        }

        public boolean isHandledEventsToo() {
            return this.handledEventsToo;
        }
    }

    public EventDispatcher(String debugName) {
        super(debugName);
    }

    public <T extends RoutedEventArgs> Observable<T> observeRouted(final EventType<T> event, final RouteMode routes, final boolean handledEventsToo) {
        // Each subscriber to the returned Observable registers its own handler, and disposing that
        // subscriber removes that registration.
        return Observable.create(emitter -> {
            final Disposable d = this.subscribe(event, (sender, args) -> emitter.onNext(args), routes, handledEventsToo);
            emitter.setDisposable(d);
        });
    }

    public <T extends RoutedEventArgs> Observable<T> observe(final EventType<T> event) {
        return this.observeRouted(event, RouteMode.Bubble, false);
    }

    public boolean dispatch(final RoutedEventArgs args) {
        final EventRoute route = this.createRoute(args.getRoutedEvent());
        route.dispatch(this, args);
        return args.isHandled();
    }

    protected boolean hasSubscribers(final EventType<?> event) {
        if (this.subscriptions == null) {
            return false;
        }
        final List<Registration> list = this.subscriptions.get(event);
        // Checks for an empty list too, because disposed registrations leave their list behind.
        return list != null && !list.isEmpty();
    }

    private <T extends RoutedEventArgs> Disposable subscribe(final EventType<T> event, final TypedHandler<T> handler, final RouteMode routes, final boolean handledEventsToo) {
        if (this.subscriptions == null) {
            this.subscriptions = new Object2ObjectArrayMap<>();
        }
        final List<Registration> list = this.subscriptions.computeIfAbsent(event, k -> new ArrayList<>());
        final Registration entry = new Registration(handler, routes, handledEventsToo);
        list.add(entry);
        // Removal goes by identity, since Registration does not override equals, so only this
        // exact registration is dropped even if the same handler was added twice.
        return Disposable.fromAction(() -> list.remove(entry));
    }

    protected EventRoute createRoute(final EventType<?> event) {
        final EventRoute route = new EventRoute(event);
        if (event.getStrategy() == RouteMode.Direct) {
            this.dispatchToSubscribers(event, route);
        } else {
            // Walks from this node up through getParent until it is empty, so handlers are added
            // for this node first and then for each ancestor in turn; nodes that are not
            // dispatchers are skipped.
            for (Optional<SceneNode> element = Optional.of(this); element.isPresent(); element = element.get().getParent()) {
                if (element.get() instanceof EventDispatcher) {
                    ((EventDispatcher)element.get()).dispatchToSubscribers(event, route);
                }
            }
        }
        return route;
    }

    private void dispatchToSubscribers(final EventType<?> event, final EventRoute route) {
        if (this.subscriptions == null) {
            return;
        }
        final List<Registration> list = this.subscriptions.get(event);
        if (list == null) {
            return;
        }
        for (Registration entry : list) {
            route.addHandler(this, entry.getHandler(), entry.getRoutes(), entry.isHandledEventsToo());
        }
    }
}
