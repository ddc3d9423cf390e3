// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormat: a plain placeholder with only the members the client code uses; its
// immediate draws' vertices and indices go to a GL buffer each; no game logic.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.List;

public class VertexFormat {
    // A format made by the builder holds the elements and attribute names it was given, each element's byte offset in a
    // vertex (by element id; -1 for an element it lacks) and the vertex size, padding included.
    private List<VertexFormatElement> elements;
    private List<String> names;
    private int[] offsets;
    private int vertexSize;
    public static VertexFormat.Builder builder() { return new VertexFormat.Builder(); }
    public List<String> getElementAttributeNames() { return names; }
    public List<VertexFormatElement> getElements() { return elements; }
    // The attribute name at the element's position in this format, as getElementAttributeNames lists them.
    public String getElementName(VertexFormatElement a0) {
        List<VertexFormatElement> elements = getElements();
        List<String> names = getElementAttributeNames();
        int index = elements == null ? -1 : elements.indexOf(a0);
        return index >= 0 && names != null && index < names.size() ? names.get(index) : null;
    }
    public int[] getOffsetsByElement() { return offsets; }
    public int getVertexSize() { return vertexSize; }
    // The buffers an immediate draw of this format uploads its vertices and indices to (a GL buffer each, written anew).
    private net.minecraft.class_10859 immediateVertexBuffer;
    private net.minecraft.class_10859 immediateIndexBuffer;
    public GpuBuffer uploadImmediateIndexBuffer(Object a0) { return immediateIndexBuffer = upload(immediateIndexBuffer, "Immediate index buffer", 64, (java.nio.ByteBuffer) a0); }
    public GpuBuffer uploadImmediateVertexBuffer(Object a0) { return immediateVertexBuffer = upload(immediateVertexBuffer, "Immediate vertex buffer", 32, (java.nio.ByteBuffer) a0); }
    private static net.minecraft.class_10859 upload(net.minecraft.class_10859 buffer, String label, int usage, java.nio.ByteBuffer data) {
        int id = buffer == null ? org.lwjgl.opengl.GL45.glCreateBuffers() : buffer.field_57842;
        org.lwjgl.opengl.GL45.glNamedBufferData(id, data, org.lwjgl.opengl.GL15.GL_DYNAMIC_DRAW);
        return new net.minecraft.class_10859(() -> label, null, usage, data.remaining(), id, null);
    }
    public static class Builder {
        private final List<VertexFormatElement> elements = new java.util.ArrayList<>();
        private final List<String> names = new java.util.ArrayList<>();
        private final int[] offsets = new int[32];
        private int size;
        { java.util.Arrays.fill(offsets, -1); }
        public VertexFormat.Builder add(String name, VertexFormatElement element) {
            names.add(name);
            elements.add(element);
            offsets[element.id()] = size;
            size += element.byteSize();
            return this;
        }
        public VertexFormat.Builder padding(int bytes) {
            size += bytes;
            return this;
        }
        public VertexFormat build() {
            VertexFormat format = new VertexFormat();
            format.elements = List.copyOf(elements);
            format.names = List.copyOf(names);
            format.offsets = offsets.clone();
            format.vertexSize = size;
            return format;
        }
    }
    public static class FormatHolders {
    }
    // The index types: 16 bits (field_27372) and 32 bits (field_27373).
    public enum class_5595 {
        field_27372, field_27373;
        // The smallest type that indexes the given number of vertices.
        public static VertexFormat.class_5595 method_31972(int a0) { return (a0 & 0xFFFF0000) == 0 ? field_27372 : field_27373; }
    }
    public enum class_5596 {
        field_27377, field_27378, field_27379, field_27380, field_27381, field_27382, field_29344, field_29345, field_63316;
        public boolean field_38878;
        // The indices a draw of the given vertices takes: lines (field_27377) and quads (field_27382) are drawn as
        // two triangles a four vertices (RhiBridge and GlEnums map both to triangles), six indices; the rest one a vertex.
        public int method_31973(int a0) {
            return this == field_27377 || this == field_27382 ? a0 / 4 * 6 : a0;
        }
    }
}
