/*
 * Draws a panorama background from six AVIF images in the classpath assets in place of the
 * inherited cube map. The constructor decodes each face with CubeMapLoader, uploads it as a 2D GL
 * texture and binds all six by name into one Pipeline. Each later method_3156 call sets the view
 * uniforms and draws one quad through CubeRenderer. If any face fails to load or upload, every
 * texture id is deleted and zeroed, and drawing is handed to the cube map reached through
 * GameRendererAccessor. Because of the GL calls, the constructor must run where a GL context is
 * current.
 */
package net.selvotro.feather;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;

import net.selvotro.favif.AvifDecoder;
import net.selvotro.feather.mixin.client.GameRendererAccessor;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_751;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public class PanoramaBackground extends class_751 {
   private static final String ASSETS_ROOT = "/assets/feather";
   private static final String PANORAMA_PATH_PREFIX = ASSETS_ROOT + "/textures/gui/panorama/panorama";
   private static final int FACE_COUNT = 6;

   /**
    * Entry i holds the texture made from panorama_i.avif, or 0 after a failed load.
    */
   private final int[] faceTextures = new int[6];
   private final boolean loaded;

   private final Pipeline pipeline;
   private final CubeRenderer renderer;

   public PanoramaBackground() {
      super(Identifiers.getRoot());

      // Textures load before the pipeline is built, so the sampler calls below receive the final
      // ids, zeros included.
      loaded = loadTextures(PANORAMA_PATH_PREFIX, faceTextures);

      pipeline = new Pipeline("avif", PipelinePresets.getPipelineTwo()
              .setShader(ShaderProgramKey.create(class_290.field_1585, "core/cubemap_panorama.glsl"))
              .withDefaults()
              .setDepthTest(false, DepthFunction.LESS_OR_EQUAL)
              .setColorWriteMask(true, true, true, false)
              );
      // File 0 feeds PZ, 1 PX, 2 NZ, 3 NX, 4 NY and 5 PY, so renumbering the asset files changes
      // which sampler each image feeds.
      pipeline.getState().setSampler("u_Cubemap_PZ", faceTextures[0]);
      pipeline.getState().setSampler("u_Cubemap_PX", faceTextures[1]);
      pipeline.getState().setSampler("u_Cubemap_NZ", faceTextures[2]);
      pipeline.getState().setSampler("u_Cubemap_NX", faceTextures[3]);
      pipeline.getState().setSampler("u_Cubemap_NY", faceTextures[4]);
      pipeline.getState().setSampler("u_Cubemap_PY", faceTextures[5]);
      pipeline.getState().setTextureSampler("u_Cubemap_PZ", SamplerDesc.LINEAR_MIPMAP_LINEAR_CLAMP);
      pipeline.getState().setTextureSampler("u_Cubemap_PX", SamplerDesc.LINEAR_MIPMAP_LINEAR_CLAMP);
      pipeline.getState().setTextureSampler("u_Cubemap_NZ", SamplerDesc.LINEAR_MIPMAP_LINEAR_CLAMP);
      pipeline.getState().setTextureSampler("u_Cubemap_NX", SamplerDesc.LINEAR_MIPMAP_LINEAR_CLAMP);
      pipeline.getState().setTextureSampler("u_Cubemap_NY", SamplerDesc.LINEAR_MIPMAP_LINEAR_CLAMP);
      pipeline.getState().setTextureSampler("u_Cubemap_PY", SamplerDesc.LINEAR_MIPMAP_LINEAR_CLAMP);
      // Angles reach the shader in radians; renderPanorama converts pitch and yaw the same way.
      pipeline.getState().setFloat("u_FOV", 1.4835298f); // 85 deg

      renderer = new CubeRenderer();
      renderer.register(pipeline);
   }

   private static class_751 getCubeMap2() {
      return ((GameRendererAccessor)class_310.method_1551().field_1773).getCubeMap();
   }

   private static void drawVertex(class_287 consumer, float x, float y, float z, float u, float v, int alpha) {
      DrawHelper.getBuffer().position(false, x, y, z).texture(u, v).colorPacked(ColorUtil.withAlpha(-1, alpha)).finish(consumer);
   }

   private void renderPanorama(class_310 client, float pitch, float yaw, float alpha) {
      // Casting before dividing keeps the fraction: 1920 over 1080 gives about 1.778, where
      // integer division would give 1.
      float aspect = (float) client.method_22683().method_4489() / client.method_22683().method_4506();

      // These uniforms go into the shared pipeline state before the batch is begun and ended.
      pipeline.getState().setFloat("u_Aspect", aspect);
      pipeline.getState().setFloat("u_Pitch", (float) Math.toRadians(pitch));
      pipeline.getState().setFloat("u_Yaw", (float) Math.toRadians(yaw));
      pipeline.getState().setFloat("u_Alpha", alpha);

      class_287 consumer = renderer.begin(pipeline);
      // Four corners of the -1 to +1 square with UVs from 0 to 1; vertex alpha stays 255, and the
      // alpha argument reaches the shader only as u_Alpha.
      drawVertex(consumer, -1f, -1f, 0f, 0f, 0f, 255);
      drawVertex(consumer, -1f, +1f, 0f, 0f, 1f, 255);
      drawVertex(consumer, +1f, +1f, 0f, 1f, 1f, 255);
      drawVertex(consumer, +1f, -1f, 0f, 1f, 0f, 255);
      renderer.endBatch();
   }

   @Override
   public void method_3156(class_310 client, float pitch, float yaw) {
      // Without all six faces, the call is delegated with the same pitch and yaw, so a background
      // is still drawn.
      if (!loaded) {
         getCubeMap2().method_3156(client, pitch, yaw);
         return;
      }
      renderPanorama(client, pitch, yaw, 1);
   }

   public int getFaceTexture(int index) {
      // Valid indices are 0 to 5; every entry is 0 when loading failed.
      return faceTextures[index];
   }

   public boolean isLoaded() {
      return loaded;
   }

   /**
    * Decodes numbered face files into one reusable direct buffer, taking width and height from the
    * first face. Each returned buffer is a read-only view over that same storage, so the next load
    * overwrites it; the caller must consume a face, as loadTextures does by uploading it, before
    * loading another.
    */
   static class CubeMapLoader {
      private final String basePath;
      private final int faceCount;

      private int width; // all dimensions are equal
      private int height;
      private ByteBuffer faceBuffer;
      private int nextFace = 0;

      CubeMapLoader(String basePath, int faceCount) {
         this.basePath = basePath;
         this.faceCount = faceCount;
      }

      public ByteBuffer nextBuffer() throws CubeLoadException {
         return loadFace(nextFace);
      }

      public ByteBuffer loadFace(int index) throws CubeLoadException {
         // An index past the last face yields null instead of throwing; hasNext lets nextBuffer
         // callers stop before this.
         if (index >= faceCount) {
            return null;
         }

         // nextFace advances before decoding, so a face that then fails is skipped by nextBuffer
         // rather than retried.
         nextFace = index + 1;
         String path = facePath(index);
         // try-with-resources accepts a null resource and skips close, which lets the null check
         // run inside the block.
         try (AvifDecoder decoder = decodeAvif(path)) {
            if (decoder == null) {
               throw new CubeLoadException("Cube segment #" + index + " is not a valid avif image");
            }

            int w = decoder.getWidth(), h = decoder.getHeight();
            int faceDataSize = 4; // Red + Green + Blue + Alpha
            // The first face sizes the buffer, for example 1024*1024*4 = 4,194,304 bytes; later
            // faces are compared by byte count against that capacity.
            if (faceBuffer == null) {
               width = w;
               height = h;
               faceBuffer = ByteBuffer.allocateDirect(width * height * faceDataSize);
            } else if (faceBuffer.capacity() != w * h * faceDataSize) { // different size? (not allowed)
               throw new CubeLoadException("Panorama source not of equal size");
            }

            // clear resets the position to 0 and the limit to capacity, so each decode writes from
            // the start.
            faceBuffer.clear(); // prepare the buffer to be written

            int decodeResult = decoder.nextFrame(faceBuffer);
            if (decodeResult != 0) {
               throw new CubeLoadException("Failed to decode cube segment #" + index
                     + ": " + AvifDecoder.resultToString(decodeResult));
            }

            return faceBuffer.asReadOnlyBuffer();
         } catch (FeatherException2 e) {
            // A FeatherException2 from reading or decoding is wrapped with the face index and kept
            // as the cause.
            throw new CubeLoadException("Failed to read cube segment #" + index, e);
         }
      }

      public boolean hasNext() {
         return nextFace < faceCount;
      }

      public int getFaceCount() {
         return faceCount;
      }

      public int getWidth() {
         return width;
      }

      public int getHeight() {
         return height;
      }

      private String facePath(int index) {
         // Index 3 gives /assets/feather/textures/gui/panorama/panorama_3.avif.
         return basePath + "_" + index + ".avif";
      }

      private AvifDecoder decodeAvif(String path) {
         try (ClasspathInputSource inputSource = Sources.fromText(path)) {
            ByteBuffer byteBuffer = inputSource.readByteBuffer();
            return AvifDecoder.create(byteBuffer);
         }
      }

      public static class CubeLoadException extends Exception {
         public CubeLoadException(String message) {
            super(message);
         }
         public CubeLoadException(String message, Throwable cause) {
            super(message, cause);
         }
      }
   }

   /**
    * Returns true with one id per face, or, on the first load exception or GL error, deletes what
    * was created, zeroes the array and returns false.
    */
   private static boolean loadTextures(String basePath, int[] textures) {
      boolean release = false;
      int faceCount = textures.length;
      CubeMapLoader loader = new CubeMapLoader(basePath, faceCount);

      // Create a number of texture ids equal to the amount of segments provided
      try {
         for (int i = 0; i < faceCount; i++) {
            // Arguments are evaluated left to right, so loadFace runs before getWidth and
            // getHeight read the size it set.
            textures[i] = uploadTexture(loader.loadFace(i), loader.getWidth(), loader.getHeight());
            if (GL11.glGetError() != GL11.GL_NO_ERROR) {
               // abort
               release = true;
               break;
            }
         }
      } catch (CubeMapLoader.CubeLoadException e) {
         e.printStackTrace();
         // abort and _don't apply_ the texture ids
         release = true;
      }

      // Slots never reached still hold 0, which glDeleteTextures ignores, so deleting the whole
      // array covers every case.
      if (release) {
         // LWJGL needs a direct buffer in native byte order; flip sets the limit to the ids just
         // written.
         IntBuffer allocated = ByteBuffer.allocateDirect(textures.length * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
         allocated.put(textures);
         allocated.flip();

         GL11.glDeleteTextures(allocated);

         Arrays.fill(textures, 0);
         return false;
      }

      return true;
   }

   /**
    * The bytes are read as tightly packed RGBA rows, and the new texture is still bound to
    * GL_TEXTURE_2D on return.
    */
   private static int uploadTexture(ByteBuffer faceBuffer, int w, int h) {
      int id = GL11.glGenTextures();
      GraphicsDebugBridge.queueMessage(id, "Panorama (" + w + "x" + h + ")", 1000);
      GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);

      // Configure sampling and pixel unpacking
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, 0);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MIN_LOD, 0);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LOD, 0);
      GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL14.GL_TEXTURE_LOD_BIAS, 0.f);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
      GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
      // Pixel-store state is global, so it is reset here; an alignment of 4 fits 4-byte pixels, so
      // rows of any width need no padding.
      GL11.glPixelStorei(GL11.GL_UNPACK_ROW_LENGTH, 0);
      GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_PIXELS, 0);
      GL11.glPixelStorei(GL11.GL_UNPACK_SKIP_ROWS, 0);
      GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 4);

      GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, faceBuffer);
      GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);

      return id;
   }

}
