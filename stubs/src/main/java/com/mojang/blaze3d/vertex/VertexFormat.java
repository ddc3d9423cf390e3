// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormat: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.List;

public class VertexFormat {
    public static VertexFormat.Builder builder() { return null; }
    public List<String> getElementAttributeNames() { return null; }
    public List<VertexFormatElement> getElements() { return null; }
    public int[] getOffsetsByElement() { return null; }
    public int getVertexSize() { return 0; }
    public GpuBuffer uploadImmediateIndexBuffer(Object a0) { return null; }
    public GpuBuffer uploadImmediateVertexBuffer(Object a0) { return null; }
    public static class Builder {
    }
    public static class FormatHolders {
    }
    public static class class_5595 {
        public static Object method_31972(int a0) { return null; }
    }
    public static class class_5596 {
        public static Object field_27377;
        public static Object field_27378;
        public static Object field_27379;
        public static Object field_27380;
        public static Object field_27381;
        public static Object field_27382;
        public static Object field_29344;
        public static Object field_29345;
        public static Object field_63316;
        public boolean field_38878;
    }
}
