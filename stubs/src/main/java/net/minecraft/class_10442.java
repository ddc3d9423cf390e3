// Stand-in for the game class net.minecraft.class_10442 (intermediary name), the item model manager: a plain stand-in
// written from the client's uses of it. It fills an item's render state: none for an empty stack, else one layer with its
// model's transform (none: no turn or move, full size), lit from the side for a block's item, its item the model's key;
// no game logic beyond that.
package net.minecraft;

public class class_10442 {
    public void method_65598(class_10444 a0, class_1799 a1, class_811 a2, class_1937 a3, class_11566 a4, int a5) {
        a0.method_65605();
        a0.field_55337 = a2;
        if (!a1.method_7960()) {
            a0.method_65601().field_56967 = new class_804(new org.joml.Vector3f(), new org.joml.Vector3f(), new org.joml.Vector3f(1.0F));
            a0.sideLit = a1.method_7909() instanceof class_1747;
            a0.method_70946(a1.method_7909());
        }
    }
}
