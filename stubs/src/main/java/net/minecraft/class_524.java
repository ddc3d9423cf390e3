// Stand-in for the game class net.minecraft.class_524 (intermediary name), the edit world screen: a plain stand-in written
// from the client's uses of it and the program's mixins on it. Made with the world's session (field_23777), its name and
// a callback (field_3169), it lays out the name's field (holding the name), Save and Cancel, which answer the callback, and the
// buttons of the world's icon, its folder, a backup, the backups' folder and the optimisation, which do nothing here;
// its init stacks them down the middle; no game logic beyond that.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_524 extends class_437 {
    private final class_8667 layout = class_8667.method_52741().method_52735(5);
    private final BooleanConsumer field_3169;
    private final class_32.class_5143 field_23777;
    private final class_342 nameField;
    public class_524(class_310 client, class_32.class_5143 session, String name, BooleanConsumer callback) {
        super(class_2561.method_43471("selectWorld.edit.title"));
        this.field_3169 = callback;
        this.field_23777 = session;
        class_2561 enterName = class_2561.method_43471("selectWorld.enterName");
        layout.method_52736(new class_7842(enterName, client.field_1772));
        nameField = layout.method_52736(new class_342(client.field_1772, 0, 0, 200, 20, enterName));
        nameField.method_1852(name);
        class_8667 row = class_8667.method_52742().method_52735(4);
        row.method_52736(button(class_2561.method_43471("selectWorld.edit.save"), 98, pressed -> field_3169.accept(true)));
        row.method_52736(button(class_2561.method_43471("gui.cancel"), 98, pressed -> field_3169.accept(false)));
        layout.method_52736(button(class_2561.method_43471("selectWorld.edit.resetIcon"), 200, pressed -> {}));
        layout.method_52736(button(class_2561.method_43471("selectWorld.edit.openFolder"), 200, pressed -> {}));
        layout.method_52736(button(class_2561.method_43471("selectWorld.edit.backup"), 200, pressed -> {}));
        layout.method_52736(button(class_2561.method_43471("selectWorld.edit.backupFolder"), 200, pressed -> {}));
        layout.method_52736(button(class_2561.method_43471("selectWorld.edit.optimize"), 200, pressed -> {}));
        layout.method_52736(row);
    }
    private static class_4185 button(class_2561 message, int width, class_4185.class_4241 onPress) {
        return class_4185.method_46430(message, onPress).method_46434(0, 0, width, 20).method_46431();
    }
    // Its widgets, stacked down the middle of the screen from a quarter of its height.
    @Override
    protected void method_25426() {
        int[] y = {field_22790 / 4};
        layout.method_48206(widget -> {
            widget.method_46421(field_22789 / 2 - widget.method_25368() / 2);
            widget.method_46419(y[0]);
            y[0] += widget.method_25364() + 4;
            method_37063(widget);
        });
    }
    public static boolean method_2701(class_32.class_5143 a) { return false; }
}
