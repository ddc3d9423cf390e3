// Stand-in for the game's render class com.mojang.blaze3d.textures.FilterMode: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR, NEAREST;
}
