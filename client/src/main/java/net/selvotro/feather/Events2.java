/*
 * Holds three event types, each made once through EventType.of with a name, the InputEventNode
 * class, an argument class and RouteMode.Bubble; the private constructor keeps the class from
 * being instantiated.
 */
package net.selvotro.feather;

public final class Events2 {
    private Events2() {
    }

    public static final EventType<DragEvent> pointerWheel =
            EventType.of("PointerWheel", InputEventNode.class, DragEvent.class, RouteMode.Bubble);

    public static final EventType<RoutedEventArgs> activated =
            EventType.of("Activated", InputEventNode.class, RoutedEventArgs.class, RouteMode.Bubble);

    public static final EventType<RoutedEventArgs> valueChanged =
            EventType.of("ValueChanged", InputEventNode.class, RoutedEventArgs.class, RouteMode.Bubble);

}
