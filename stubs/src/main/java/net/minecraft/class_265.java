// Stand-in for the game class net.minecraft.class_265 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Collection;

public class class_265 {
    /** the callback that receives each box as its six corner coordinates */
    public interface BoxConsumer { void accept(double minX, double minY, double minZ, double maxX, double maxY, double maxZ); }

    public void method_1089(class_265.BoxConsumer consumer) {}
    public Collection<class_238> method_1090() { return null; }
    public class_265 method_1096(Object a0, Object a1, Object a2) { return null; }
    public void method_1104(class_265.BoxConsumer consumer) {}
    public double method_1105(Object a) { return 0.0D; }
    public class_238 method_1107() { return null; }
    public boolean method_1110() { return false; }
}
