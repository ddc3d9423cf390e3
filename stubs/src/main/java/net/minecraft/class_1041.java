// Stand-in for the game class net.minecraft.class_1041 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1041 {
    public void method_15997(int a) {}
    public void method_24286(String a) {}
    public int method_4476(int a0, boolean a1) { return 0; }
    public int method_4480() { return 0; }
    public int method_4486() { return 0; }
    public int method_4489() { return 0; }
    public long method_4490() { return 0L; }
    public double method_4495() { return 0.0D; }
    public void method_4497(Boolean a) {}
    public boolean method_4498() { return false; }
    public void method_4500() {}
    public int method_4502() { return 0; }
    public int method_4506() { return 0; }
    public int method_4507() { return 0; }
    public boolean method_65966() { return false; }
}
