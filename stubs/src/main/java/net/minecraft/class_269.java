// Stand-in for the game class net.minecraft.class_269 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Collection;

public class class_269 {
    public class_269() {}
    public class_268 method_1164(String a) { return null; }
    public class_266 method_1168(String a0, Object a1, Object a2, Object a3, boolean a4, Object a5) { return null; }
    public class_9014 method_1180(class_9015 a0, class_266 a1) { return new class_9014() {}; }
    public Collection<class_9011> method_1184(class_266 a) { return null; }
    public class_266 method_1189(class_8646 a) { return null; }
}
