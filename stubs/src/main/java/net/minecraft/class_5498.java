// Stand-in for the game class net.minecraft.class_5498 (intermediary name), the camera's perspective: first person
// (field_26664), third person from behind (field_26665) and from the front (field_26666), as the client picks them; a plain
// stand-in with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5498 {
    public static class_5498 field_26664 = new class_5498(true);
    public static class_5498 field_26665 = new class_5498(false);
    public static class_5498 field_26666 = new class_5498(false);
    private final boolean firstPerson;
    private class_5498(boolean firstPerson) { this.firstPerson = firstPerson; }
    public boolean method_31034() { return firstPerson; }
    public boolean method_31035() { return this == field_26666; }
}
