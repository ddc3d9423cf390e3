// Stand-in for the game class net.minecraft.class_521 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_521 extends class_4280<class_521.class_4271> {
    public int method_25322() { return 0; }

    public class class_4271 extends class_4280.class_4281 {
        public class_4271() {}
        public class_4271(class_310 a0, class_521 a1, class_5369.class_5371 a2) {}
    }
}
