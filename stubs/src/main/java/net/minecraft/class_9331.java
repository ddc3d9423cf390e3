// Stand-in for the game class net.minecraft.class_9331 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9331<T> {
    private com.mojang.serialization.Codec<T> codec;
    private class_9139<? super class_9129, T> streamCodec;

    public static <T> class_9332<T> method_57873() { return new class_9332<>(); }

    /** The component type builder: holds the codecs it is given and builds the type with them. */
    public static class class_9332<T> {
        private final class_9331<T> type = new class_9331<>();
        public class_9332<T> method_57881(com.mojang.serialization.Codec<T> codec) { type.codec = codec; return this; }
        public class_9332<T> method_57882(class_9139<? super class_9129, T> streamCodec) { type.streamCodec = streamCodec; return this; }
        public class_9332<T> method_59871() { return this; }
        public class_9331<T> method_57880() { return type; }
    }
}
