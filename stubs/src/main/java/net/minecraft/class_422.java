// Stand-in for the game class net.minecraft.class_422 (intermediary name), the add/edit server screen: a plain stand-in
// written from the client's uses of it and the program's mixins on it. Its init makes the name and address fields with
// the server's values; adding copies them back to the server and answers its callback; no game logic beyond that.
package net.minecraft;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

public class class_422 extends class_437 {
    private final BooleanConsumer field_19236;
    private final class_642 field_2469;
    private class_342 field_2471;
    private class_342 field_2474;
    public class_422(class_437 parent, BooleanConsumer callback, class_642 server) {
        super(class_2561.method_43471("manageServer.edit"));
        this.field_19236 = callback;
        this.field_2469 = server;
    }
    protected void method_25426() {
        field_2471 = new class_342(field_22793, 0, 0, 200, 20, class_2561.method_43471("addServer.enterName"));
        field_2471.method_1852(field_2469.field_3752);
        field_2474 = new class_342(field_22793, 0, 0, 200, 20, class_2561.method_43471("addServer.enterIp"));
        field_2474.method_1852(field_2469.field_3761);
    }
    private void method_2172() {
        field_2469.field_3752 = field_2471.method_1882();
        field_2469.field_3761 = field_2474.method_1882();
        field_19236.accept(true);
    }
}
