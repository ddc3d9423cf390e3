// Stand-in for the game's render class com.mojang.blaze3d.platform.DepthTestFunction: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    EQUAL_DEPTH_TEST, GREATER_DEPTH_TEST, LEQUAL_DEPTH_TEST, LESS_DEPTH_TEST, NO_DEPTH_TEST;
}
