// Stand-in for the game's render class com.mojang.blaze3d.textures.TextureFormat: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public class TextureFormat {
    public static Object DEPTH32;
    public static Object RED8;
    public static TextureFormat RGBA8;
}
