// Stand-in for the game class net.minecraft.class_528 (intermediary name), the world list of the world selection screen: a
// plain stand-in written from the client's uses of it and the program's mixins on it. It lists an entry for each save of
// the level storage, in the storage's order, and tells the host which; no game logic beyond that.
package net.minecraft;

import java.util.stream.Collectors;

public class class_528 extends class_4280<class_528.class_7414> {
    public class_528(class_310 client, int width, int height, int y, int itemHeight) {
        super(client, width, height, y, itemHeight);
        method_44680();
    }
    // Lists the worlds (again after a change: the client's favourite toggle asks for it).
    void method_44680() {
        method_25339();
        class_32 storage = class_310.method_1551().method_1586();
        for (class_34 level : storage.method_43417(storage.method_235()).join()) {
            method_25321(new class_4272(level));
        }
        System.out.println("[host] world list: " + method_25396().stream().map(entry -> ((class_4272) entry).field_19138.method_248()).collect(Collectors.joining(", ")));
    }

    public static class class_4272 extends class_528.class_7414 {
        // The summary of the world this entry shows (the game's field, which the client's world list mixins read).
        private final class_34 field_19138;
        public class_4272(class_34 a) { field_19138 = a; }
        // The entry's render (the client's world list mixins hook it); the stand-in draws nothing.
        @Override
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {}
        // Asks before the world is deleted: a confirm screen with the game's title, message and buttons; confirmed, the
        // world's session deletes it (method_27015), then the list is shown again.
        public void method_20169() {
            class_310 client = class_310.method_1551();
            class_437 back = client.field_1755;
            client.method_1507(new class_410(confirmed -> {
                if (confirmed) {
                    try (class_32.class_5143 session = client.method_1586().method_52236(field_19138.method_248())) {
                        if (session != null) {
                            session.method_27015();
                        }
                    } catch (java.io.IOException e) {
                        System.out.println("[host] world not deleted: " + e);
                    }
                }
                client.method_1507(back);
            }, class_2561.method_43471("selectWorld.deleteQuestion"), class_2561.method_43469("selectWorld.deleteWarning", field_19138.method_248()),
                    class_2561.method_43471("selectWorld.deleteButton"), class_5244.field_24335));
        }
        // Edits the world: the edit world screen over the world's session, whose answer closes the session and shows the
        // list again.
        public void method_20171() {
            class_310 client = class_310.method_1551();
            class_437 back = client.field_1755;
            class_32.class_5143 session = client.method_1586().method_52236(field_19138.method_248());
            client.method_1507(new class_524(client, session, field_19138.method_252(), edited -> {
                session.close();
                client.method_1507(back);
            }));
        }
    }

    public static class class_7414 extends class_4280.class_4281 {
    }
}
