// Stand-in for the game class net.minecraft.class_32 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.serialization.Dynamic;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class class_32 {
    public static class_32 method_26999(Path a) { return null; }
    public boolean method_230(String a) { return false; }
    public Object method_235() { return null; }
    public Path method_236() { return null; }
    public class_32.class_5143 method_27002(String a) { return null; }
    // The saved worlds' summaries: the host saves no world.
    public CompletableFuture<List<class_34>> method_43417(Object a) { return CompletableFuture.completedFuture(List.of()); }
    public class_32.class_5143 method_52236(String a) { return null; }

    public static class class_5143 implements AutoCloseable {
        // The session's lock and its world's folder (the game's fields, which the client's world mixins read).
        private final class_5125 field_23767 = new class_5125();
        private final class_32.class_7411 field_23768 = new class_32.class_7411();
        // Checks that the session still holds its world (the stand-in's always does).
        public void method_27017() {}
        // Deletes the world: the session checked, then the world's folder deleted.
        public void method_27015() throws java.io.IOException {
            method_27017();
            Path dir = field_23768.comp_732();
            if (dir != null && java.nio.file.Files.exists(dir)) {
                try (java.util.stream.Stream<Path> files = java.nio.file.Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) {
                        java.nio.file.Files.delete(file);
                    }
                }
            }
        }
        public void close() {}
        public String method_27005() { return null; }
        public void method_27008(String a) {}
        public Path method_27010(Object a) { return null; }
        public Optional<Path> method_27014() { return null; }
        public class_34 method_29584(Dynamic<?> a) { return null; }
        public void method_54532() {}
        public Dynamic<?> method_54545() { return null; }
    }

    public static class class_7411 {
        public Path comp_732() { return null; }
    }
}
