// Stand-in for the game's render class com.mojang.blaze3d.platform.SourceFactor: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.platform;

public enum SourceFactor {
    CONSTANT_ALPHA, CONSTANT_COLOR, DST_ALPHA, DST_COLOR, ONE, ONE_MINUS_CONSTANT_ALPHA, ONE_MINUS_CONSTANT_COLOR, ONE_MINUS_DST_ALPHA, ONE_MINUS_DST_COLOR, ONE_MINUS_SRC_ALPHA, ONE_MINUS_SRC_COLOR, SRC_ALPHA, SRC_COLOR, ZERO;
}
