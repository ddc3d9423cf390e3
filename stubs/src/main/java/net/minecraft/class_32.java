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
    // The game's saves: the game directory's saves folder, a world's save folder in it under its directory name.
    public Path method_236() { return class_310.method_1551().field_1697.toPath().resolve("saves"); }
    public class_32.class_5143 method_27002(String a) throws java.io.IOException { return new class_5143(a, method_236().resolve(a)); }
    // The saved worlds' summaries: the host saves no world.
    public CompletableFuture<List<class_34>> method_43417(Object a) { return CompletableFuture.completedFuture(List.of()); }
    public class_32.class_5143 method_52236(String a) { return null; }

    // A world's save being used: its directory name and save folder (made when the save is opened).
    public static class class_5143 implements AutoCloseable {
        private String directoryName;
        // The session's lock and its world's folder (the game's fields, which the client's world mixins read).
        private final class_5125 field_23767 = new class_5125();
        class_32.class_7411 field_23768;
        class_5143(String directoryName, Path path) throws java.io.IOException {
            this.directoryName = directoryName;
            this.field_23768 = new class_7411(java.nio.file.Files.createDirectories(path));
        }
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
        public String method_27005() { return directoryName; }
        public void method_27008(String a) {}
        public Path method_27010(Object a) { return null; }
        public Optional<Path> method_27014() { return null; }
        public class_34 method_29584(Dynamic<?> a) { return null; }
        public void method_54532() {}
        public Dynamic<?> method_54545() { return null; }
    }

    public static class class_7411 {
        private final Path path;
        class_7411(Path path) { this.path = path; }
        public Path comp_732() { return path; }
    }
}
