// Stand-in for the game class net.minecraft.class_3279 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;

public class class_3279 {
    public static void method_45271(Path a0, Object a1, java.util.function.BiConsumer<Path, class_3288.class_7680> a2) throws java.io.IOException {}
    public static class class_8620 {
        public class_8620(class_8580 a0) {}
        public class_3288.class_7680 method_52441(Path a0, ArrayList a1) { return null; }
    }
}
