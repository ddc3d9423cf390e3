// Stand-in for the game class net.minecraft.class_5250 (intermediary name), a text that takes changes: a plain stand-in
// written from the client's uses of it; what is appended to it is kept (see class_2561).
package net.minecraft;

public class class_5250 extends class_2561 implements class_5348 {
    public Object field_39008;
    public Object field_39009;
    public class_5250() {}
    // Its contents: a literal (class_8828), or a translation key with its arguments (class_2588).
    private class_7417 field_39005;
    public class_5250(String text, Object[] args) { this(text, args, args.length > 0); }
    // A text of a translation key with its arguments (translatable), or of a literal string.
    class_5250(String text, Object[] args, boolean translatable) {
        this.text = text == null ? "" : text;
        this.args = args;
        this.field_39005 = translatable ? new class_2588(this.text, args) : class_8828.method_54232(this.text);
    }
    public class_7417 method_10851() { return field_39005; }
    public class_5250 method_10852(class_2561 a0) {
        siblings.add(a0);
        return this;
    }
    public Object method_10982(boolean a0) { return null; }
    public class_5250 method_27693(String a0) { return method_10852(class_2561.method_43470(a0)); }
    public class_5250 method_27695(class_124... a0) { return this; }
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> a0) { return this; }
    public class_2583 method_27703(class_5251 a0) { return null; }
    public static class_5250 method_43477(Object a0) { return new class_5250("", new Object[0]); }
    // Two texts are equal where their contents, style and appended texts are (a line received twice is the same text).
    public boolean equals(Object o) {
        return o instanceof class_5250 other && java.util.Objects.equals(field_39005, other.field_39005) && style.equals(other.style) && siblings.equals(other.siblings);
    }
    public int hashCode() { return java.util.Objects.hash(field_39005, style, siblings); }
}
