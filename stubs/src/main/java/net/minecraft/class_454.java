// Stand-in for the game class net.minecraft.class_454 (intermediary name), an advancements screen's tab: a plain stand-in
// written from the client's uses of it and the program's mixin on it. Made for a root with a display (method_2317), it
// holds its screen, root, title and a widget for each advancement added (the root's first), whose places bound its pan;
// its contents (method_2310) are centred in the tree's 234x113 area the first time, clipped to it and tiled with 16x16
// background tiles; it pans within its bounds where they exceed the area (method_2313, method_76273, method_76274); its
// widget tooltip (method_2314) shades the area and draws the tooltip of the widget under the mouse. No game logic beyond that.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_454 {
    private static final class_2960 BACKGROUND = class_2960.method_60656("textures/gui/advancements/backgrounds/stone.png");
    private final class_310 field_2680;
    private final class_457 field_2687;
    private final int field_2681;
    private final class_8781 field_46142;
    private final class_185 field_2695;
    private final class_2561 field_2686;
    private final class_456 field_2696;
    private final Map<class_8779, class_456> field_2685 = new LinkedHashMap<>();
    private double field_2690;
    private double field_2689;
    private int field_2694 = Integer.MAX_VALUE;
    private int field_2693 = Integer.MAX_VALUE;
    private int field_2692 = Integer.MIN_VALUE;
    private int field_2691 = Integer.MIN_VALUE;
    private float field_2688;
    private boolean field_2683;
    private class_454(class_310 client, class_457 screen, int index, class_8781 root, class_185 display) {
        this.field_2680 = client;
        this.field_2687 = screen;
        this.field_2681 = index;
        this.field_46142 = root;
        this.field_2695 = display;
        this.field_2686 = display.method_811();
        this.field_2696 = new class_456(this, client, root, display);
        method_2319(field_2696, root.method_53649());
    }
    public static class_454 method_2317(class_310 client, class_457 screen, int index, class_8781 root) {
        return root.method_53647().comp_1913().map(display -> new class_454(client, screen, index, root, display)).orElse(null);
    }
    public class_8781 method_2307() { return field_46142; }
    public class_2561 method_2309() { return field_2686; }
    public class_457 method_2312() { return field_2687; }
    public class_456 method_2308(class_8779 advancement) { return field_2685.get(advancement); }
    public void method_2318(class_8781 advancement) {
        advancement.method_53647().comp_1913().ifPresent(display -> method_2319(new class_456(this, field_2680, advancement, display), advancement.method_53649()));
    }
    private void method_2319(class_456 widget, class_8779 advancement) {
        field_2685.put(advancement, widget);
        field_2694 = Math.min(field_2694, widget.method_2327());
        field_2692 = Math.max(field_2692, widget.method_2327() + 28);
        field_2693 = Math.min(field_2693, widget.method_2326());
        field_2691 = Math.max(field_2691, widget.method_2326() + 27);
    }
    public void method_2310(class_332 context, int x, int y) {
        if (!field_2683) {
            field_2690 = 117 - (field_2692 + field_2694) / 2;
            field_2689 = 56 - (field_2691 + field_2693) / 2;
            field_2683 = true;
        }
        context.method_44379(x, y, x + 234, y + 113);
        int originX = class_3532.method_15357(field_2690);
        int originY = class_3532.method_15357(field_2689);
        for (int column = -1; column <= 15; column++) {
            for (int row = -1; row <= 8; row++) {
                context.method_25290(null, BACKGROUND, x + originX % 16 + 16 * column, y + originY % 16 + 16 * row, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        }
        context.method_44380();
    }
    public void method_2314(class_332 context, int mouseX, int mouseY, int x, int y) {
        context.method_25294(0, 0, 234, 113, class_3532.method_15357(field_2688 * 255.0F) << 24);
        boolean hovered = false;
        int originX = class_3532.method_15357(field_2690);
        int originY = class_3532.method_15357(field_2689);
        if (mouseX > 0 && mouseX < 234 && mouseY > 0 && mouseY < 113) {
            for (class_456 widget : field_2685.values()) {
                if (widget.method_2329(originX, originY, mouseX, mouseY)) {
                    hovered = true;
                    widget.method_2331(context, originX, originY, field_2688, x, y);
                    break;
                }
            }
        }
        field_2688 = hovered ? Math.clamp(field_2688 + 0.02F, 0.0F, 0.3F) : Math.clamp(field_2688 - 0.04F, 0.0F, 1.0F);
    }
    public void method_2313(double offsetX, double offsetY) {
        if (method_76273()) {
            field_2690 = Math.clamp(field_2690 + offsetX, -(field_2692 - 234), 0.0);
        }
        if (method_76274()) {
            field_2689 = Math.clamp(field_2689 + offsetY, -(field_2691 - 113), 0.0);
        }
    }
    public boolean method_76273() { return field_2692 - field_2694 > 234; }
    public boolean method_76274() { return field_2691 - field_2693 > 113; }
}
