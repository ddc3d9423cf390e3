// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormatElement: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.vertex;

import java.lang.reflect.Type;

public class VertexFormatElement {
    public static VertexFormatElement COLOR;
    public static VertexFormatElement NORMAL;
    public static VertexFormatElement POSITION;
    public static VertexFormatElement UV0;
    public static VertexFormatElement UV2;
    public int count() { return 0; }
    public static Object elementsFromMask(int a0) { return null; }
    public int id() { return 0; }
    public Type type() { return null; }
    public VertexFormatElement.Usage usage() { return null; }
    public static class Type {
    }
    public static class Usage {
    }
}
