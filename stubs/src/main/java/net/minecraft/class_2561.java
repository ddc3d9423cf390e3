// Stand-in for the game class net.minecraft.class_2561 (intermediary name), a text: a plain stand-in written from the
// client's uses of it. A text holds its literal string or translation key (with its arguments) as its contents, its
// style and the texts appended to it; its string is its own (a key's translation in the language in use, class_2477, the key
// itself where it has none) followed by theirs.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

public class class_2561 extends class_9282 implements class_5348 {
    protected String text = "";
    protected Object[] args = new Object[0];
    protected class_2583 style = class_2583.field_24360;
    protected final List<class_2561> siblings = new ArrayList<>();
    public static class_5250 method_43469(String a0, Object... a1) { return new class_5250(a0, a1, true); }
    public static class_5250 method_43470(String a) { return new class_5250(a, new Object[0]); }
    public static class_5250 method_43471(Object a) { return new class_5250(String.valueOf(a), new Object[0], true); }
    public static class_5250 method_43473() { return new class_5250("", new Object[0]); }
    public static class_2561 method_48321(String a0, String a1) { return new class_5250(a0, new Object[0], true); }
    public String getString() {
        StringBuilder string = new StringBuilder(ownText());
        for (class_2561 sibling : siblings) {
            string.append(sibling.getString());
        }
        return string.toString();
    }
    public String toString() { return getString(); }
    public class_7417 method_10851() { return null; }
    // Its own string: its literal contents' (which may have been set anew), its translation's, else its string.
    private String ownText() {
        if (method_10851() instanceof class_2588 translatable) {
            return class_2477.method_10517().translate(translatable.method_11022(), translatable.method_11023());
        }
        return method_10851() instanceof class_8828 literal ? literal.comp_737() : text;
    }
    public List<class_2561> method_10855() { return siblings; }
    public String method_10858(int a) {
        String string = getString();
        return string.length() <= a ? string : string.substring(0, a);
    }
    public class_5250 method_10862(class_2583 a) {
        style = a;
        return (class_5250) this;
    }
    public class_2583 method_10866() { return style; }
    public void method_27657(class_5224 a) {}
    public <T> Optional<T> method_27658(BiFunction<class_2583, String, Optional<T>> a0, class_2583 a1) { return a0.apply(style, getString()); }
    public class_5250 method_27661() {
        class_5250 copy = method_27662();
        copy.siblings.addAll(siblings);
        return copy;
    }
    public class_5250 method_27662() {
        class_5250 copy = method_10851() instanceof class_2588 translatable ? new class_5250(translatable.method_11022(), translatable.method_11023(), true) : new class_5250(ownText(), args);
        copy.style = style;
        return copy;
    }
    public class_5250 method_27692(Object a) { return (class_5250) this; }
    public class_5250 method_27696(class_2583 a) { return (class_5250) this; }
    // Its characters in order, each in its style.
    public class_5481 method_30937() {
        return visitor -> {
            String string = getString();
            for (int i = 0; i < string.length(); i += Character.charCount(string.codePointAt(i))) {
                if (!visitor.accept(i, style, string.codePointAt(i))) {
                    return false;
                }
            }
            return true;
        };
    }
}
