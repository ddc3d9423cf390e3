/*
 * Loads six square AVIF images from the classpath and uploads them into one RGBA8 cubemap texture
 * with a full mip chain. Each face file is named by the base path plus an underscore, the index
 * and .avif. The constructor calls loadCubemap once and records the texture and a loaded flag.
 * Every decode, size or GL failure logs an error and leaves the texture null and the flag false,
 * in which case getCubemapId returns 0. FaceLoader decodes into one reused direct buffer, so each
 * face must be uploaded before the next one is decoded. The first face's size fixes both the
 * buffer size and the cubemap size.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;

public class AvifPanoramaResources {

  private static final Logger logger = DevLog.getLogger(
      "AvifPanoramaResources");

  private static final String ASSET_ROOT = "/assets/feather";
  private static final String PANORAMA_PATH =
      ASSET_ROOT + "/" + "textures/gui/panorama/panorama";

  private static final int FACE_COUNT = 6;
  /**
   * Decode index i is uploaded to cubemap face FACE_ORDER[i]; for example, panorama_2.avif goes to
   * face 5.
   */
  private static final int[] FACE_ORDER = {
      4,  // POSITIVE_Z
      0,  // POSITIVE_X
      5,  // NEGATIVE_Z
      1,  // NEGATIVE_X
      2,  // POSITIVE_Y
      3   // NEGATIVE_Y
  };

  private final RhiTexture cubemap;
  private final boolean loaded;

  public AvifPanoramaResources() {
    RhiTexture cube = null;
    boolean ok = false;
    try {
      cube = loadCubemap(PANORAMA_PATH);
      // loadCubemap reports failures by returning null, so a null result also leaves loaded false.
      ok = cube != null;
    } catch (Exception e) {
      logger.error("Failed to create panorama cubemap texture", e);
      if (cube != null) {
        cube.close();
      }
    }
    cubemap = cube;
    loaded = ok;
  }

  public RhiTexture getCubemap() {
    return cubemap;
  }

  public int getCubemapId() {
    // Returns 0 when nothing was loaded or when the texture is not a GlRhiTexture, since
    // instanceof is false for null.
    return cubemap instanceof GlRhiTexture ? ((GlRhiTexture) cubemap).getGlId() : 0;
  }

  public boolean isLoaded() {
    return loaded;
  }

  private static RhiTexture loadCubemap(String panoramaPath) {
    FaceLoader loader = new FaceLoader(panoramaPath, FACE_COUNT);

    java.nio.ByteBuffer scratch;
    try {
      // The first face is decoded before the texture exists because its size decides the cubemap
      // size and the mip count. Its buffer is kept in scratch and uploaded first.
      scratch = loader.decodeFace(0);
    } catch (FaceLoader.DecodeException e) {
      logger.error("Failed to decode first panorama image", e);
      return null;
    }
    int width = loader.getWidth();
    int height = loader.getHeight();

    if (width != height) {
      logger.error("Panorama images must be square, got {}x{}", width, height);
      return null;
    }

    int mipLevels = computeMipLevels(width);

    // The texture carries no sampler: the renderer binds it with
    // linear mipmapped filtering, clamped to edge on all axes
    TextureDesc desc =
        TextureDesc.cubemap(width, TextureFormat2.RGBA8_UNORM)
            .mipLevels(mipLevels)
            .build();

    // Any pending GL error is read and logged here, so the later check reports only errors raised
    // by creation and upload. This check does not abort.
    int beforeErr = GL11.glGetError();
    if (beforeErr != 0) {
      logger.error("OpenGL error before cubemap creation: {}", beforeErr);
    }

    RhiTexture cubemap = RhiTexture.create("AvifPanorama/Cubemap", desc);

    try {
      // scratch still holds face 0 at this point. It must be uploaded before face 1 is decoded,
      // because decodeFace overwrites the same buffer.
      uploadFace(cubemap, FACE_ORDER[0], width, height, scratch);

      for (int i = 1; i < FACE_COUNT; i++) {
        java.nio.ByteBuffer pixels = loader.decodeFace(i);
        uploadFace(cubemap, FACE_ORDER[i], width, height, pixels);
      }

      // Mipmaps are generated only after all six faces are uploaded at level 0.
      DebugFlags.getInstance().getUploadQueue().generateMipmaps(cubemap);

      int afterErr = GL11.glGetError();
      if (afterErr != 0) {
        logger.error("OpenGL error after cubemap creation: {}", afterErr);
        cubemap.close();
        return null;
      }

      logger.info("Created panorama cubemap {}x{} with {} mip levels", width, height, mipLevels);
      return cubemap;
    } catch (Exception e) {
      logger.error("Failed to upload panorama faces to cubemap", e);
      cubemap.close();
      return null;
    }
  }

  private static void uploadFace(RhiTexture cubemap, int face, int width, int height,
      java.nio.ByteBuffer pixels) {
    // rewind sets the position to zero so the upload reads from the first pixel.
    pixels.rewind();
    cubemap.upload(
        RhiTextureUploadDesc.createCubeFace(
        face,
        0,
        width,
        height,
        TextureFormat2.RGBA8_UNORM).build(),
        pixels
    );
  }

  /**
   * Counts halvings down to 1, plus one. For example, a width of 1024 gives 11 levels (1024 down
   * to 1), and a width of 1 gives 1.
   */
  private static int computeMipLevels(int width) {
    int levels = 1;
    int size = width;
    while (size > 1) {
      size >>= 1;
      levels++;
    }
    return levels;
  }

  static class FaceLoader {

    private final String baseName;
    private final int faceCount;

    private int width;
    private int height;
    private java.nio.ByteBuffer buffer;

    private int currentFace = 0;

    FaceLoader(String baseName, int faceCount) {
      this.baseName = baseName;
      this.faceCount = faceCount;
    }

    public java.nio.ByteBuffer decodeFace(int index) throws DecodeException {
      // Indices at or past faceCount return null instead of throwing.
      if (index >= this.faceCount) {
        return null;
      }
      this.currentFace = index + 1;

      String fileName = faceFileName(index);
      try (net.selvotro.favif.AvifDecoder decoder = createDecoder(fileName)) {
        if (decoder == null) {
          throw new DecodeException(
              "Cube segment #" + index + " is not a valid avif image");
        }
        int width = decoder.getWidth();
        int height = decoder.getHeight();
        int bytesPerPixel = 4;

        // The first decoded face sizes the buffer at width times height times 4 bytes, for example
        // 1,048,576 bytes for 512 by 512. A later face with a different byte count throws
        // IllegalStateException, which loadCubemap's catch turns into a null result.
        if (this.buffer == null) {
          this.width = width;
          this.height = height;
          this.buffer = java.nio.ByteBuffer.allocateDirect(width * height * bytesPerPixel);
        } else if (this.buffer.capacity() != width * height * bytesPerPixel) {
          throw new IllegalStateException("Panorama source not of equal size");
        }

        // clear resets the position and limit, so the decoder's next frame replaces the previous
        // face's pixels.
        this.buffer.clear();
        int frameResult = decoder.nextFrame(this.buffer);
        if (frameResult != 0) {
          throw new DecodeException(
              "Failed to decode cube segment #" + index + ": "
                  + net.selvotro.favif.AvifDecoder.resultToString(frameResult));
        }

        return this.buffer;
      } catch (java.io.IOException e) {
        throw new DecodeException("Failed to read cube segment #" + index, e);
      }
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }

    private String faceFileName(int index) {
      return baseName + "_" + index + ".avif";
    }

    private net.selvotro.favif.AvifDecoder createDecoder(String resourcePath)
        throws java.io.IOException {
      // The resource is closed once AvifDecoder.create returns.
      try (ClasspathResource resource = ResourceSources.ofClasspath(resourcePath)) {
        return net.selvotro.favif.AvifDecoder.create(resource.readByteBuffer());
      }
    }

    public static class DecodeException extends Exception {

      public DecodeException(String s) {
        super(s);
      }

      public DecodeException(String s, Throwable e) {
        super(s, e);
      }
    }
  }
}
