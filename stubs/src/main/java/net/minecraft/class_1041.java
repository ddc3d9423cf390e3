// Stand-in for the game class net.minecraft.class_1041 (intermediary name), the game's window: a plain stand-in written
// from the client's uses of it, with no native window; it holds a size (the game's default 854x480), a GUI scale and
// the scaled size that follows from them.
package net.minecraft;

public class class_1041 {
    private int width = 854;
    private int height = 480;
    private int scale = 1;
    private boolean fullscreen;
    private String title = "";

    // Sets the GUI scale; the scaled size follows.
    public void method_15997(int a) { scale = Math.max(1, a); }
    public void method_24286(String a) { title = a; }
    // The largest scale up to the asked one (0: as large as fits) that leaves at least 320x240 scaled pixels.
    public int method_4476(int a0, boolean a1) {
        int fit = 1;
        while (fit != a0 && fit < width && fit < height && width / (fit + 1) >= 320 && height / (fit + 1) >= 240) {
            fit++;
        }
        return a1 && fit % 2 != 0 ? fit + 1 : fit;
    }
    public int method_4480() { return width; }
    public int method_4486() { return (width + scale - 1) / scale; }
    public int method_4489() { return width; }
    // No native window: the handle is 0.
    public long method_4490() { return 0L; }
    public double method_4495() { return scale; }
    public void method_4497(Boolean a) {}
    public boolean method_4498() { return fullscreen; }
    public void method_4500() { fullscreen = !fullscreen; }
    public int method_4502() { return (height + scale - 1) / scale; }
    public int method_4506() { return height; }
    public int method_4507() { return height; }
    public boolean method_65966() { return false; }
}
