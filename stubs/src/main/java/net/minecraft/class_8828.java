// Stand-in for the game class net.minecraft.class_8828 (intermediary name), a text's literal contents: a plain stand-in
// with only the members the client code uses; it holds its string.
package net.minecraft;

public class class_8828 implements class_7417 {
    public static Object field_46625;
    private final String string;
    private class_8828(String string) { this.string = string; }
    public String comp_737() { return string; }
    public static class_7417 method_54232(String a0) { return new class_8828(a0); }
    public boolean equals(Object o) { return o instanceof class_8828 other && string.equals(other.string); }
    public int hashCode() { return string.hashCode(); }
}
