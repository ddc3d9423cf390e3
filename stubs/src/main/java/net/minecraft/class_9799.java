// Stand-in for the game class net.minecraft.class_9799 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9799 {
    public long field_52082;
    public long field_52084;
    public Object field_52085;
    public class_9799() {}
    public class_9799(int a0) {}
    public void close() {}
    public long method_60808(long a0) { return 0L; }
    protected boolean method_60814(int a0) { return false; }
    public class class_9800 {
        public long field_52089;
        public class_9800() {}
        public class_9800(Object a0, long a1, int a2, int a3) {}
        public class_9800(long a0, int a1, int a2) {}
        public void close() {}
    }
}
