// Stand-in for the game class net.minecraft.class_9801 (intermediary name), a built mesh: a plain placeholder with only
// the members the client code uses; no game logic. It holds the vertex bytes a buffer builder wrote (a class_9799 range)
// and the draw state (class_4574: format, index count, mode, index type); it has no index bytes of its own.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.nio.ByteBuffer;

public class class_9801 {
    private class_9799.class_9800 vertices;
    private class_9801.class_4574 drawState;
    public class_9801() {}
    public class_9801(Object a0, class_9801.class_4574 a1) {
        this.vertices = (class_9799.class_9800) a0;
        this.drawState = a1;
    }
    public void close() { vertices.close(); }
    public ByteBuffer method_60818() { return vertices.bytes(); }
    public void method_60819(class_9799 a0, Object a1) {}
    public ByteBuffer method_60821() { return null; }
    public class_9801.class_4574 method_60822() { return drawState; }
    public static class class_4574 {
        private VertexFormat format;
        private int indexCount;
        private VertexFormat.class_5596 mode;
        private VertexFormat.class_5595 indexType;
        public class_4574() {}
        public class_4574(VertexFormat a0, int a1, int a2, Object a3, VertexFormat.class_5595 a4) {
            this.format = a0;
            this.indexCount = a2;
            this.mode = (VertexFormat.class_5596) a3;
            this.indexType = a4;
        }
        public VertexFormat comp_749() { return format; }
        public int comp_751() { return indexCount; }
        public VertexFormat.class_5596 comp_752() { return mode; }
        public VertexFormat.class_5595 comp_753() { return indexType; }
    }
}
