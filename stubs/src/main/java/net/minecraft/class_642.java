// Stand-in for the game class net.minecraft.class_642 (intermediary name), a server's entry: a plain stand-in written
// from the client's uses of it; it keeps its name, address and resource pack policy, and writes its name and address
// to NBT and reads them back (the server list's file); no game logic.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public class_2561 field_3753;
    public class_2561 field_3757;
    public long field_3758;
    public class_2561 field_3760;
    public String field_3761;
    public class_642() {}
    private class_642.class_643 resourcePackPolicy;
    public class_642(String a0, String a1, Object a2) {
        this.field_3752 = a0;
        this.field_3761 = a1;
    }
    public class_642.class_643 method_2990() { return resourcePackPolicy; }
    public void method_2995(class_642.class_643 a) { resourcePackPolicy = a; }
    public class_2487 method_2992() {
        class_2487 nbt = new class_2487();
        nbt.method_10582("name", field_3752);
        nbt.method_10582("ip", field_3761);
        return nbt;
    }
    public static class_642 method_2993(class_2487 a) {
        return new class_642(a.method_10558("name").orElse(""), a.method_10558("ip").orElse(""), class_642.class_8678.field_45609);
    }
    public byte[] method_49306() { return null; }
    public boolean method_52811() { return false; }
    public Object method_55825() { return null; }

    public static class class_643 {
        public static class_642.class_643 field_3764;
        public static class_642.class_643 field_3767;
        public static class_642.class_643 field_3768;
    }

    public static class class_8678 {
        public static Object field_45609;
        public static Object field_45611;
    }

    public static class class_9083 {
        public static Object field_47884;
    }
}
