// Stand-in for the game class net.minecraft.class_156 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.nio.file.Path;

public class class_156 {
    public static java.util.concurrent.ExecutorService method_18349() { return java.util.concurrent.ForkJoinPool.commonPool(); }
    // The IO workers' executor: daemon threads, as the game's, made as tasks come.
    private static final java.util.concurrent.ExecutorService IO_WORKERS = java.util.concurrent.Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker");
        thread.setDaemon(true);
        return thread;
    });
    public static java.util.concurrent.ExecutorService method_27958() { return IO_WORKERS; }
    // Lower-cases the name and turns each char the predicate refuses into '_'.
    public static String method_30309(String a0, CharPredicate a1) {
        StringBuilder sb = new StringBuilder();
        for (char c : a0.toLowerCase(java.util.Locale.ROOT).toCharArray()) sb.append(a1.test(c) ? c : '_');
        return sb.toString();
    }
    // Puts the new file (a1) in the file's place (a0), the old one kept as the backup (a2).
    public static void method_30626(Path a0, Path a1, Path a2) {
        try {
            if (java.nio.file.Files.exists(a0)) {
                java.nio.file.Files.move(a0, a2, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            java.nio.file.Files.move(a1, a0, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
    public static long method_658() { return 0L; }
    public static class_156.HolderOf_method_672 method_668() { return null; }
    // The game's char predicate, which the client code reaches only through a method reference.
    @FunctionalInterface
    public interface CharPredicate {
        boolean test(char c);
    }
    // The type the client code reaches only through method_668(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_672 {
        public void method_670(String a0) {}
        public void method_672(java.io.File a0) {}
        public void method_60932(java.nio.file.Path a0) {}
    }
}
