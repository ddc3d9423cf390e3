// Stand-in for the game's render class com.mojang.blaze3d.textures.AddressMode: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class AddressMode {
    public static Object CLAMP_TO_EDGE;
    public static Object REPEAT;
}
