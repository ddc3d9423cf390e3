// Stand-in for the game class net.minecraft.class_4235 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4235 {
    public static class class_4236 {
        public void method_19735(java.util.function.Consumer<class_4224> a0) {}
    }
}
