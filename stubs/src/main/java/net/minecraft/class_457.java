// Stand-in for the game class net.minecraft.class_457 (intermediary name), the advancements screen: a plain stand-in
// written from the client's uses of it and the program's mixins on it. It holds the client's advancement handler, whose
// listener it is while open (from its init to its removal): a tab (class_454) for each root with a display, the
// dependents added to their root's tab; it selects the first tab where none is selected. Its render centres its 252x140
// window and draws the selected tab's contents in the tree's 234x113 area (the empty area without one), then the window
// and its title, then the tab's widget tooltip; a click and a scroll are taken in the window (a scroll pans the selected
// tab); no game logic beyond that.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_457 extends class_437 implements class_632.class_633 {
    private static final class_2960 field_2717 = class_2960.method_60656("textures/gui/advancements/window.png");
    private final class_632 field_2721;
    private final Map<class_8779, class_454> field_2719 = new LinkedHashMap<>();
    private class_454 field_2720;
    public class_457(class_632 advancementHandler) {
        super(class_2561.method_43471("gui.advancements"));
        this.field_2721 = advancementHandler;
    }
    // The widget of an advancement, in its root's tab.
    public class_456 method_2335(class_8781 advancement) {
        class_454 tab = method_2336(advancement);
        return tab == null ? null : tab.method_2308(advancement.method_53649());
    }
    // The tab of an advancement's root.
    protected class_454 method_2336(class_8781 node) {
        return field_2719.get(node.method_53652().method_53649());
    }
    protected void method_25426() {
        field_2719.clear();
        field_2720 = null;
        field_2721.method_2862(this);
        if (field_2720 == null && !field_2719.isEmpty()) {
            field_2721.method_2864(field_2719.values().iterator().next().method_2307().method_53649(), true);
        }
    }
    public void method_25432() {
        field_2721.method_2862(null);
    }
    public void method_723(class_8781 root) {
        class_454 tab = class_454.method_2317(field_22787, this, field_2719.size(), root);
        if (tab != null) {
            field_2719.put(root.method_53649(), tab);
        }
    }
    public void method_720(class_8781 root) {}
    public void method_721(class_8781 dependent) {
        class_454 tab = method_2336(dependent);
        if (tab != null) {
            tab.method_2318(dependent);
        }
    }
    public void method_719(class_8781 dependent) {}
    public void method_722() {
        field_2719.clear();
        field_2720 = null;
    }
    public void method_2865(class_8781 advancement, class_167 progress) {
        class_456 widget = method_2335(advancement);
        if (widget != null) {
            widget.method_2333(progress);
        }
    }
    public void method_2866(class_8779 advancement) {
        field_2720 = field_2719.get(advancement);
    }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int x = (field_22789 - 252) / 2;
        int y = (field_22790 - 140) / 2;
        method_2337(context, mouseX, mouseY, x, y);
        method_2334(context, x, y, mouseX, mouseY);
        method_2338(context, mouseX, mouseY, x, y);
    }
    // The selected tab's tree, or the empty area without one.
    private void method_2337(class_332 context, int mouseX, int mouseY, int x, int y) {
        if (field_2720 == null) {
            context.method_25294(x + 9, y + 18, x + 9 + 234, y + 18 + 113, 0xFF000000);
        } else {
            field_2720.method_2310(context, x + 9, y + 18);
        }
    }
    private void method_2334(class_332 context, int x, int y, int mouseX, int mouseY) {
        context.method_25290(null, field_2717, x, y, 0.0F, 0.0F, 252, 140, 256, 256);
        context.method_51439(field_22793, field_22785, x + 8, y + 6, 0xFF404040, false);
    }
    // The selected tab's widget tooltip, in the tree's area.
    private void method_2338(class_332 context, int mouseX, int mouseY, int x, int y) {
        if (field_2720 != null) {
            context.method_51448().pushMatrix();
            context.method_51448().translate(x + 9, y + 18);
            field_2720.method_2314(context, mouseX - x - 9, mouseY - y - 18, x, y);
            context.method_51448().popMatrix();
        }
    }
    public boolean method_25402(class_11909 click, boolean doubled) {
        int x = (field_22789 - 252) / 2;
        int y = (field_22790 - 140) / 2;
        if (click.method_74245() == 0 && click.comp_4798() >= x && click.comp_4798() < x + 252 && click.comp_4799() >= y && click.comp_4799() < y + 140) {
            return true;
        }
        return super.method_25402(click, doubled);
    }
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (field_2720 != null) {
            field_2720.method_2313(horizontalAmount * 16.0, verticalAmount * 16.0);
            return true;
        }
        return false;
    }
    public boolean method_25404(class_11908 a) {
        if (field_22787.field_1690.field_1844.method_1417(a)) {
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(a);
    }
}
