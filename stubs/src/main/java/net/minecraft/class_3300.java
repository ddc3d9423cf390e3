// Stand-in for the game class net.minecraft.class_3300 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.Optional;

public interface class_3300 {
    // The stand-in game has no resources (no assets): a resource asked for is absent, as the game answers one it lacks.
    default Optional<class_3298> method_14486(class_2960 a0) { return Optional.empty(); }
    default java.util.Map<class_2960, class_3298> method_14488(String a0, java.util.function.Predicate<class_2960> a1) { return java.util.Map.of(); }
    default java.util.stream.Stream<class_3262> method_29213() { return java.util.stream.Stream.empty(); }
}
