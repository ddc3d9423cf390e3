// Stand-in for the game class net.minecraft.class_350 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// Its entry holds its row's bounds, where the list laid it out, and its content's, inside them by the game's padding of 2.
package net.minecraft;

public class class_350<T> extends class_362 {

    public static class class_351 {
        public class_642 field_19120;
        int field_62111;
        int field_62112;
        int field_62113;
        int field_62114;
        public int method_25364() { return field_62114; }
        public int method_25368() { return field_62113; }
        public int method_46426() { return field_62111; }
        public int method_46427() { return field_62112; }
        public int method_73380() { return field_62111 + 2; }
        public int method_73382() { return field_62112 + 2; }
        public int method_73387() { return field_62113 - 4; }
        public int method_73384() { return field_62114 - 4; }
    }
}
