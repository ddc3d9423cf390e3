// Stand-in for the game class net.minecraft.class_320 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public class class_320 {
    public class_320() {}
    public class_320(String a0, UUID a1, String a2, Optional<Object> a3, Optional<Object> a4) {}
    public String method_1674() { return null; }
    public String method_1676() { return null; }
    public Optional<String> method_38740() { return null; }
    public UUID method_44717() { return null; }
}
