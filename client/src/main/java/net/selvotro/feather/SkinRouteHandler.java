/*
 * Serves rendered player skin images over two GET routes, registered when the handler is
 * constructed. For each request createSkinHandler parses the ref as a UUID and reads the width
 * parameter. It then fetches the skin with a ten-second timeout and passes it to renderFace or
 * renderBody, which schedule an off-screen render in the GUI_END phase. createTextureResponder
 * encodes the resulting texture as PNG and answers through the ResultCallback.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.FWorldPose;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

@Singleton
public class SkinRouteHandler {

    private static final int DEFAULT_SIZE = 64;
    /**
     * The face is drawn at size / 1.125 and the hat overlay at full size, so the overlay overhangs
     * the face on every side.
     */
    private static final float HEAD_SCALE = 1.125F;

    @Inject
    SkinRouteHandler() {
        EndpointRegistry2 router = EndpointRegistry2.getInstance();
        router.register(HttpMethod2.GET, "/skin/face/{ref}", createSkinHandler(this::renderFace));
        router.register(HttpMethod2.GET, "/skin/fullbody/{ref}", createSkinHandler(this::renderBody));
    }

    private void renderFace(PlayerSkin skin, int size, ResultCallback callback) {
        ScheduledRenderRequest.builder()
                .name("SkinFace")
                .phase(RenderPhase.GUI_END)
                .outputSize(size, size)
                .useDefaultLights()
                .modelViewMatrix(new Matrix4f())
                .render(scene -> {
                    Transform transform = Transform.of2D(new Matrix3x2f(), 0);
                    // Example: size 64 gives head about 56.89 and inset about 3.56, which centres
                    // the face in the output.
                    float head = size / HEAD_SCALE;
                    float inset = (size - head) / 2.0f;
                    // Face UV rect of the 64x64 skin, then the hat overlay drawn over it at full size.
                    scene.submit(new BackgroundRenderCommand(
                            RenderState.OPAQUE_BLEND,
                            transform,
                            inset,
                            inset,
                            0.0f,
                            head,
                            head,
                            BoxStyle.BoxStyleBuilder.obtain()
                                    .setBackground(new TextureView(skin.getTexture(), 8f, 8f, 8, 8, 64, 64))
                                    .build()
                    ));
                    // The hat layer passes 1.0 where the face passes 0.0 after the two offsets,
                    // and samples the 8x8 region at 40,8 instead of 8,8.
                    scene.submit(new BackgroundRenderCommand(
                            RenderState.OPAQUE_BLEND,
                            transform,
                            0.0f,
                            0.0f,
                            1.0f,
                            size,
                            size,
                            BoxStyle.BoxStyleBuilder.obtain()
                                    .setBackground(new TextureView(skin.getTexture(), 40f, 8f, 8, 8, 64, 64))
                                    .build()
                    ));
                })
                .onComplete(createTextureResponder(callback))
                .schedule();
    }

    private void renderBody(PlayerSkin skin, int width, ResultCallback callback) {
        // Output height is ceil(width * 1.7); e.g. width 64 gives 109. In the model-view matrix
        // JOML applies the translate to each point before the scale, so the 0.1 shift happens
        // before x is stretched by 1.7 and y is flipped.
        ScheduledRenderRequest.builder()
                .name("SkinBody")
                .phase(RenderPhase.GUI_END)
                .outputSize(width, (int) Math.ceil(width * 1.7))
                .useAlternateLights()
                .orthographic(-1F, 1F, -1F, 1F, -1000F, 1000F)
                .modelViewMatrix(new Matrix4f().scale(1.7F, -1F, 1F).translate(0F, 0.1F, 0F))
                .render(scene -> scene.submit(new PlayerPreview(
                        new FWorldPose(),
                        RenderStateConverter.toRenderData(new PreviewPlayerModel(skin), 0xF000F0, 1.0F, true, null),
                        null,
                        0,
                        0,
                        1F,
                        -30F,
                        10F,
                        new Vector3f2(0F, 16F, 0F)
                )))
                .onComplete(createTextureResponder(callback))
                .schedule();
    }

    private EventHandler createSkinHandler(SkinRenderer renderer) {
        // The size handed to the renderer is the face's edge length or the body's width. An
        // unparsable ref fails the request before any skin fetch.
        return (context, callback) -> {
            UUID player = parseUuid(context.lookup("ref"));
            if (player == null) {
                callback.onFailure("Invalid player ref");
                return;
            }

            int size = parseSize(context.resolveAlias("width"));
            SkinFetcher.fetchSkin(player, Duration.ofSeconds(10L), skin ->
                    renderer.render(skin, size, callback)
            );
        };
    }

    private Consumer<ManagedResource<RhiTexture>> createTextureResponder(ResultCallback callback) {
        // A missing texture or a PNG encoding IOException reports failure; otherwise the PNG bytes
        // are sent with IMAGE_PNG content type.
        return resource -> {
            RhiTexture texture = resource.get();
            if (texture != null) {
                Resource response = new ResponseBuffer();
                response.loadFrom(ContentType.IMAGE_PNG);

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(TextureCapture.captureTexture(texture), "PNG", out);
                } catch (IOException e) {
                    callback.onFailure(e.getMessage());
                    return;
                }

                response.loadBytes(out.toByteArray());
                callback.onResult(response);
            } else {
                callback.onFailure("Render produced no texture");
            }
        };
    }

    /**
     * Missing, unparsable, zero or negative values fall back to 64; e.g. "abc" and "-5" give 64,
     * while "128" gives 128. No upper bound is applied.
     */
    private static int parseSize(@Nullable String raw) {
        if (raw == null) {
            return DEFAULT_SIZE;
        }

        try {
            int size = Integer.parseInt(raw);
            return size > 0 ? size : DEFAULT_SIZE;
        } catch (NumberFormatException e) {
            return DEFAULT_SIZE;
        }
    }

    private static @Nullable UUID parseUuid(@Nullable String ref) {
        if (ref == null) {
            return null;
        }

        try {
            return UUID.fromString(ref);
        } catch (IllegalArgumentException e) {
            // Only a 32-character string gets a second attempt, re-dashed into 8-4-4-4-12 groups;
            // any other length is rejected.
            if (ref.length() != 32) {
                return null;
            }

            // Accept the undashed 32-character form as well
            try {
                return UUID.fromString(
                        ref.substring(0, 8)
                        + '-'
                        + ref.substring(8, 12)
                        + '-'
                        + ref.substring(12, 16)
                        + '-'
                        + ref.substring(16, 20)
                        + '-'
                        + ref.substring(20)
                );
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    /**
     * Shape shared by renderFace and renderBody, so createSkinHandler can take either as a method
     * reference.
     */
    interface SkinRenderer {
        void render(PlayerSkin skin, int size, ResultCallback callback);
    }
}
