// Stand-in for the game class net.minecraft.class_11910 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11910 {
    // A mouse button event's button and modifier bits, as the game builds it.
    private final int button;
    private final int modifiers;
    public class_11910() { this(0, 0); }
    public class_11910(int a0, int a1) { button = a0; modifiers = a1; }
    public int comp_4797() { return modifiers; }
    public int comp_4801() { return button; }
}
