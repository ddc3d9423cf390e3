// Stand-in for the game's render class com.mojang.blaze3d.vertex.VertexFormat: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.List;

public class VertexFormat {
    // A format made by the builder holds the elements and attribute names it was given (padding is not held).
    private List<VertexFormatElement> elements;
    private List<String> names;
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
    public int[] getOffsetsByElement() { return null; }
    public int getVertexSize() { return 0; }
    public GpuBuffer uploadImmediateIndexBuffer(Object a0) { return null; }
    public GpuBuffer uploadImmediateVertexBuffer(Object a0) { return null; }
    public static class Builder {
        private final List<VertexFormatElement> elements = new java.util.ArrayList<>();
        private final List<String> names = new java.util.ArrayList<>();
        public VertexFormat.Builder add(String name, VertexFormatElement element) {
            names.add(name);
            elements.add(element);
            return this;
        }
        public VertexFormat.Builder padding(int bytes) { return this; }
        public VertexFormat build() {
            VertexFormat format = new VertexFormat();
            format.elements = List.copyOf(elements);
            format.names = List.copyOf(names);
            return format;
        }
    }
    public static class FormatHolders {
    }
    public enum class_5595 {
        field_27372, field_27373;
        public static VertexFormat.class_5595 method_31972(int a0) { return null; }
    }
    public enum class_5596 {
        field_27377, field_27378, field_27379, field_27380, field_27381, field_27382, field_29344, field_29345, field_63316;
        public boolean field_38878;
        public int method_31973(int a0) { return 0; }
    }
}
