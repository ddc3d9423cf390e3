// Stand-in for the game class net.minecraft.class_521 (intermediary name), a list of the pack screen (its available or its selected packs): a plain
// stand-in written from the client's uses of it and the members the program's mixins name. Its entries are packs of the screen's organizer, each with
// its name and description, which a click on its icon moves to the other list; no game logic beyond that.
package net.minecraft;

public class class_521 extends class_4280<class_521.class_4271> {
    private final class_5375 field_41715;
    private final class_2561 field_18978;
    private final int rowWidth;
    public class_521(class_310 a0, class_5375 a1, int a2, int a3, class_2561 a4) {
        super(a0, a2, a3, 33, 36);
        field_41715 = a1;
        field_18978 = a4;
        rowWidth = a2;
    }
    public int method_25322() { return rowWidth; }

    public class class_4271 extends class_4280.class_4281<class_4271> {
        protected final class_310 field_19128;
        private final class_5369.class_5371 field_19129;
        private final class_521 field_19130;
        private final class_5481 field_26590;
        private final class_5489 field_26591;
        private final class_5481 field_26784;
        private final class_5489 field_26785;
        public class_4271(class_310 a0, class_521 a1, class_5369.class_5371 a2) {
            field_19128 = a0;
            field_19130 = a1;
            field_19129 = a2;
            field_26590 = a2.method_29650().method_30937();
            field_26591 = new class_5489();
            field_26784 = class_2561.method_43471("pack.incompatible").method_30937();
            field_26785 = new class_5489();
        }
        // Whether its pack can be selected (no pack here is pinned and always enabled).
        private boolean method_20152() { return true; }
        // Its row: the pack's name beside its icon.
        @Override
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {
            a0.method_51430(field_19128.field_1772, field_26590, method_73380() + 32 + 2, method_73382() + 1, -1, true);
        }
        // A click on its icon moves its pack: enabled, or disabled on the icon's left half (or up or down its list on the right
        // half, which the stand-in's packs cannot).
        @Override
        public boolean method_25402(class_11909 a0, boolean a1) {
            double x = a0.comp_4798() - method_73380();
            double y = a0.comp_4799() - method_73382();
            if (method_20152() && x <= 32.0) {
                if (field_19129.method_29661()) {
                    method_48478();
                    return true;
                }
                if (x < 16.0 && field_19129.method_29662()) {
                    field_19129.method_29657();
                    return true;
                }
                if (x > 16.0 && y < 16.0 && field_19129.method_29663()) {
                    field_19129.method_29658();
                    return true;
                }
                if (x > 16.0 && y > 16.0 && field_19129.method_29664()) {
                    field_19129.method_29659();
                    return true;
                }
            }
            return false;
        }
        public void method_48478() { field_19129.method_29656(); }
    }
}
