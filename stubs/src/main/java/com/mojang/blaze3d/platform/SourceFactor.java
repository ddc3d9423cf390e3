// Stand-in for the game's render class com.mojang.blaze3d.platform.SourceFactor: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.platform;

public class SourceFactor {
    public static Object CONSTANT_ALPHA;
    public static Object CONSTANT_COLOR;
    public static Object DST_ALPHA;
    public static Object DST_COLOR;
    public static Object ONE;
    public static Object ONE_MINUS_CONSTANT_ALPHA;
    public static Object ONE_MINUS_CONSTANT_COLOR;
    public static Object ONE_MINUS_DST_ALPHA;
    public static Object ONE_MINUS_DST_COLOR;
    public static Object ONE_MINUS_SRC_ALPHA;
    public static Object ONE_MINUS_SRC_COLOR;
    public static Object SRC_ALPHA;
    public static Object SRC_COLOR;
    public static Object ZERO;
}
