// Stand-in for the game class net.minecraft.class_9011 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9011 {
    private final String owner;
    private final int value;
    public class_9011() { this(null, 0); }
    public class_9011(String owner, int value) {
        this.owner = owner;
        this.value = value;
    }
    public String comp_2127() { return owner; }
    public int comp_2128() { return value; }
    public class_2561 method_55386(class_9022 a0) { return class_2561.method_43470(Integer.toString(value)); }
    public class_2561 method_55387() { return class_2561.method_43470(owner); }
}
