// Stand-in for the game class net.minecraft.class_327 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    public int field_2000;
    public class_327.HolderOf_method_73366 field_61529;
    public class_327() {}
    public class_327(class_327.class_11602 a) {}
    public class_327(Object a0, boolean a1) {}
    public String method_1721(String a) { return null; }
    public boolean method_1726() { return false; }
    // A string's width: each character advances 6 pixels, as a text's (below).
    public int method_1727(String a) { return a == null ? 0 : a.codePointCount(0, a.length()) * 6; }
    public List<class_5481> method_1728(class_5348 a0, int a1) { return null; }
    public void method_22942(class_5481 a0, float a1, float a2, int a3, boolean a4, Matrix4f a5, Object a6, class_327.class_6415 a7, int a8, int a9) {}
    public void method_27521(String a0, float a1, float a2, int a3, boolean a4, Matrix4f a5, Object a6, class_327.class_6415 a7, int a8, int a9) {}
    public void method_27522(class_2561 a0, float a1, float a2, int a3, boolean a4, Matrix4f a5, Object a6, class_327.class_6415 a7, int a8, int a9) {}
    public String method_27523(String a0, int a1) { return a0; }
    // A text's width: its handler's measure, rounded up.
    public int method_27525(class_5348 a) { return (int) Math.ceil(method_27527().method_27488(a)); }
    private final class_5225 handler = new class_5225();
    public class_5225 method_27527() { return handler; }
    // A text's width: each character advances 6 pixels, the width of most of the default font's characters.
    public int method_30880(class_5481 a) {
        int[] characters = {0};
        a.accept((index, style, codePoint) -> ++characters[0] > 0);
        return characters[0] * 6;
    }
    // Its glyphs, for any font description (the stand-in has one font); an obfuscated character's glyph is one of them.
    private final class_11603 glyphs = new class_11603();
    public class_11768 method_72731(int a0, class_2583 a1) { return method_72732(a1.method_27708()).method_72736(a0); }
    public class_11603 method_72732(class_11719 a) { return glyphs; }

    public static class class_11602 {
    }

    public static class class_6415 {
        public static class_327.class_6415 field_33993;
        public static class_327.class_6415 field_33994;
    }
    // The type the client code reaches only through field_61529, never by name: a stand-in with what it calls.
    public static class HolderOf_method_73366 {
        public class_11769 method_73366() { return null; }
    }
}
