// Stand-in for the game class net.minecraft.class_490 (intermediary name), the inventory screen: a plain stand-in written
// from the client's uses of it; a container screen over the player's own screen handler and inventory, with the
// player's status effects beside it, and the player drawn in its frame, turned toward the cursor (method_2486); no game logic.
package net.minecraft;

public class class_490 extends class_465 {
    public class_490() {}
    public class_490(class_1657 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.crafting"));
    }
    // Its title in the foreground.
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        context.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
    }
    // The player's status effects beside it.
    private final class_485 field_54476 = new class_485();
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        field_54476.method_2477(context, mouseX, mouseY);
        if (field_22787 != null && field_22787.field_1724 != null) {
            method_2486(context, field_2776 + 26, field_2800 + 8, field_2776 + 75, field_2800 + 78, 30, 0.0625F, mouseX, mouseY, field_22787.field_1724);
        }
    }
    // Draws an entity in a frame, its body and head turned toward the cursor, as a GUI element of the frame.
    public static void method_2486(class_332 context, int x1, int y1, int x2, int y2, int size, float scale, float mouseX, float mouseY, class_1309 entity) {
        float yaw = (float) Math.atan(((x1 + x2) / 2.0F - mouseX) / 40.0F);
        float pitch = (float) Math.atan(((y1 + y2) / 2.0F - mouseY) / 40.0F);
        org.joml.Quaternionf rotation = new org.joml.Quaternionf().rotateZ((float) Math.PI);
        org.joml.Quaternionf cameraAngle = new org.joml.Quaternionf().rotateX(pitch * 20.0F * ((float) Math.PI / 180F));
        rotation.mul(cameraAngle).rotateY(yaw * 40.0F * ((float) Math.PI / 180F));
        org.joml.Vector3f translation = new org.joml.Vector3f(0.0F, entity.method_17682() / 2.0F + scale, 0.0F);
        context.method_70856(new class_10017(), size, translation, rotation, cameraAngle, x1, y1, x2, y2);
    }
}
