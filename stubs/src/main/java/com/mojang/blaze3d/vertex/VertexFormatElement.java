// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormatElement: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    // Each element takes the next id, and a mask holds bit (1 << id) for each element it names.
    private static final java.util.List<VertexFormatElement> BY_ID = new java.util.ArrayList<>();
    private final int id;
    public VertexFormatElement() { this.id = BY_ID.size(); BY_ID.add(this); }
    public static VertexFormatElement COLOR = new VertexFormatElement();
    public static VertexFormatElement NORMAL = new VertexFormatElement();
    public static VertexFormatElement POSITION = new VertexFormatElement();
    public static VertexFormatElement UV0 = new VertexFormatElement();
    public static VertexFormatElement UV2 = new VertexFormatElement();
    // The entity format's overlay coordinates.
    public static VertexFormatElement UV1 = new VertexFormatElement();
    public int count() { return 0; }
    public static java.util.stream.Stream<VertexFormatElement> elementsFromMask(int a0) {
        return BY_ID.stream().filter(e -> e.id < 32 && (a0 & (1 << e.id)) != 0);
    }
    public int id() { return this.id; }
    public VertexFormatElement.Type type() { return null; }
    public VertexFormatElement.Usage usage() { return null; }
    public enum Type {
        FLOAT, UBYTE, BYTE, USHORT, SHORT, UINT, INT;
    }
    public enum Usage {
        COLOR, NORMAL;
    }
}
