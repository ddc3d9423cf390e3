// Stand-in for the game class net.minecraft.class_863 (intermediary name), the debug renderer: a plain stand-in with only
// the members the client code reaches; it draws no debug overlay.
package net.minecraft;

public class class_863 {
    public void method_23099(class_4604 frustum, double cameraX, double cameraY, double cameraZ, float tickDelta) {}
}
