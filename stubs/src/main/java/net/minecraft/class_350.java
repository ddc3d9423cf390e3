// Stand-in for the game class net.minecraft.class_350 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// Its entry holds its row's bounds, where the list laid it out (or where it is moved), and its content's, inside them by
// the game's padding of 2.
package net.minecraft;

public class class_350<T> extends class_362 {

    public static class class_351 {
        int field_62111;
        int field_62112;
        int field_62113;
        int field_62114;
        public int method_25364() { return field_62114; }
        public int method_25368() { return field_62113; }
        public int method_46426() { return field_62111; }
        public int method_46427() { return field_62112; }
        public void method_46421(int a) { field_62111 = a; }
        public void method_46419(int a) { field_62112 = a; }
        public int method_73380() { return field_62111 + 2; }
        public int method_73382() { return field_62112 + 2; }
        public int method_73387() { return field_62113 - 4; }
        public int method_73384() { return field_62114 - 4; }
    }
}
