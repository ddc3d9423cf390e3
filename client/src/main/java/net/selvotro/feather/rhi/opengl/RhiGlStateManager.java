/*
 * Declares the render state calls the client makes (clear values, depth, culling, blending,
 * stencil, masks, scissor, viewport, framebuffers, textures, pixel store) as one interface, so
 * callers do not touch the graphics API directly. The implementation is resolved once through
 * GuiceServices into the static instance field, and callers share that single object. Default
 * methods such as setColorMaskState, setScissorEnabled and deleteTextures only forward to the
 * abstract calls. The static flipDepthFunc reverses the direction of depth comparisons except when
 * the environment reports Vulkan support or macOS.
 */
package net.selvotro.feather.rhi.opengl;

import java.nio.IntBuffer;

import net.selvotro.feather.BlendFactor;
import net.selvotro.feather.ColorComponents;
import net.selvotro.feather.CullMode;
import net.selvotro.feather.DepthFunction;
import net.selvotro.feather.OperationType;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.PolygonMode;
import net.selvotro.feather.StencilOp;
import net.selvotro.feather.rhi.environment.RhiEnvironment;

import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.opengl.GL11;

@NotNullByDefault
public interface RhiGlStateManager {
    /**
     * Resolved once, when the interface is first initialized, so every caller shares one
     * implementation object.
     */
    RhiGlStateManager instance = GuiceServices.getInstance(RhiGlStateManager.class);

    void setClearColor(float red, float green, float blue, float alpha);

    void setClearDepth(double depth);

    void setDepthFunc(int func);

    void enableDepthTest();

    void disableDepthTest();

    void setCullMode(DepthFunction cullMode);

    /**
     * Swaps each less/greater pair and keeps strict or inclusive as it was: GL_LESS becomes
     * GL_GREATER and GL_LEQUAL becomes GL_GEQUAL. Other functions, such as GL_EQUAL or GL_ALWAYS,
     * pass through unchanged, and applying the flip twice returns the input.
     */
    static int flipDepthFunc(int func) {
        if (RhiEnvironment.service.hasVulkanSupport() || RhiEnvironment.service.isMacOS()) {
            return func;
        } else {
            return switch (func) {
                case GL11.GL_LESS -> GL11.GL_GREATER;
                case GL11.GL_GREATER -> GL11.GL_LESS;
                case GL11.GL_LEQUAL -> GL11.GL_GEQUAL;
                case GL11.GL_GEQUAL -> GL11.GL_LEQUAL;
                default -> func;
            };
        }
    }

    void enableBlend();

    void setDepthMask(boolean mask);

    void enableCullFace();

    void disableCullFace();

    void setBlendFunction(DepthFunction func, int srcRgbFactor, int dstRgbFactor);

    void setBlendEquation(int equation);

    void setStencilOp(StencilOp failOp, StencilOp zPassOp, StencilOp zFailOp);

    /**
     * Passes the four channel flags on in red, green, blue, alpha order.
     */
    default void setColorMaskState(ColorComponents state) {
        this.colorMask(state.r, state.g, state.b, state.a);
    }

    void colorMask(boolean red, boolean green, boolean blue, boolean alpha);

    void enableStencil();

    void disableStencil();

    void enablePolygonOffset();

    void setAlphaFunc(CullMode func);

    void disablePolygonOffset();

    void enableLogicOp();

    void setTexParameter(CullMode target, PolygonMode param);

    void setPolygonOffset(float factor, float units);

    void setColorMaskRgba(BlendFactor target, BlendFactor alpha, BlendFactor red, BlendFactor green);

    void setShadeModel(OperationType model);

    void enableScissor();

    void disableScissor();

    void setViewport(int x, int y, int width, int height);

    void scissor(int x, int y, int width, int height);

    /**
     * Lets a caller holding a boolean avoid branching between the two separate enable and disable
     * calls.
     */
    default void setScissorEnabled(boolean enabled) {
        if (enabled) {
            this.enableScissor();
        } else {
            this.disableScissor();
        }
    }

    void setActiveTexture(int texture);

    int getBoundFramebuffer();

    void bindFramebuffer(int target, int framebuffer);

    void setReadDrawFramebuffer(int readFramebuffer, int drawFramebuffer);

    int getBoundTexture();

    void deleteTexture(int vkImageView);

    /**
     * Walks from position to limit with absolute get, so the buffer's position is left unchanged.
     * A buffer with nothing remaining deletes nothing.
     */
    default void deleteTextures(IntBuffer ids) {
        for (int i = ids.position(); i < ids.limit(); i++) {
            this.deleteTexture(ids.get(i));
        }
    }

    void setPixelStore(int pname, int param);

    void setPolygonMode(int mode);

    void setLineWidth(int width);

    void setFrontFace(int mode);

    void setCullFaceSide(int mode);

    /**
     * Implementations that do not override this report -1.
     */
    default int getBufferDeletions() {
        return -1;
    }
}
