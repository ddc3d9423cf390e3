// Stand-in for the game class net.minecraft.class_9801 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.nio.ByteBuffer;

public class class_9801 {
    public class_9801() {}
    public class_9801(Object a0, class_9801.class_4574 a1) {}
    public void close() {}
    public ByteBuffer method_60818() { return null; }
    public void method_60819(class_9799 a0, Object a1) {}
    public ByteBuffer method_60821() { return null; }
    public class_9801.class_4574 method_60822() { return null; }
    public static class class_4574 {
        public class_4574() {}
        public class_4574(VertexFormat a0, int a1, int a2, Object a3, VertexFormat.class_5595 a4) {}
        public VertexFormat comp_749() { return null; }
        public int comp_751() { return 0; }
        public VertexFormat.class_5596 comp_752() { return null; }
        public VertexFormat.class_5595 comp_753() { return null; }
    }
}
