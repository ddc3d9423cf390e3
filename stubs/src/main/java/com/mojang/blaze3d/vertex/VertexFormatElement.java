// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormatElement: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    // Each element takes the next id, and a mask holds bit (1 << id) for each element it names.
    private static final java.util.List<VertexFormatElement> BY_ID = new java.util.ArrayList<>();
    private final int id;
    // Each element is a count of values of one type; color and normal bytes are read normalized (see Usage).
    private final VertexFormatElement.Type type;
    private final VertexFormatElement.Usage usage;
    private final int count;
    VertexFormatElement(VertexFormatElement.Type type, VertexFormatElement.Usage usage, int count) {
        this.id = BY_ID.size();
        BY_ID.add(this);
        this.type = type;
        this.usage = usage;
        this.count = count;
    }
    // The builder's writes: color as four bytes 0..255, normal as three signed bytes (a format pads it to four),
    // position and uv as floats, lightmap and overlay as two shorts each (an int's low and high half).
    public static VertexFormatElement COLOR = new VertexFormatElement(Type.UBYTE, Usage.COLOR, 4);
    public static VertexFormatElement NORMAL = new VertexFormatElement(Type.BYTE, Usage.NORMAL, 3);
    public static VertexFormatElement POSITION = new VertexFormatElement(Type.FLOAT, null, 3);
    public static VertexFormatElement UV0 = new VertexFormatElement(Type.FLOAT, null, 2);
    public static VertexFormatElement UV2 = new VertexFormatElement(Type.SHORT, null, 2);
    // The entity format's overlay coordinates.
    public static VertexFormatElement UV1 = new VertexFormatElement(Type.SHORT, null, 2);
    public int count() { return count; }
    // The element's bytes in a vertex.
    int byteSize() {
        return count * switch (type) {
            case FLOAT, UINT, INT -> 4;
            case USHORT, SHORT -> 2;
            case UBYTE, BYTE -> 1;
        };
    }
    public static java.util.stream.Stream<VertexFormatElement> elementsFromMask(int a0) {
        return BY_ID.stream().filter(e -> e.id < 32 && (a0 & (1 << e.id)) != 0);
    }
    public int id() { return this.id; }
    public VertexFormatElement.Type type() { return type; }
    public VertexFormatElement.Usage usage() { return usage; }
    public enum Type {
        FLOAT, UBYTE, BYTE, USHORT, SHORT, UINT, INT;
    }
    public enum Usage {
        COLOR, NORMAL;
    }
}
