// Stand-in for the game class net.minecraft.class_7237 (intermediary name), the world loader: a plain stand-in with only the members the client code uses,
// which runs its callbacks in the game's order on the executors given; no game logic.
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class class_7237 {
    public static void method_42098(class_7237.class_6906 a0, Object a1) {}
    // The world's load: its registries given to the load callback (on the calling thread, as the game's, once its registries
    // are loaded), the data packs' contents made on the first executor, then the apply callback with the resources,
    // registries and what the load callback gave, on the second; the future completes with what it made.
    public static <R> CompletableFuture<R> method_42098(class_7237.class_6906 a0, class_7237.Fn_method_42098_load a1, class_7237.Fn_method_42098_apply<R> a2, Executor a3, Executor a4) {
        class_7237.class_7661 loaded = a1.apply(new class_7237.HolderOf_comp_989());
        return CompletableFuture.supplyAsync(class_5350::new, a3)
                .thenApplyAsync(contents -> a2.apply(new class_6860(), contents, new class_7780(), loaded.comp_991()), a4);
    }
    // The type the client code reaches only through the third argument of method_42098, never by name: a stand-in with what it calls.
    public interface Fn_method_42098_apply<T> {
        T apply(class_6860 a0, class_5350 a1, class_7780 a2, Object a3);
    }
    // The type the client code reaches only through the second argument of method_42098, never by name: a stand-in with what it calls.
    public interface Fn_method_42098_load {
        class_7237.class_7661 apply(class_7237.HolderOf_comp_989 a0);
    }
    // The type the client code reaches only through the first callback of method_42098, never by name: a stand-in with what it calls.
    // The registries the load callback gets: the world generation's and the dimensions'.
    public static class HolderOf_comp_989 {
        private final class_7225.class_7874 registries = new class_7225.class_7874();
        public class_7225.class_7874 comp_989() { return registries; }
        public class_7237.HolderOf_method_30530 comp_990() { return new class_7237.HolderOf_method_30530(); }
    }
    // The type the client code reaches only through comp_990(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_30530 {
        public class_7225.class_7874 method_30530(Object a0) { return new class_7225.class_7874(); }
        public class_6880<class_1887> method_66874(class_5321 a0) { return null; }
    }
    public static class class_6906 {
        public class_6906() {}
        public class_6906(class_7237.class_7238 a0, class_2170.class_5364 a1, Object a2) {}
    }
    public static class class_7238 {
        public class_7238() {}
        public class_7238(class_3283 a0, class_7712 a1, boolean a2, boolean a3) {}
    }
    // What the load callback gives: the world's properties (its extra data) and the dimensions' registries.
    public static class class_7661 {
        private final Object comp_991;
        public class_7661() { this(null, null); }
        public class_7661(class_31 a0, Object a1) { this.comp_991 = a0; }
        public Object comp_991() { return comp_991; }
    }
}
