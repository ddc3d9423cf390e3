// Stand-in for the game's render class com.mojang.blaze3d.systems.RenderPass: a plain placeholder with only the members the client code uses; no game logic.
package com.mojang.blaze3d.systems;

public class RenderPass {
}
