// Stand-in for the game class net.minecraft.class_2848 (intermediary name), the client's command packet: a plain stand-in
// written from the client's uses of it; it holds the entity's id and the command (of the commands, those the client sends
// here: open the mount's inventory, start gliding).
package net.minecraft;

public class class_2848 {
    private final int entityId;
    private final class_2849 mode;
    public class_2848(class_1297 a0, class_2849 a1) {
        this.entityId = a0.method_5628();
        this.mode = a1;
    }
    public class_2849 method_12365() { return mode; }
    public int method_36173() { return entityId; }

    public enum class_2849 {
        field_12982, field_12988;
    }
}
