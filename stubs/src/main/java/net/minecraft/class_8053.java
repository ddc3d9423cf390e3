// Stand-in for the game class net.minecraft.class_8053 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8053 implements class_9299 {
    // The trim's material and pattern.
    private class_6880<class_8054> comp_3179;
    private class_6880<class_8056> comp_3180;
    public void method_57409(class_1792.class_9635 context, java.util.function.Consumer<class_2561> textConsumer, class_1836 type, class_9473 components) {}
}
