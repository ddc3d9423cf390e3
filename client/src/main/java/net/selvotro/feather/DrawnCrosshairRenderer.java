/*
 * Draws a user-made 15 by 15 crosshair, kept as a set of lit pixel indices in a JSON file.
 * CrosshairData reads the set when it is built and falls back to an empty set on any read error.
 * It then turns the set into a texture, and setPixels writes a new set back to the file before
 * rebuilding. The renderer draws that texture tinted with the given color and centered on the
 * current transform, then fires the crosshair event with the same rectangle.
 */
package net.selvotro.feather;

import com.google.common.reflect.TypeToken;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class DrawnCrosshairRenderer extends CrosshairRenderer2 {

    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("DrawnCrosshair");
    /**
     * Side length in pixels. Indices run from 0 to 224, row by row, so index 112 (row 7, column 7)
     * is the center pixel.
     */
    public static final int CROSSHAIR_SIZE = 15;

    private final CrosshairData crosshairData;

    public DrawnCrosshairRenderer(CrosshairModule crosshairModule, CrosshairData crosshairData) {
        super(crosshairModule);
        this.crosshairData = crosshairData;
    }

    @Override
    protected void drawCrosshair(ISceneCollector sceneCollector, ZLayerMatrixStack context, RenderState guiRedirector, int rawWidth, int rawHeight, int color) {

        ManagedTexture drawnCrosshair = this.crosshairData.crosshairTexture;
        // With no texture, or an invalid one, nothing is drawn and the crosshair event is not
        // fired either.
        if (drawnCrosshair != null && drawnCrosshair.isValid()) {

            // The scale sets both width and height; a scale of 15 gives a quad from -7.5 to 7.5 on
            // each axis around the origin.
            float size = (float) this.crosshairModule.getSizeScale();

            BoxStyle iconStyle = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(TextureView.fromTextureTinted(drawnCrosshair.getLocation(), color))
                .build();

            sceneCollector.submit(
                new BackgroundRenderCommand(
                    guiRedirector,
                    context.createTransform(),
                    -size / 2,
                    -size / 2,
                    0,
                    size, size,
                    iconStyle
                )
            );

            // Passes the same corner and size as the quad, so listeners get the drawn bounds.
            CrosshairListener.CROSSHAIR_EVENT.get().renderCrosshair(context, -size / 2, -size / 2, size, size);
        }

    }

    public static class CrosshairData {

        private final Path file;
        private final String name;
        /**
         * getPixels and copyPixels hand out copies, so only setPixels changes this set.
         */
        private final Set<Integer> pixels;
        @Nullable
        private RhiTexture texture;
        @Nullable
        ManagedTexture crosshairTexture;

        public CrosshairData(Path path) {
            this.file = path;
            // Removes every ".json" from the file name, so "dot.json" becomes "dot"; the result
            // labels the texture.
            this.name = path.getFileName().toString().replace(".json", "");
            Set<Integer> pixels;
            try (FileSource res = Sources.fromPath(path)) {
                pixels = res.read(new TypeToken<HashSet<Integer>>(){}.getType());
            } catch (Exception e) {
                // A missing or unreadable file gives an empty set, which renders as a fully
                // transparent texture.
                pixels = new HashSet<>();
            }
            this.pixels = pixels;

            this.rebuildTexture();
        }

        public CustomCrosshairPacket copyPixels() {
            return new CustomCrosshairPacket(List.copyOf(this.pixels));
        }

        public void handleUpdate(CustomCrosshairSettings message) {
            this.setPixels(message.getCrosshair());
        }

        public Set<Integer> getPixels() {
            return new HashSet<>(this.pixels);
        }

        /**
         * Replaces the set, writes it to the file, then rebuilds the texture. A failed write is
         * logged, and the set still changes in memory.
         */
        public void setPixels(Collection<Integer> pixels) {
            this.pixels.clear();
            this.pixels.addAll(pixels);

            try (FileSource res = Sources.fromPath(this.file)) {
                res.writeJson(this.pixels);
            } catch (Exception e) {
                LOGGER.error("Failed to save custom crosshair", e);
            }

            RenderTask.runAndGetInt(this::rebuildTexture, "Crosshair::updateCrosshair");
        }

        public void rebuildTexture() {
            // Releases the registered wrapper before closing the texture it points at, so no
            // registered location refers to a closed handle.
            if (this.crosshairTexture != null) {
                MinecraftTextureManager.releaseTexture(this.crosshairTexture.getLocation());
                this.crosshairTexture = null;
            }

            if (this.texture != null) {
                this.texture.close();
                this.texture = null;
            }

            // 15 × 15 pixels × 4 bytes = 900 bytes, one RGBA8 pixel per index.
            ByteBuffer buffer = BufferUtil.allocateNative(CROSSHAIR_SIZE * CROSSHAIR_SIZE * 4);
            for (int i = 0; i < CROSSHAIR_SIZE * CROSSHAIR_SIZE; i++) {
                // Indices outside 0 to 224 are never checked, so they stay in the set and the file
                // but do not show. Both written values have four equal bytes, so byte order cannot
                // change them: 0xFFFFFFFF is opaque white, which the tint then colors, and 0 is
                // fully transparent.
                if (this.pixels.contains(i)) {
                    buffer.putInt(0xFFFF_FFFF);
                } else {
                    buffer.putInt(0);
                }
            }
            // flip sets the limit to 900 and the position to 0, so the upload reads the bytes just
            // written.
            buffer.flip();

            TextureDesc desc = TextureDesc.texture2d(CROSSHAIR_SIZE, CROSSHAIR_SIZE, TextureFormat2.RGBA8_UNORM).build();
            this.texture = RhiTexture.create("drawn_crosshair_" + this.name, desc);
            this.texture.upload(RhiTextureUploadDesc.create2d(this.texture.getWidth(), this.texture.getHeight(), TextureFormat2.RGBA8_UNORM).build(), buffer);
            // This object closes the RhiTexture on the next rebuild, so the registered wrapper is
            // told not to take ownership of it.
            this.crosshairTexture = MinecraftTextureManager.createTexture("drawn_crosshair_" + this.name, this.texture.getHandle()).setTakesOwnership(false).register();
            this.crosshairTexture.onRelease();
        }

    }

}
