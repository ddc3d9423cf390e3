// Stand-in for the game class net.minecraft.class_425 (intermediary name), the loading overlay: a plain stand-in written
// from the client's uses of it and the program's mixins on it. It stands over the screen while its reload (field_17767)
// runs, pauses the game (method_18640) and draws the brand's background: a fill of the screen, a clear of the main
// render target's colour, the logo's sprite; no game logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Optional;
import java.util.function.Consumer;

public class class_425 extends class_4071 {
    private static final class_2960 field_2483 = class_2960.method_60656("textures/gui/title/mojangstudios.png");
    private final class_4011 field_17767;
    private final class_310 client;
    private final Consumer<Optional<Throwable>> onFinish;
    public class_425() { this(class_310.method_1551(), new class_4011(), error -> {}, false); }
    public class_425(class_310 client, class_4011 reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.field_17767 = reload;
        this.client = client;
        this.onFinish = onFinish;
    }
    public boolean method_18640() { return true; }
    // The colour with the alpha given.
    private static int method_35732(int color, int alpha) { return color & 0xFFFFFF | alpha << 24; }
    // What the last render drew: its fills, clears and sprites.
    public int fills, clears, sprites;
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        int width = a0.method_51421();
        int height = class_310.method_1551().method_22683().method_4502();
        int color = method_35732(0xEF323D, 255);
        fills = clears = sprites = 0;
        a0.method_25294(0, 0, width, height, color);
        fills++;
        class_276 target = class_310.method_1551().method_1522();
        if (target != null) {
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(target.method_30277(), color);
            clears++;
        }
        a0.method_25293(class_10799.field_56883, field_2483, width / 4, height / 4, 0.0F, 0.0F, width / 2, height / 2, 120, 60, 120, 120, -1);
        sprites++;
        // Its reload done, it leaves the screen (the host says whether it paused the game while it stood).
        if (field_17767.method_18787()) {
            System.out.println("[host] loading overlay drawn over the reload, pausing the game: " + method_18640());
            client.method_18502(null);
            onFinish.accept(Optional.empty());
        }
    }
}
