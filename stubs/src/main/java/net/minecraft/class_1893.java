// Stand-in for the game class net.minecraft.class_1893 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1893 {
    public static class_5321 field_23071;
    public static class_5321 field_38223;
    public static class_5321 field_50157;
    public static class_5321 field_50158;
    public static class_5321 field_50159;
    public static class_5321 field_63420;
    public static class_5321 field_9095;
    public static class_5321 field_9096;
    public static class_5321 field_9097;
    public static class_5321 field_9098;
    public static class_5321 field_9099;
    public static class_5321 field_9100;
    public static class_5321 field_9101;
    public static class_5321 field_9103;
    public static class_5321 field_9104;
    public static class_5321 field_9105;
    public static class_5321 field_9106;
    public static class_5321 field_9107;
    public static class_5321 field_9108;
    public static class_5321 field_9109;
    public static class_5321 field_9110;
    public static class_5321 field_9111;
    public static class_5321 field_9112;
    public static class_5321 field_9113;
    public static class_5321 field_9114;
    public static class_5321 field_9115;
    public static class_5321 field_9116;
    public static class_5321 field_9117;
    public static class_5321 field_9118;
    public static class_5321 field_9119;
    public static class_5321 field_9120;
    public static class_5321 field_9121;
    public static class_5321 field_9122;
    public static class_5321 field_9123;
    public static class_5321 field_9124;
    public static class_5321 field_9125;
    public static class_5321 field_9126;
    public static class_5321 field_9127;
    public static class_5321 field_9128;
    public static class_5321 field_9129;
    public static class_5321 field_9130;
    public static class_5321 field_9131;
    public static class_5321 field_9132;
}
