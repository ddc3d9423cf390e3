/*
 * Clears one mip level of a texture to a given color or depth/stencil value using
 * ARB_clear_texture, either the whole level or a rectangle of its first layer. Both methods follow
 * the same path. They read the GL texture id and the subresource's base mip level, push a
 * MemoryStack frame, then choose a branch from the format. Color formats receive the four RGBA
 * floats. Depth and depth-stencil formats receive the value packed to match the GL data type named
 * in each case. A null value for the format's aspect, or a format with neither aspect, clears
 * nothing.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.ARBClearTexture;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

@ApiStatus.Internal
public class TextureClearer implements ElementRenderer {
   /**
    * Clears every texel of the base mip level only. Other mip levels keep their contents.
    */
   @Override
   public void render(TextureView4 texture, TextureFormat2 format, @Nullable ClearStates.Color2 color, @Nullable ClearStates.DepthStencil depthStencil) {
      int glId = texture.getGlId();
      int level = texture.getSubresource().getBaseMipLevel();

      // The buffers below live on the thread's MemoryStack and are released when this block ends,
      // after the clear calls have used them.
      try (MemoryStack stack = MemoryStack.stackPush()) {
         // If the color is null, a color texture is left untouched. Formats with neither aspect
         // are skipped.
         if (format.hasColorAspect()) {
            if (color == null) {
               return;
            }

            // Four floats in RGBA order.
            FloatBuffer data = stack.floats(color.red, color.green, color.blue, color.alpha);
            // The format and type arguments describe the supplied data, not the texture, so GL
            // converts these floats into the texture's own internal format.
            ARBClearTexture.glClearTexImage(glId, level, GL11.GL_RGBA, GL11.GL_FLOAT, data);
         } else {
            if (!format.hasDepthStencilAspect()) {
               return;
            }

            // A null depthStencil leaves a depth texture untouched, the same way a null color does
            // for color formats.
            if (depthStencil != null) {
               // Any depth format not listed here falls to default and is not cleared.
               switch (format) {
                  case DEPTH16:
                     // Depth scaled to 16 bits. Depth 1.0 gives 65535, which narrows to the short
                     // bit pattern 0xFFFF.
                     ARBClearTexture.glClearTexImage(glId, level, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_SHORT, stack.shorts((short)(depthStencil.depth * 65535.0F)));
                     return;
                  case DEPTH24:
                  case DEPTH32:
                     // Depth scaled to 32 bits through long. A direct int cast would saturate at
                     // Integer.MAX_VALUE, while long-then-int keeps the low 32 bits, so 1.0 gives
                     // 0xFFFFFFFF.
                     ARBClearTexture.glClearTexImage(glId, level, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT, stack.ints((int)(long)(depthStencil.depth * 4.294967295E9)));
                     return;
                  case DEPTH32F:
                     // The float depth is passed unchanged, with no scaling, so 0.5 stays 0.5.
                     ARBClearTexture.glClearTexImage(glId, level, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, stack.floats(depthStencil.depth));
                     return;
                  case DEPTH24_STENCIL8:
                     // Packs 24 depth bits above 8 stencil bits. Depth 1.0 with stencil 1 gives
                     // 0xFFFFFF01. Depth 0.5 gives 0x7FFFFF in the top 24 bits.
                     ARBClearTexture.glClearTexImage(
                        glId, level, GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8, stack.ints(((int)(depthStencil.depth * 1.6777215E7F) & 16777215) << 8 | depthStencil.stencil & 0xFF)
                     );
                     return;
                  case DEPTH32F_STENCIL8:
                     // Uses two 32-bit words per texel: the raw float bits of depth, then the
                     // stencil word. Depth 1.0 gives 0x3F800000 in the first word.
                     ARBClearTexture.glClearTexImage(
                        glId, level, GL30.GL_DEPTH_STENCIL, GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV, stack.ints(Float.floatToRawIntBits(depthStencil.depth), depthStencil.stencil)
                     );
                  default:
               }
            }
         }
      }
   }

   /**
    * Same packing as the full-texture clear, restricted to one layer of the given rectangle.
    */
   @Override
   public void render(
      TextureView4 texture,
      int xoffset,
      int yoffset,
      int width,
      int height,
      TextureFormat2 format,
      @Nullable ClearStates.Color2 color,
      @Nullable ClearStates.DepthStencil depthStencil
   ) {
      int glId = texture.getGlId();
      int level = texture.getSubresource().getBaseMipLevel();

      try (MemoryStack stack = MemoryStack.stackPush()) {
         if (format.hasColorAspect()) {
            if (color == null) {
               return;
            }

            FloatBuffer data = stack.floats(color.red, color.green, color.blue, color.alpha);
            // A zoffset of 0 and a depth of 1 limit the clear to the first layer. With xoffset 4
            // and width 8, columns 4 through 11 are cleared.
            ARBClearTexture.glClearTexSubImage(glId, level, xoffset, yoffset, 0, width, height, 1, GL11.GL_RGBA, GL11.GL_FLOAT, data);
         } else {
            if (!format.hasDepthStencilAspect()) {
               return;
            }

            if (depthStencil != null) {
               switch (format) {
                  case DEPTH16:
                     // Same scaling as the full clear. Depth 0.5 gives 32767.5, which truncates to
                     // 32767 (0x7FFF).
                     ARBClearTexture.glClearTexSubImage(
                        glId, level, xoffset, yoffset, 0, width, height, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_SHORT, stack.shorts((short)(depthStencil.depth * 65535.0F))
                     );
                     return;
                  case DEPTH24:
                  case DEPTH32:
                     // Depth 0.5 gives 2147483647.5, which truncates through long to 0x7FFFFFFF.
                     ARBClearTexture.glClearTexSubImage(
                        glId, level, xoffset, yoffset, 0, width, height, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_UNSIGNED_INT, stack.ints((int)(long)(depthStencil.depth * 4.294967295E9))
                     );
                     return;
                  case DEPTH32F:
                     ARBClearTexture.glClearTexSubImage(
                        glId, level, xoffset, yoffset, 0, width, height, 1, GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, stack.floats(depthStencil.depth)
                     );
                     return;
                  case DEPTH24_STENCIL8:
                     // The & 0xFF mask keeps only the low 8 stencil bits, so a stencil of 257
                     // writes 1.
                     ARBClearTexture.glClearTexSubImage(
                        glId,
                        level,
                        xoffset,
                        yoffset,
                        0,
                        width,
                        height,
                        1,
                        GL30.GL_DEPTH_STENCIL,
                        GL30.GL_UNSIGNED_INT_24_8,
                        stack.ints(((int)(depthStencil.depth * 1.6777215E7F) & 16777215) << 8 | depthStencil.stencil & 0xFF)
                     );
                     return;
                  case DEPTH32F_STENCIL8:
                     // The depth word is the exact float bit pattern, so a depth written here
                     // reads back exactly, unlike the scaled integer formats.
                     ARBClearTexture.glClearTexSubImage(
                        glId,
                        level,
                        xoffset,
                        yoffset,
                        0,
                        width,
                        height,
                        1,
                        GL30.GL_DEPTH_STENCIL,
                        GL30.GL_FLOAT_32_UNSIGNED_INT_24_8_REV,
                        stack.ints(Float.floatToRawIntBits(depthStencil.depth), depthStencil.stencil)
                     );
                  default:
               }
            }
         }
      }
   }
}
