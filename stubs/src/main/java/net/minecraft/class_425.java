// Stand-in for the game class net.minecraft.class_425 (intermediary name), the loading overlay: a plain stand-in written
// from the client's uses of it and the program's mixins on it. It stands over the screen while its reload (field_17767)
// runs, pauses the game (method_18640) and draws the brand's background: a fill of the screen, a clear of the main
// render target's colour, the logo's sprite and the progress bar (method_18103), over the screen while it fades in; its
// tick (method_74217) notes when the reload started and when it completed; no game logic beyond that.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntSupplier;

public class class_425 extends class_4071 {
    private static final class_2960 field_2483 = class_2960.method_60656("textures/gui/title/mojangstudios.png");
    // The brand's background colour.
    private static final IntSupplier field_25041 = () -> 0xEF323D;
    private final class_310 field_18217;
    private final class_4011 field_17767;
    private final Consumer<Optional<Throwable>> field_18218;
    // Whether it fades in over the screen, and when the reload started and completed (-1 until then).
    private final boolean field_18219;
    private long field_18220 = -1L;
    private long field_17771 = -1L;
    public class_425() { this(class_310.method_1551(), new class_4011(), error -> {}, false); }
    public class_425(class_310 client, class_4011 reload, Consumer<Optional<Throwable>> onFinish, boolean fadeIn) {
        this.field_18217 = client;
        this.field_17767 = reload;
        this.field_18218 = onFinish;
        this.field_18219 = fadeIn;
    }
    // The tick: the times the reload started (fading in) and completed, the latter handed to its callback.
    public void method_74217() {
        long now = class_156.method_658();
        if (field_18219 && field_18220 == -1L) {
            field_18220 = now;
        }
        if (field_17771 == -1L && field_17767.method_18787()) {
            field_17771 = now;
            field_18218.accept(Optional.empty());
        }
    }
    public boolean method_18640() { return true; }
    // The colour with the alpha given.
    private static int method_35732(int color, int alpha) { return color & 0xFFFFFF | alpha << 24; }
    // What the last render drew: its fills, clears and sprites.
    public int fills, clears, sprites;
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        int width = a0.method_51421();
        int height = class_310.method_1551().method_22683().method_4502();
        long now = class_156.method_658();
        float fadeOut = field_17771 > -1L ? (now - field_17771) / 1000.0F : -1.0F;
        float fadeIn = field_18220 > -1L ? (now - field_18220) / 500.0F : -1.0F;
        if (field_18219 && field_18217 != null && field_18217.field_1755 != null && fadeIn < 1.0F) {
            field_18217.field_1755.method_47413(a0, a1, a2, a3);
        }
        int color = method_35732(field_25041.getAsInt(), 255);
        fills = clears = sprites = 0;
        a0.method_25294(0, 0, width, height, color);
        fills++;
        class_276 target = class_310.method_1551().method_1522();
        if (target != null) {
            RenderSystem.getDevice().createCommandEncoder().clearColorTexture(target.method_30277(), color);
            clears++;
        }
        a0.method_25293(class_10799.field_56883, field_2483, width / 4, height / 4, 0.0F, 0.0F, width / 2, height / 2, 120, 60, 120, 120, class_9848.method_61317(1.0F));
        sprites++;
        method_18103(a0, width / 4, height * 3 / 4 - 5, width * 3 / 4, height * 3 / 4 + 5, 1.0F - Math.min(Math.max(fadeOut, 0.0F), 1.0F));
        // Its reload done, it leaves the screen (the host says whether it paused the game while it stood).
        if (field_17767.method_18787()) {
            System.out.println("[host] loading overlay drawn over the reload, pausing the game: " + method_18640());
            method_74217();
            field_18217.method_18502(null);
        }
    }
    // The progress bar: its frame filled in white at the opacity given.
    private void method_18103(class_332 a0, int minX, int minY, int maxX, int maxY, float opacity) {
        a0.method_25294(minX, minY, maxX, maxY, method_35732(0xFFFFFF, Math.round(opacity * 255.0F)));
    }
}
