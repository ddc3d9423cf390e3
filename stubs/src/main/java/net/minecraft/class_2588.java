// Stand-in for the game class net.minecraft.class_2588 (intermediary name), a text's translatable contents: a plain
// stand-in written from the client's uses of it; it holds its key and arguments, and the language it was last put in.
package net.minecraft;

public class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;
    private class_2477 field_25317;
    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }
    public String method_11022() { return key; }
    public Object[] method_11023() { return args; }
    public boolean equals(Object o) { return o instanceof class_2588 other && key.equals(other.key) && java.util.Arrays.equals(args, other.args); }
    public int hashCode() { return 31 * key.hashCode() + java.util.Arrays.hashCode(args); }
}
