// Stand-in for the game class net.minecraft.class_32 (intermediary name), the level storage: a plain stand-in written from
// the client's uses of it. Its saves are the folders of the game directory's saves folder (the client's game directory,
// or the folder it is made for): a save is listed by its folder's name, last played when the folder last changed; a
// session made for a name makes its folder; no game logic beyond that.
package net.minecraft;

import com.mojang.serialization.Dynamic;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public class class_32 {
    private final Path field_144;
    public class_32() { this(null); }
    public class_32(Path savesDirectory) { this.field_144 = savesDirectory; }
    public static class_32 method_26999(Path a) { return new class_32(a); }
    public boolean method_230(String a) { return Files.isDirectory(method_236().resolve(a)); }
    // The save folders.
    public Object method_235() {
        List<Path> saves = new ArrayList<>();
        if (Files.isDirectory(method_236())) {
            try (Stream<Path> folders = Files.list(method_236())) {
                folders.filter(Files::isDirectory).sorted().forEach(saves::add);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return saves;
    }
    public Path method_236() { return field_144 != null ? field_144 : class_310.method_1551().field_1697.toPath().resolve("saves"); }
    public class_32.class_5143 method_27002(String a) { return new class_32.class_5143(method_236().resolve(a)); }
    // The summaries of the save folders listed, in their order.
    @SuppressWarnings("unchecked")
    public CompletableFuture<List<class_34>> method_43417(Object a) {
        List<class_34> summaries = new ArrayList<>();
        for (Path save : (List<Path>) a) {
            try {
                summaries.add(new class_34(save.getFileName().toString(), Files.getLastModifiedTime(save).toMillis(), save.resolve("icon.png")));
            } catch (IOException e) {
                return CompletableFuture.failedFuture(e);
            }
        }
        summaries.sort(class_34::method_251); // in the summaries' own order, as the game's storage gives them
        return CompletableFuture.completedFuture(summaries);
    }
    public class_32.class_5143 method_52236(String a) { return method_27002(a); }

    // A session of a save: its folder, made for it.
    public static class class_5143 implements AutoCloseable {
        // The session's lock and its world's folder (the game's fields, which the client's world mixins read).
        private final class_5125 field_23767 = new class_5125();
        private final class_32.class_7411 field_23768;
        public class_5143() { this(null); }
        // Checks that the session still holds its world (the stand-in's always does).
        public void method_27017() {}
        // Deletes the world: the session checked, then the world's folder deleted.
        public void method_27015() throws IOException {
            method_27017();
            Path dir = field_23768.comp_732();
            if (dir != null && Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files.sorted(java.util.Comparator.reverseOrder())::iterator) {
                        Files.delete(file);
                    }
                }
            }
        }
        public class_5143(Path directory) {
            this.field_23768 = new class_32.class_7411(directory);
            if (directory != null) {
                try {
                    Files.createDirectories(directory);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        public void close() {}
        public String method_27005() { return field_23768.comp_732() == null ? null : field_23768.comp_732().getFileName().toString(); }
        public void method_27008(String a) {}
        public Path method_27010(Object a) { return field_23768.comp_732(); }
        public Optional<Path> method_27014() { return Optional.ofNullable(field_23768.comp_732()).map(directory -> directory.resolve("icon.png")); }
        public class_34 method_29584(Dynamic<?> a) { return null; }
        public void method_54532() {}
        public Dynamic<?> method_54545() { return null; }
    }

    // A save's folder.
    public static class class_7411 {
        private final Path comp_732;
        public class_7411() { this(null); }
        public class_7411(Path path) { this.comp_732 = path; }
        public Path comp_732() { return comp_732; }
    }
}
