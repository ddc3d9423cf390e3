// Stand-in for the game class net.minecraft.class_757 (intermediary name), the game renderer: a plain stand-in written
// from the client's uses of it; its render draws a frame as the game orders it: the world while one is loaded (its
// world renderer's render), then the GUI in a context made for the frame: the HUD while a world is loaded, then the
// current screen (background, then widgets) at the mouse's place, the toasts, then the GUI renderer's draw and its end of frame;
// no game logic beyond that.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_757 {
    private final class_11246 guiState = new class_11246();
    private final class_11228 guiRenderer = new class_11228();
    public void method_3192(class_9779 tickCounter, boolean tick) {
        class_310 client = class_310.method_1551();
        if (tick && client.field_1687 != null) {
            method_3188(tickCounter);
        }
        class_1041 window = client.method_22683();
        int mouseX = (int) (client.field_1729.method_1603() * window.method_4486() / window.method_4480());
        int mouseY = (int) (client.field_1729.method_1604() * window.method_4502() / window.method_4507());
        class_332 context = new class_332(client, guiState, mouseX, mouseY);
        if (client.field_1687 != null) {
            client.field_1705.method_1753(context, tickCounter);
        }
        class_437 screen = client.field_1755;
        if (screen != null) {
            float delta = tickCounter.method_60637(false);
            screen.method_25420(context, mouseX, mouseY, delta);
            screen.method_25394(context, mouseX, mouseY, delta);
        }
        client.method_1566().method_1996(context);
        guiRenderer.method_70890(null);
        guiRenderer.method_70879();
    }
    // The world's render: its world renderer's (none under the host, which loads no world's renderer).
    public void method_3188(class_9779 tickCounter) {
        class_761 worldRenderer = class_310.method_1551().field_1769;
        if (worldRenderer != null) {
            worldRenderer.method_22710(null, tickCounter, false, null, new Matrix4f(), new Matrix4f(), new Matrix4f(), null, new Vector4f(), false);
        }
    }
    public class_4599 field_20948;
    public Object field_60105;
    public class_4184 method_19418() { return null; }
    public class_765 method_22974() { return null; }
    public void method_3167(Object a) {}
    public void method_3169(int a0, int a1) {}
    public class_1044 method_62906() { return null; }
    public class_308 method_71114() { return null; }
    public class_11684 method_72911() { return null; }
}
