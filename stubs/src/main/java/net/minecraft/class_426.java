// Stand-in for the game class net.minecraft.class_426 (intermediary name), the game's language screen: a plain stand-in written from the
// client's uses of it and the program's mixin on its entry (class_4195.class_4194). Made with the screen it came from (which Escape returns
// to), the options and the language manager, its init makes the list of the manager's languages (class_4195) between the game's header and
// footer, the language in use selected; it draws the list and hands it the clicks; no game logic beyond that (it applies no language).
package net.minecraft;

public class class_426 extends class_4667 {
    private class_426.class_4195 field_2486;
    final class_1076 field_2488;
    public class_426(class_437 a0, class_315 a1, class_1076 a2) {
        super(a0, a1, class_2561.method_43471("options.language.title"));
        field_2488 = a2;
    }
    @Override
    protected void method_25426() {
        field_2486 = new class_4195(field_22787);
    }
    @Override
    public void method_25394(class_332 a0, int a1, int a2, float a3) {
        field_2486.method_25311(a0, a1, a2, a3);
        super.method_25394(a0, a1, a2, a3);
    }
    @Override
    public boolean method_25402(class_11909 a0, boolean a1) {
        return super.method_25402(a0, a1) || field_2486.method_25402(a0, a1);
    }
    // The list of the manager's languages in their order (by code), rows 18 high from below the header (33) to above the footer (53),
    // the row 50 wider than a list's.
    class class_4195 extends class_4280<class_426.class_4195.class_4194> {
        class_4195(class_310 a0) {
            super(a0, class_426.this.field_22789, class_426.this.field_22790 - 33 - 53, 33, 18);
            String selected = field_2488.method_4669();
            field_2488.method_4665().forEach((code, language) -> method_48261(selected, code, language));
        }
        private void method_48261(String a0, String a1, class_1077 a2) {
            class_4194 entry = new class_4194(a1, a2);
            method_25321(entry);
            if (a0.equals(a1)) {
                method_25313(entry);
            }
        }
        @Override
        public int method_25322() { return super.method_25322() + 50; }
        // A language's entry: its code, and its name and region, which its row shows centred in the list.
        public class class_4194 extends class_4280.class_4281<class_426.class_4195.class_4194> {
            final String field_41846;
            private final class_2561 field_18743;
            public class_4194(String a0, class_1077 a1) {
                field_41846 = a0;
                field_18743 = class_2561.method_43470(a1.comp_1199() + " (" + a1.comp_1198() + ")");
            }
            @Override
            public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {
                a0.method_27535(field_22793, field_18743, class_426.this.field_22789 / 2 - field_22793.method_27525(field_18743) / 2,
                        method_73382() + method_73384() / 2 - 9 / 2, -1);
            }
        }
    }
}
