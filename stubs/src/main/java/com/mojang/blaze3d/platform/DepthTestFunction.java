// Stand-in for the game's render class com.mojang.blaze3d.platform.DepthTestFunction: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.platform;

public class DepthTestFunction {
    public static Object EQUAL_DEPTH_TEST;
    public static Object GREATER_DEPTH_TEST;
    public static Object LEQUAL_DEPTH_TEST;
    public static Object LESS_DEPTH_TEST;
    public static Object NO_DEPTH_TEST;
}
