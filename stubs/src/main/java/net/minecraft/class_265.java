// Stand-in for the game class net.minecraft.class_265 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public class class_265 {
    /** the callback that receives each box as its six corner coordinates */
    public interface BoxConsumer { void accept(double minX, double minY, double minZ, double maxX, double maxY, double maxZ); }

    // The boxes it is made of (a full block's: the unit cube; an empty shape's: none).
    private final List<class_238> boxes;
    public class_265() { this(List.of()); }
    public class_265(List<class_238> boxes) { this.boxes = boxes; }
    public void method_1089(class_265.BoxConsumer consumer) {
        for (class_238 box : boxes) {
            consumer.accept(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324);
        }
    }
    public Collection<class_238> method_1090() { return boxes; }
    // The shape moved by x, y, z.
    public class_265 method_1096(double a0, double a1, double a2) {
        return new class_265(boxes.stream().map(box -> new class_238(box.field_1323 + a0, box.field_1322 + a1, box.field_1321 + a2,
                box.field_1320 + a0, box.field_1325 + a1, box.field_1324 + a2)).toList());
    }
    // Each box's twelve edges, from one corner to the other.
    public void method_1104(class_265.BoxConsumer consumer) {
        for (class_238 box : boxes) {
            double[] x = {box.field_1323, box.field_1320}, y = {box.field_1322, box.field_1325}, z = {box.field_1321, box.field_1324};
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < 2; b++) {
                    consumer.accept(x[0], y[a], z[b], x[1], y[a], z[b]);
                    consumer.accept(x[a], y[0], z[b], x[a], y[1], z[b]);
                    consumer.accept(x[a], y[b], z[0], x[a], y[b], z[1]);
                }
            }
        }
    }
    public double method_1105(Object a) { return 0.0D; }
    // The box around all of its boxes.
    public class_238 method_1107() {
        return boxes.stream().reduce((a, b) -> new class_238(Math.min(a.field_1323, b.field_1323), Math.min(a.field_1322, b.field_1322), Math.min(a.field_1321, b.field_1321),
                Math.max(a.field_1320, b.field_1320), Math.max(a.field_1325, b.field_1325), Math.max(a.field_1324, b.field_1324))).orElseThrow();
    }
    public boolean method_1110() { return boxes.isEmpty(); }
}
