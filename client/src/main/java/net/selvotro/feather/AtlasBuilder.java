/*
 * Packs the decoded frames of an animated image into one or more fixed-size RGBA canvases, uploads
 * each filled canvas as a GPU texture, and records frame timing for playback. Callers set the
 * source bytes and options, then call build. build checks state, decodes frames and places each
 * one in the next grid cell through drawFrame and renderFrame. It uploads the canvas whenever it
 * holds tilesPerAtlas frames or the frames run out. frameIndex (cell within the current canvas)
 * and textureIndex (which texture) are shared by build and uploadPendingTextures. getAtlas works
 * only after build has set the animation.
 */
package net.selvotro.feather;

import com.google.common.base.Preconditions;

import feather.lib.sentry.Breadcrumb;
import feather.lib.sentry.Sentry;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Locale;

import org.apache.logging.log4j.Logger;

public class AtlasBuilder {
   private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("AtlasBuilder");
   protected String atlasName;
   protected TextureLayout layout;
   protected CosmeticPlacement descriptor;
   /**
    * Native buffer of atlasWidth * atlasHeight * 4 bytes, reused for every texture of one build;
    * drawFrame writes into it and uploadPendingTextures uploads it.
    */
   protected ByteBuffer canvasBuffer;
   /**
    * Sized to layout.atlasCount in build and indexed by textureIndex, like managedTextures;
    * entries are set on a successful upload and nulled again when an upload fails.
    */
   protected RhiTexture[] textures;
   protected ManagedTexture[] managedTextures;
   protected SamplerDesc sampler = SamplerDesc.LINEAR_CLAMP;
   protected FrameAnimation2 animation;
   protected byte[] sourceBytes;
   /**
    * Cell position within the current canvas; build counts it up to layout.tilesPerAtlas, uploads,
    * then resets it to 0.
    */
   protected int frameIndex = 0;
   protected int textureIndex = 0;
   protected int totalFrames = 0;
   /**
    * tileWidth and tileHeight stay 0 until the first build adopts the decoded size; later builds
    * must match it or return false.
    */
   protected int tileWidth;
   protected int tileHeight;
   protected int[] specifiedFrames;
   /**
    * Exactly 1.0 selects the byte-copy path in renderFrame; any other value selects the sampled
    * path.
    */
   protected float quality = 1.0F;
   protected boolean scalingDisabled = false;

   public AtlasBuilder(TextureLayout data) {
      this.layout = data;
   }

   /**
    * Called first by build: checkState throws IllegalStateException without a layout, and
    * checkNotNull throws NullPointerException without source bytes.
    */
   protected void validate() {
      Preconditions.checkState(this.layout != null);
      Preconditions.checkNotNull(this.sourceBytes);
   }

   public void setSourceBytes(byte[] source) {
      this.sourceBytes = source;
   }

   public void setSampler(SamplerDesc sampler) {
      this.sampler = sampler;
   }

   public void setQuality(float quality) {
      this.quality = quality;
   }

   public void disableScaling() {
      this.scalingDisabled = true;
   }

   public void setSpecifiedFrames(int[] specifiedFrames) {
      this.specifiedFrames = specifiedFrames;
   }

   /**
    * The path is chosen by exact float comparison, so 0.999 still takes drawScaled; anything
    * thrown, checked or not, is rethrown wrapped in a RuntimeException.
    */
   protected void renderFrame(Rect2i frameSubRect, ByteBuffer frameImageBuffer, int canvasStartPos) {
      try {
         if (this.quality == 1.0F) {
            this.drawUnscaled(frameSubRect, frameImageBuffer, canvasStartPos);
         } else {
            this.drawScaled(frameSubRect, frameImageBuffer, canvasStartPos);
         }
      } catch (Throwable e) {
         throw new RuntimeException(e);
      }
   }

   // Samples the source frame with a step of 1 / quality per canvas pixel.
   private void drawScaled(Rect2i frameSubRect, ByteBuffer frameImageBuffer, int canvasStartPos) {
      int frameRightSide = this.clampToCanvas(frameSubRect.x + frameSubRect.width, this.layout.sourceWidth);
      this.clampToCanvas(frameSubRect.y + frameSubRect.height, this.layout.sourceHeight);
      // Int views read and write whole 4-byte pixels, so the indices in this method count pixels,
      // unlike the byte offsets in drawUnscaled.
      IntBuffer frameImageBufferInt = frameImageBuffer.asIntBuffer();
      IntBuffer canvasInt = this.canvasBuffer.asIntBuffer();
      float yStep = 1.0F / this.quality;
      float xStep = 1.0F / this.quality;
      int cy = 0;

      for (float y = frameSubRect.y; y < frameSubRect.height / this.quality - 1.0F; cy++) {
         // Each canvas row cy moves one full atlas row, atlasWidth pixels, down from the cell's
         // top-left pixel.
         int canvasIndex = canvasStartPos + cy * this.layout.atlasWidth;
         // Row start in the source, divided by quality; for example, sourceWidth 64, y 3, x 0 and
         // quality 0.5 give (64 * 3 + 0) / 0.5 = 384.
         int defaultStartPos = (int)((this.layout.sourceWidth * (int)y + frameSubRect.x) / this.quality);
         int cx = 0;

         for (float x = (float)defaultStartPos; x < defaultStartPos + (frameRightSide / this.quality - frameSubRect.x) - 1.0F; cx++) {
            canvasInt.put(canvasIndex + cx, frameImageBufferInt.get((int)x));
            x += xStep;
         }

         y += yStep;
      }
   }

   // Copies the frame row by row into the canvas; indices are in bytes (4 per RGBA pixel).
   private void drawUnscaled(Rect2i frameSubRect, ByteBuffer frameImageBuffer, int canvasStartPos) {
      int frameRightSide = this.clampToCanvas(frameSubRect.x + frameSubRect.width, this.layout.sourceWidth);
      this.clampToCanvas(frameSubRect.y + frameSubRect.height, this.layout.sourceHeight);
      int cy = 0;
      int y = frameSubRect.y;
      int canvasIndex;

      for (int canvasLimit = frameSubRect.height; y < canvasLimit; cy++) {
         canvasIndex = canvasStartPos + cy * this.layout.atlasWidth;
         // The start position arrives in pixels and is multiplied by 4 here to become a byte
         // offset into canvasBuffer.
         canvasIndex *= 4;
         // A fresh read-only view per row lets position and limit select one source row without
         // moving frameImageBuffer's own position or limit.
         ByteBuffer slice = frameImageBuffer.asReadOnlyBuffer();
         // For sourceWidth 32, y 2, x 0 and frameRightSide 32, the row spans bytes 256 to 384,
         // which is 128 bytes or 32 pixels.
         slice.position((this.layout.sourceWidth * y + frameSubRect.x) * 4);
         slice.limit(slice.position() + (frameRightSide - frameSubRect.x) * 4);
         this.canvasBuffer.position(canvasIndex);
         // put copies the slice's remaining bytes at canvasIndex and advances canvasBuffer's
         // position, which uploadPendingTextures rewinds before uploading.
         this.canvasBuffer.put(slice);
         y++;
      }
   }

   /**
    * Returns val unchanged when it is at most max, otherwise max, warning only in debug mode; for
    * example, 70 with max 64 yields 64.
    */
   private int clampToCanvas(int val, int max) {
      if (val <= max) {
         return val;
      } else {
         if (WishFlags.isDebug()) {
            LOGGER.warn("Frame cannot be fit into the canvas");
         }

         return max;
      }
   }

   /**
    * Maps frameIndex to a cell in row-major order: with tilesPerRow 4 and 16x16 cells, frameIndex
    * 6 is column 2, row 1, so it starts at pixel (32, 16), i.e. canvasStartPos 16 * atlasWidth +
    * 32. The rect always covers one whole cell from the frame image's (0, 0).
    */
   protected void drawFrame(ByteBuffer frameImageBuffer) {
      int frameX = this.frameIndex % this.layout.tilesPerRow;
      int frameXpx = frameX * this.layout.cellWidth;
      int frameY = (int)Math.floor((float)this.frameIndex / (float)this.layout.tilesPerRow);
      int frameYpx = frameY * this.layout.cellHeight;
      int canvasStartPos = frameYpx * this.layout.atlasWidth + frameXpx;
      Rect2i fullRect = new Rect2i(0, 0, this.layout.cellWidth, this.layout.cellHeight);
      this.renderFrame(fullRect, frameImageBuffer, canvasStartPos);
   }

   /**
    * Returns false on a tile-size mismatch or a failed upload; decoder and other exceptions are
    * wrapped in a RuntimeException. frameIndex and textureIndex are reset so filling restarts at
    * the first texture's first cell.
    */
   public boolean build(CosmeticPlacement descriptor, String name, String decoderName) {
      this.validate();
      // Disabling scaling overrides any setQuality value, so the sizes below are unscaled and
      // frames take the byte-copy path.
      if (this.scalingDisabled) {
         this.quality = 1.0F;
      }

      this.descriptor = descriptor;
      this.frameIndex = 0;
      this.textureIndex = 0;

      // try-with-resources closes the decoder on the early return false paths too.
      try (ImageFrameDecoder decoder = ImageDecoderFactory.decode(decoderName, this.sourceBytes, this.specifiedFrames)) {
         int decodedWidth = (int)((float)decoder.getHeight() * this.quality);
         int decodedHeight = (int)((float)decoder.getFrameCount2() * this.quality);
         if (this.tileWidth == 0 || this.tileHeight == 0) {
            this.tileWidth = decodedWidth;
            this.tileHeight = decodedHeight;
         }

         if (this.tileWidth != decodedWidth || this.tileHeight != decodedHeight) {
            LOGGER.error("[Wish::AtlasBuilder] Tiles should be the same size: current tile {}x{} vs canvas {}x{}", this.tileWidth, this.tileHeight, decodedWidth, decodedHeight);
            return false;
         }

         int frameCount = decoder.getWidth();
         // The lines after this read atlasCount, atlasWidth and atlasHeight from the layout, so
         // this call must come before the allocations.
         this.layout.layout(decodedWidth, decodedHeight, frameCount);
         this.atlasName = name;
         this.textures = new RhiTexture[this.layout.atlasCount];
         this.managedTextures = new ManagedTexture[this.layout.atlasCount];
         this.canvasBuffer = BufferUtil.allocateNative(this.layout.atlasWidth * this.layout.atlasHeight * 4);
         int[] durations = new int[frameCount];
         // Running totals per frame: durations 100, 100, 150 give sums 100, 200, 350 and a
         // framesCycleTime of 350.
         int[] durationSums = new int[frameCount];
         int durationIndex = 0;
         boolean staticDuration = true;
         int framesCycleTime = 0;

         for (ImageFrameDecoder.Frame frame : decoder) {
            ByteBuffer frameImageBuffer = frame.getPixels();
            this.drawFrame(frameImageBuffer);
            durations[durationIndex] = frame.getDuration();
            framesCycleTime += frame.getDuration();
            durationSums[durationIndex] = framesCycleTime;
            ++this.totalFrames;
            ++durationIndex;
            // Comparing each duration with the previous one is enough, because equality carries
            // along the whole chain; one differing neighbour clears staticDuration for good.
            if (durationIndex >= 2 && staticDuration && durations[durationIndex - 2] != durations[durationIndex - 1]) {
               staticDuration = false;
            }

            ++this.frameIndex;
            // The canvas is full: upload it and start filling the next texture.
            if (this.frameIndex == this.layout.tilesPerAtlas) {
               boolean success = this.uploadPendingTextures();
               if (!success) {
                  return false;
               }

               this.frameIndex = 0;
               ++this.textureIndex;
            }
         }

         // Uploads the partly filled last canvas; skipped when the frames ended exactly on a full
         // canvas, which the loop already uploaded and reset.
         if (this.frameIndex > 0 && !this.uploadPendingTextures()) {
            return false;
         }
         // Equal durations give a FrameAnimation from the frame count and the first duration;
         // otherwise AnimatedFrameSelector gets the durations, running sums and cycle time. Only
         // this line sets animation, so getAtlas depends on build getting this far.
         this.animation = staticDuration ? new FrameAnimation(frameCount, durations[0]) : new AnimatedFrameSelector(durations, durationSums, framesCycleTime);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }

      return true;
   }

   public AnimationAtlas getAtlas() {
      if (this.animation == null) {
         throw new RuntimeException("[Wish::AtlasBuilder] Atlas was not built successfully");
      } else {
         return new AnimationAtlas(this.descriptor, this.atlasName, this.textures, this.managedTextures, this.sampler, this.animation, this.layout, this.quality);
      }
   }

   /**
    * Returns false without work when the canvas holds no frames. Otherwise creation runs through
    * RenderTask.runAndGetInt; success needs both a zero code and the flag in success[0], a
    * one-element array because the lambda can only capture effectively final locals.
    */
   public boolean uploadPendingTextures() {
      if (this.frameIndex <= 0) {
         return false;
      }

      // Local copy so both lambdas capture a fixed index.
      int textureIndex = this.textureIndex;
      boolean[] success = new boolean[]{false};
      int error = RenderTask.runAndGetInt(
         () -> {
            // The name joins the lowercased atlas name, a combined hash of layout and descriptor,
            // and the texture index, e.g. "fire/12345/0".
            String name = String.format(
               Locale.ROOT,
               "%s/%d/%d",
               this.atlasName.toLowerCase(Locale.ROOT),
               FunctionUtils.combineHash(this.layout.hashCode(), this.descriptor.hashCode()),
               textureIndex
            );
            // Puts made while drawing moved the position, so it is reset to 0 so the upload reads
            // the canvas from its start.
            this.canvasBuffer.rewind();
            TextureDesc desc = TextureDesc.texture2d(this.layout.atlasWidth, this.layout.atlasHeight, TextureFormat2.RGBA8_UNORM).build();
            RhiTexture rhiTexture = null;
            ManagedTexture managedTexture = null;

            try {
               rhiTexture = RhiTexture.create(name, desc);
               if (rhiTexture == null) {
                  return;
               }

               RhiTextureUploadDesc uploadDesc = RhiTextureUploadDesc.create2d(rhiTexture.getWidth(), rhiTexture.getHeight(), TextureFormat2.RGBA8_UNORM)
                  .build();
               rhiTexture.upload(uploadDesc, this.canvasBuffer);
               managedTexture = MinecraftTextureManager.createTexture(name, rhiTexture.getHandle()).register();
               this.textures[textureIndex] = rhiTexture;
               // Nulling the locals after storing hands ownership to the arrays, so the catch
               // block releases only what this attempt created but did not store; managedTexture
               // is handled the same way.
               rhiTexture = null;
               this.managedTextures[textureIndex] = managedTexture;
               managedTexture = null;
               success[0] = true;
            } catch (Exception e) {
               AtlasBuilder.LOGGER.error("Exception during texture creation in atlas {}: {}", this.atlasName, e.getMessage());
               if (managedTexture != null) {
                  MinecraftTextureManager.releaseTexture(managedTexture.getLocation());
               }

               if (rhiTexture != null) {
                  rhiTexture.close();
               }
            }
         },
         "AtlasBuilder::uploadTexture"
      );
      if (error == 0 && success[0]) {
         return true;
      } else {
         // On failure, release every texture created so far for this atlas.
         RenderTask.runAndGetInt(
            () -> {
               // Runs up to and including textureIndex, so textures from earlier canvases of this
               // build are released too; nulled entries are skipped on a repeat.
               for (int ind = 0; ind <= textureIndex; ind++) {
                  if (this.managedTextures[ind] != null) {
                     MinecraftTextureManager.releaseTexture(this.managedTextures[ind].getLocation());
                     this.managedTextures[ind] = null;
                  }

                  if (this.textures[ind] != null) {
                     this.textures[ind].close();
                     this.textures[ind] = null;
                  }
               }
            },
            "AtlasBuilder::uploadTexture::closeTextures"
         );
         // A breadcrumb is added only for a nonzero code; a zero code with the flag unset, after
         // an exception or a null texture, leaves only the catch block's log, if any.
         if (error != 0) {
            LOGGER.info("Error uploading a texture [{}]: {}", textureIndex, error);
            Breadcrumb breadcrumb = new Breadcrumb();
            breadcrumb.setCategory("AtlasBuilder");
            breadcrumb.setMessage("Error uploading a texture");
            breadcrumb.setData("Atlas: ", this.atlasName);
            breadcrumb.setData("Texture index: ", Integer.toString(textureIndex));
            breadcrumb.setData("Error code: ", Integer.toString(error));
            Sentry.addBreadcrumb(breadcrumb);
         }

         return false;
      }
   }
}
