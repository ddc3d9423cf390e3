// Stand-in for the game class net.minecraft.class_3288 (intermediary name), a pack's profile: a plain stand-in written from the client's uses of it;
// it holds the pack's id, title and description (the resource pack manager makes it); no game logic.
package net.minecraft;

public class class_3288 {
    private final String id;
    private final class_2561 title;
    private final class_2561 description;
    class_3288(String id, class_2561 title, class_2561 description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }
    public class_2561 method_14457() { return title; }
    public class_3262 method_14458() { return null; }
    public class_2561 method_14459() { return description; }
    public String method_14463() { return id; }
    public class_5352 method_29483() { return null; }
    public static class_3288 method_45275(class_9224 a0, class_3288.class_7680 a1, class_3264 a2, class_9225 a3) { return null; }
    public static class class_3289 {
        public static Object field_14280;
    }
    public static class class_7680 {
    }
}
