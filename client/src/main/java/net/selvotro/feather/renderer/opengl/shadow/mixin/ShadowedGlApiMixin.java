/*
 * Mixin with an empty body whose only effect is its target list. That list holds LWJGL OpenGL core
 * classes from GL11C to GL46C, along with ARB, EXT and AMD extension classes.
 */
package net.selvotro.feather.renderer.opengl.shadow.mixin;

import org.spongepowered.asm.mixin.Mixin;

/**
 * This list alone decides which LWJGL classes reach the plugin's patching step, so adding or
 * removing a class here changes which GL entry points are patched.
 */
@Mixin({
    org.lwjgl.opengl.GL11C.class,
    org.lwjgl.opengl.GL13C.class,
    org.lwjgl.opengl.GL14C.class,
    org.lwjgl.opengl.GL15C.class,
    org.lwjgl.opengl.GL20C.class,
    org.lwjgl.opengl.GL30C.class,
    org.lwjgl.opengl.GL33C.class,
    org.lwjgl.opengl.GL40C.class,
    org.lwjgl.opengl.GL41C.class,
    org.lwjgl.opengl.GL44C.class,
    org.lwjgl.opengl.GL45C.class,
    org.lwjgl.opengl.GL46C.class,
    org.lwjgl.opengl.ARBMultitexture.class,
    org.lwjgl.opengl.ARBShaderObjects.class,
    org.lwjgl.opengl.ARBVertexBufferObject.class,
    org.lwjgl.opengl.ARBDrawBuffersBlend.class,
    org.lwjgl.opengl.AMDDrawBuffersBlend.class,
    org.lwjgl.opengl.EXTBlendFuncSeparate.class,
    org.lwjgl.opengl.EXTBlendMinmax.class,
    org.lwjgl.opengl.EXTBlendEquationSeparate.class,
    org.lwjgl.opengl.EXTDrawBuffers2.class,
    org.lwjgl.opengl.EXTFramebufferObject.class,
    org.lwjgl.opengl.EXTTextureInteger.class,
    org.lwjgl.opengl.ARBDrawBuffers.class,
    org.lwjgl.opengl.EXTPolygonOffsetClamp.class,
})
public class ShadowedGlApiMixin {

    // 目标类由 LwjglStateShadowMixinPlugin 在应用前进行字节码修补

}
