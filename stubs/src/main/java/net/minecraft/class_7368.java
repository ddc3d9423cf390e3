// Stand-in for the game class net.minecraft.class_7368 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public class class_7368 {
    public static class_7368 field_38688 = new class_7368();
    public <T> Optional<T> method_43041(class_7677<T> a0) { return Optional.empty(); }
}
