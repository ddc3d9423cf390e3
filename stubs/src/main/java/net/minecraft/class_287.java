// Stand-in for the game class net.minecraft.class_287 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

public class class_287 extends class_4588 {
    public int field_1554;
    public boolean field_1556;
    public VertexFormat field_1565;
    public class_9799 field_52071;
    public long field_52072;
    public VertexFormat.class_5596 field_52073;
    public int field_52074;
    public int field_52077;
    public class_287() {}
    public class_287(Object a0, VertexFormat.class_5596 a1, VertexFormat a2) { this.field_52073 = a1; this.field_1565 = a2; }
    public class_9801 method_60794() { return null; }
    public void method_60802() {}
    protected class_9801 method_60804() { return null; }
    protected long method_60805() { return 0L; }
    public void method_60806() {}
}
