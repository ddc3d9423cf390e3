package net.selvotro.feather;

/**
 * Identity of a routed event: its name, the element type that declares it, the type of its
 * arguments and how it travels. Compared by identity, so each event is declared once, as a
 * constant.
 */
public final class EventType<T extends RoutedEventArgs> {

    private final String name;
    private final Class<?> ownerType;
    private final Class<T> argsType;
    private final RouteMode strategy;

    private EventType(String name, Class<?> ownerType, Class<T> argsType, RouteMode strategy) {
        this.name = name;
        this.ownerType = ownerType;
        this.argsType = argsType;
        this.strategy = strategy;
    }

    public static <T extends RoutedEventArgs> EventType<T> of(String name, Class<?> ownerType, Class<T> argsType, RouteMode strategy) {
        return new EventType<>(name, ownerType, argsType, strategy);
    }

    public RouteMode getStrategy() {
        return this.strategy;
    }

    @Override
    public String toString() {
        return this.ownerType.getSimpleName() + "." + this.name + "<" + this.argsType.getSimpleName() + ">(" + this.strategy + ")";
    }
}
