// Stand-in for the game class net.minecraft.class_370 (intermediary name), a system toast: a plain stand-in written from
// the client's uses of it; it holds its type, title and description, is shown five seconds and draws its background and
// title; no game logic.
package net.minecraft;

public class class_370 extends class_368 {
    private static final class_2960 field_45390 = class_2960.method_60656("toast/system");
    private final Object field_47585;
    private final class_2561 field_2213;
    private final class_2561 field_2215;
    private long field_2211 = -1L;
    private class_368.class_369 visibility = class_368.class_369.field_2210;
    public class_370() { this(null, null, null); }
    public class_370(Object type, class_2561 title, class_2561 description) {
        this.field_47585 = type;
        this.field_2213 = title;
        this.field_2215 = description;
    }
    // Adds a system toast of the type with its title and description to the toast manager.
    public static Object method_1990(class_374 a0, Object a1, class_2561 a2, class_2561 a3) {
        a0.method_1999(new class_370(a1, a2, a3));
        return null;
    }
    public Object method_1989() { return field_47585; }
    public Object method_1987() { return field_47585; }
    public class_368.class_369 method_61988() { return visibility; }
    // Shown for five seconds from its first update.
    public void method_61989(class_374 a0, long a1) {
        super.method_61989(a0, a1);
        if (field_2211 < 0L) {
            field_2211 = a1;
        }
        visibility = a1 - field_2211 < 5000L ? class_368.class_369.field_2210 : class_368.class_369.field_2209;
    }
    public void method_1986(class_332 a0, Object a1, long a2) {
        a0.method_52706(null, field_45390, 0, 0, (int) method_29049(), (int) method_29050());
        a0.method_51439((class_327) a1, field_2213, 18, 7, 0xFFFFFF00, false);
    }

    public static class class_9037 {
        public static Object field_47588 = new class_370.class_9037();
        public static Object field_47589 = new class_370.class_9037();
    }
}
