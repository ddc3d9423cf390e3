// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormatElement: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.vertex;

public class VertexFormatElement {
    public static VertexFormatElement COLOR = new VertexFormatElement();
    public static VertexFormatElement NORMAL = new VertexFormatElement();
    public static VertexFormatElement POSITION = new VertexFormatElement();
    public static VertexFormatElement UV0 = new VertexFormatElement();
    public static VertexFormatElement UV2 = new VertexFormatElement();
    public int count() { return 0; }
    public static Object elementsFromMask(int a0) { return null; }
    public int id() { return 0; }
    public VertexFormatElement.Type type() { return null; }
    public VertexFormatElement.Usage usage() { return null; }
    public enum Type {
        FLOAT, UBYTE, BYTE, USHORT, SHORT, UINT, INT;
    }
    public enum Usage {
        COLOR, NORMAL;
    }
}
