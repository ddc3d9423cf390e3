// Stand-in for the game class net.minecraft.class_287 (intermediary name), the vertex buffer builder: a plain stand-in
// written from the client's uses of it; no game logic. It packs each vertex's elements into its byte buffer (class_9799)
// at the format's offsets (position, uv as floats; color as four bytes; normal as three signed bytes; lightmap and
// overlay as two shorts), elements the format lacks are dropped; it counts the vertices (field_1554), keeps the current
// vertex's address (field_52072) and the elements still to write (field_52077, a mask by element id), and builds
// (method_60794) the mesh of the written vertices, or null when none were written.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;
import org.joml.Vector2f;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryUtil;

public class class_287 extends class_4588 {
    public int field_1554;
    public boolean field_1556;
    public VertexFormat field_1565;
    public class_9799 field_52071;
    public long field_52072;
    public VertexFormat.class_5596 field_52073;
    public int field_52074;
    public int field_52077;
    private int[] offsets;
    // The elements a vertex writes after its position.
    private int elementsAfterPosition;
    // Where the first vertex starts in the byte buffer.
    private long start;
    public class_287() {}
    public class_287(Object a0, VertexFormat.class_5596 a1, VertexFormat a2) {
        this.field_52071 = (class_9799) a0;
        this.field_52073 = a1;
        this.field_1565 = a2;
        this.field_52074 = a2.getVertexSize();
        this.offsets = a2.getOffsetsByElement();
        for (VertexFormatElement element : a2.getElements()) {
            this.elementsAfterPosition |= 1 << element.id();
        }
        this.elementsAfterPosition &= ~(1 << VertexFormatElement.POSITION.id());
    }
    public class_9801 method_60794() {
        this.method_60802();
        this.method_60806();
        return this.method_60804();
    }
    public void method_60802() {}
    protected class_9801 method_60804() {
        if (this.field_1554 == 0) {
            return null;
        }
        class_9799.class_9800 result = this.field_52071.new class_9800(this.start, this.field_1554 * this.field_52074, 0);
        return new class_9801(result, new class_9801.class_4574(this.field_1565, this.field_1554,
                this.field_52073.method_31973(this.field_1554), this.field_52073, VertexFormat.class_5595.method_31972(this.field_1554)));
    }
    // Reserves the next vertex in the byte buffer and returns its address.
    protected long method_60805() {
        this.method_60806();
        long address = this.field_52071.method_60808(this.field_52074);
        if (this.field_1554++ == 0) {
            this.start = address - this.field_52071.field_52082;
        }
        this.field_52072 = address;
        return address;
    }
    public void method_60806() {}
    // The address of the element in the current vertex, which then counts as written; 0 when the format lacks it.
    private long element(VertexFormatElement element) {
        int offset = this.offsets[element.id()];
        if (offset < 0) {
            return 0L;
        }
        this.field_52077 &= ~(1 << element.id());
        return this.field_52072 + offset;
    }
    private void putShorts(VertexFormatElement element, int value) {
        long address = this.element(element);
        if (address != 0L) {
            MemoryUtil.memPutShort(address, (short) (value & 0xFFFF));
            MemoryUtil.memPutShort(address + 2, (short) (value >>> 16));
        }
    }
    public class_4588 method_1336(int a0, int a1, int a2, int a3) {
        long address = this.element(VertexFormatElement.COLOR);
        if (address != 0L) {
            MemoryUtil.memPutByte(address, (byte) a0);
            MemoryUtil.memPutByte(address + 1, (byte) a1);
            MemoryUtil.memPutByte(address + 2, (byte) a2);
            MemoryUtil.memPutByte(address + 3, (byte) a3);
        }
        return this;
    }
    public class_4588 method_22912(float a0, float a1, float a2) {
        long address = this.method_60805() + this.offsets[VertexFormatElement.POSITION.id()];
        this.field_52077 = this.elementsAfterPosition;
        MemoryUtil.memPutFloat(address, a0);
        MemoryUtil.memPutFloat(address + 4, a1);
        MemoryUtil.memPutFloat(address + 8, a2);
        return this;
    }
    public class_4588 method_22913(float a0, float a1) {
        long address = this.element(VertexFormatElement.UV0);
        if (address != 0L) {
            MemoryUtil.memPutFloat(address, a0);
            MemoryUtil.memPutFloat(address + 4, a1);
        }
        return this;
    }
    public class_4588 method_22914(float a0, float a1, float a2) {
        long address = this.element(VertexFormatElement.NORMAL);
        if (address != 0L) {
            MemoryUtil.memPutByte(address, (byte) (int) (a0 * 127.0F));
            MemoryUtil.memPutByte(address + 1, (byte) (int) (a1 * 127.0F));
            MemoryUtil.memPutByte(address + 2, (byte) (int) (a2 * 127.0F));
        }
        return this;
    }
    // A color as one int: alpha, red, green, blue from the high byte down.
    public void method_39415(int a0) { this.method_1336(a0 >> 16 & 0xFF, a0 >> 8 & 0xFF, a0 & 0xFF, a0 >>> 24); }
    public class_4588 method_60803(int a0) {
        this.putShorts(VertexFormatElement.UV2, a0);
        return this;
    }
    public void method_22922(int a0) { this.putShorts(VertexFormatElement.UV1, a0); }
    public void method_22918(Matrix4f a0, float a1, float a2, float a3) {
        Vector3f position = a0.transformPosition(a1, a2, a3, new Vector3f());
        this.method_22912(position.x, position.y, position.z);
    }
    public class_4588 method_56824(class_4587.class_4665 a0, float a1, float a2, float a3) {
        Vector3f position = a0.method_23761().transformPosition(a1, a2, a3, new Vector3f());
        return this.method_22912(position.x, position.y, position.z);
    }
    public void method_60831(class_4587.class_4665 a0, float a1, float a2, float a3) {
        Vector3f normal = a0.method_23762().transform(a1, a2, a3, new Vector3f()).normalize();
        this.method_22914(normal.x, normal.y, normal.z);
    }
    public class_4588 method_70815(Matrix3x2f a0, float a1, float a2) {
        Vector2f position = a0.transformPosition(a1, a2, new Vector2f());
        return this.method_22912(position.x, position.y, 0.0F);
    }
}
