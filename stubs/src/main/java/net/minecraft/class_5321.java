// Stand-in for the game class net.minecraft.class_5321 (intermediary name): a registry key holding the identifier of
// what it names; no game logic.
package net.minecraft;

public class class_5321<T> {
    private final class_2960 value;

    public class_5321() {
        this(null);
    }

    public class_5321(class_2960 value) {
        this.value = value;
    }

    public class_2960 method_29177() { return value; }
}
