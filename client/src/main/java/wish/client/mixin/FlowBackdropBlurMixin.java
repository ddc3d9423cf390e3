/*
 * Replaces FlowCompositor's backdrop blur: drawBackdrop is cancelled, hasBackdropAt answers false,
 * and submitBackdropGeometry is taken over. The takeover resolves reflective handles once, then
 * reads the current frame's layer count, nodes and rectangles. For each layer it scales the node's
 * corner radii, shrinks them to fit the rectangle and submits a list of blur quads to the
 * collector. Quad lists are cached per node and rebuilt only when the rectangle, radii or target
 * size change. If the handles are missing or anything throws, the hook returns without cancelling
 * and Feather's own method runs.
 */
package wish.client.mixin;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.selvotro.feather.CornerRadii;
import net.selvotro.feather.FlowRenderFeature;
import net.selvotro.feather.QuadGeometry;
import net.selvotro.feather.SceneNode;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import wish.client.gui.CachedBlurMesh;

/**
 * Replaces Feather's split-layer backdrop blur with per-layer blur quads that
 * follow each node's rounded corner radii.
 *
 * Uses reflection for FlowCompositor$Frame internals (private class)
 * and a MethodHandle for ISceneCollector.submitGeometry.
 */
@Mixin(targets = "net.selvotro.feather.FlowCompositor", remap = false)
public class FlowBackdropBlurMixin {

    /**
     * scale multiplies the corner radii. targetWidth and targetHeight are passed to every quad, are stored as
     * fbW/fbH in the cache key, and must both be positive for anything to draw.
     */
    @Shadow private float scale;
    @Shadow private int targetWidth;
    @Shadow private int targetHeight;

    // ── Reflection caches for private net.selvotro.feather.FlowCompositor$Frame ──
    @Unique private static Field wish$fYlm;
    /**
     * Handles into the frame object read through currentFrame: clipCount is the layer count, clipNodes holds one node
     * per layer, and clipRects holds four floats per layer (x0, y0, x1, y1).
     */
    @Unique private static Field wish$fTim;
    @Unique private static Field wish$fTjw;
    @Unique private static Field wish$fYqo;

    /**
     * Handle to FlowRenderFeature.buildBackdropBlur(x0, y0, x1, y1, fbW, fbH), invoked with the
     * feature as its first argument; each call yields one QuadGeometry for one rectangle.
     */
    @Unique private static MethodHandle wish$mhCqiBuildQuad;
    /**
     * Unbound handle to ISceneCollector.submitGeometry; the collector is passed as the first
     * argument and the geometry as the second.
     */
    @Unique private static MethodHandle wish$mhSubmitGeometry;
    /**
     * Set before any lookup runs, so a failed init is never retried. Handles left null then make
     * the submit hook return early for good.
     */
    @Unique private static boolean wish$refInit = false;

    /**
     * Keyed by node identity, not equals. The map is per compositor instance and holds nodes
     * strongly until it is cleared.
     */
    @Unique
    private final Map<SceneNode, CachedBlurMesh> wish$blurCache = new IdentityHashMap<>();

    @Unique
    private static void wish$initReflection() {
        if (wish$refInit) return;
        wish$refInit = true;
        try {
            Class<?> ljClass = Class.forName("net.selvotro.feather.FlowCompositor");
            // currentFrame is read off this compositor instance on every submit, so each pass sees
            // that pass's frame.
            wish$fYlm = ljClass.getDeclaredField("currentFrame");
            wish$fYlm.setAccessible(true);

            // Order matters. The submit hook null-checks only currentFrame and the two handles. Those are
            // assigned after the clipCount, clipNodes and clipRects fields, so when the handles exist, those fields
            // were found too.
            Class<?> kyClass = Class.forName("net.selvotro.feather.FlowCompositor$Frame");
            wish$fTim = kyClass.getDeclaredField("clipCount");  wish$fTim.setAccessible(true);
            wish$fTjw = kyClass.getDeclaredField("clipNodes");   wish$fTjw.setAccessible(true);
            wish$fYqo = kyClass.getDeclaredField("clipRects");   wish$fYqo.setAccessible(true);

            MethodHandles.Lookup lk = MethodHandles.lookup();
            Method cqiBuildQuad = FlowRenderFeature.class.getDeclaredMethod(
                    "buildBackdropBlur", float.class, float.class, float.class, float.class, int.class, int.class);
            cqiBuildQuad.setAccessible(true);
            // setAccessible above lets unreflect produce a handle that can call the non-public
            // method.
            wish$mhCqiBuildQuad = lk.unreflect(cqiBuildQuad);

            Class<?> collectorIface = Class.forName("gg.telvavio.renderer.rendergraph.scene.ISceneCollector");
            Class<?> geomIface = Class.forName("gg.telvavio.renderer.rendergraph.scene.IGeometryData");
            Method submitMethod = collectorIface.getMethod("submitGeometry", geomIface);
            wish$mhSubmitGeometry = lk.unreflect(submitMethod);

        } catch (Throwable t) {
            // An error here can leave some fields set and others null; the null checks in the
            // submit hook decide whether it proceeds.
            System.err.println("[FlowBackdropBlurMixin] Reflection init error: " + t);
        }
    }

    /**
     * Cancels the split-layer blur path FlowCompositor.drawBackdrop(ISceneCollector).
     */
    @Inject(
        method = "drawBackdrop(Lgg/telvavio/renderer/rendergraph/scene/ISceneCollector;)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void wish$disableBrokenSplitLayerBlur(@Coerce Object collector, CallbackInfo ci) {
        // Cancelled unconditionally, so backdrop blur comes only from the submit hook below.
        ci.cancel();
    }

    /**
     * Always reports false so the split-layer blur texture path is not taken.
     */
    @Inject(method = "hasBackdropAt(I)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void wish$disableBrokenSplitLayerTexture(int textureId, CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }

    /**
     * Intercept FlowCompositor.submitBackdropGeometry(collector, feature) at HEAD.
     * Cancels the original and submits, per layer, blur quads clipped to the
     * layer's rounded corners.
     */
    @Inject(method = "submitBackdropGeometry(Lgg/telvavio/renderer/rendergraph/scene/ISceneCollector;"
                   + "Lnet/selvotro/feather/FlowRenderFeature;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void wish$onSubmitBackdropBlur(
            @Coerce Object collector,
            FlowRenderFeature feature,
            CallbackInfo ci) {
        wish$initReflection();
        // Returning without cancelling lets Feather's original submitBackdropGeometry run when
        // reflection failed or an argument is null.
        if (wish$fYlm == null || wish$mhCqiBuildQuad == null || wish$mhSubmitGeometry == null) return;
        if (collector == null || feature == null) return;
        try {
            Object frame = wish$fYlm.get(this);
            // A missing frame, no layers, a zero-sized target or missing arrays all cancel the
            // original, so nothing is drawn this pass.
            if (frame == null) {
                ci.cancel();
                return;
            }

            int layerCount = wish$fTim.getInt(frame);
            if (layerCount <= 0 || targetWidth <= 0 || targetHeight <= 0) {
                ci.cancel();
                return;
            }

            SceneNode[] layerNodes = (SceneNode[]) wish$fTjw.get(frame);
            float[] layerRects = (float[]) wish$fYqo.get(frame);
            if (layerNodes == null || layerRects == null) {
                ci.cancel();
                return;
            }

            // A non-positive scale falls back to 1, so radii are never multiplied by zero or a
            // negative number.
            float scaleFactor = (scale > 0f) ? scale : 1.0f;

            for (int idx = 0; idx < layerCount; idx++) {
                SceneNode node = layerNodes[idx];
                if (node == null) continue;

                // Layer idx reads floats 4*idx to 4*idx+3; for example, layer 2 reads indices 8 to
                // 11.
                int ri = idx * 4;
                float x0 = layerRects[ri], y0 = layerRects[ri + 1];
                float x1 = layerRects[ri + 2], y1 = layerRects[ri + 3];
                float w = x1 - x0, h = y1 - y0;
                // Layers half a pixel or thinner in either direction are skipped.
                if (w <= 0.5f || h <= 0.5f) continue;

                float rTL = 0f, rTR = 0f, rBR = 0f, rBL = 0f;
                // A null or throwing getCornerRadii leaves all radii at 0, and negative scaled
                // radii clamp to 0, so such a layer draws as a plain rectangle.
                try {
                    CornerRadii cr = node.getCornerRadii();
                    if (cr != null) {
                        rTL = Math.max(0f, cr.topLeft * scaleFactor);
                        rTR = Math.max(0f, cr.topRight * scaleFactor);
                        rBR = Math.max(0f, cr.bottomRight * scaleFactor);
                        rBL = Math.max(0f, cr.bottomLeft * scaleFactor);
                    }
                } catch (Throwable ignored) {}

                // All four radii shrink by the same factor when any pair along an edge is longer
                // than that edge. For example, w 20 with rTL 15 and rTR 15 gives a sum of 30, so
                // fit is 20/30 and each radius becomes 10.
                float fit = 1f;
                if (rTL + rTR > w && rTL + rTR > 0f) fit = Math.min(fit, w / (rTL + rTR));
                if (rBL + rBR > w && rBL + rBR > 0f) fit = Math.min(fit, w / (rBL + rBR));
                if (rTL + rBL > h && rTL + rBL > 0f) fit = Math.min(fit, h / (rTL + rBL));
                if (rTR + rBR > h && rTR + rBR > 0f) fit = Math.min(fit, h / (rTR + rBR));
                rTL *= fit; rTR *= fit; rBR *= fit; rBL *= fit;

                // Fields are compared with exact float equality, so any change in rectangle,
                // radius or target size builds a new mesh.
                CachedBlurMesh mesh = wish$blurCache.get(node);
                if (mesh == null
                        || mesh.x0 != x0 || mesh.y0 != y0 || mesh.x1 != x1 || mesh.y1 != y1
                        || mesh.rTL != rTL || mesh.rTR != rTR || mesh.rBR != rBR || mesh.rBL != rBL
                        || mesh.fbW != targetWidth || mesh.fbH != targetHeight) {
                    // Once more than 512 nodes are cached, the whole map is emptied before the new
                    // entry goes in. Entries for nodes no longer drawn otherwise stay, because the
                    // map keeps strong references.
                    if (wish$blurCache.size() > 512) {
                        wish$blurCache.clear();
                    }
                    mesh = new CachedBlurMesh();
                    mesh.x0 = x0; mesh.y0 = y0; mesh.x1 = x1; mesh.y1 = y1;
                    mesh.rTL = rTL; mesh.rTR = rTR; mesh.rBR = rBR; mesh.rBL = rBL;
                    mesh.fbW = targetWidth; mesh.fbH = targetHeight;
                    mesh.quads = wish$buildRoundedBlurQuads(
                            feature, x0, y0, x1, y1, rTL, rTR, rBR, rBL,
                            targetWidth, targetHeight);
                    wish$blurCache.put(node, mesh);
                }

                // Null quads are skipped. The cached list is resubmitted unchanged on every pass
                // where its key matches.
                int qLen = mesh.quads.size();
                for (int qi = 0; qi < qLen; qi++) {
                    QuadGeometry qg = mesh.quads.get(qi);
                    if (qg != null) {
                        wish$mhSubmitGeometry.invoke(collector, qg);
                    }
                }
            }
            // Cancels only after every layer is submitted. An exception before this point skips
            // the cancel, so the original method also runs.
            ci.cancel();
        } catch (Throwable ignored) {}
    }

    /**
     * Builds rounded backdrop blur quads without spline stencil passes.
     * Rectangular areas use one blur quad; corners use thin width-limited quads.
     */
    @Unique
    private static List<QuadGeometry>
    wish$buildRoundedBlurQuads(
            FlowRenderFeature feature,
            float x0, float y0, float x1, float y1,
            float rTL, float rTR, float rBR, float rBL,
            int fbW, int fbH) throws Throwable {

        // Each band's height is the larger of its two corner radii. When both bands are 0.75 or
        // less, the rectangle becomes one quad with square corners.
        float topRadius = Math.max(rTL, rTR);
        float bottomRadius = Math.max(rBL, rBR);
        if (topRadius <= 0.75f && bottomRadius <= 0.75f) {
            List<QuadGeometry> quads = new ArrayList<>(1);
            quads.add((QuadGeometry) wish$mhCqiBuildQuad.invoke(
                    feature, x0, y0, x1, y1, fbW, fbH));
            return quads;
        }

        // The strip count is the radius rounded up and kept between 12 and 96: radius 0.8 or 5
        // gives 12, radius 40 gives 40, and radius 200 gives 96.
        int topSteps = topRadius > 0.75f ? Math.max(12, Math.min(96, (int) Math.ceil(topRadius))) : 0;
        int bottomSteps = bottomRadius > 0.75f ? Math.max(12, Math.min(96, (int) Math.ceil(bottomRadius))) : 0;

        List<QuadGeometry> quads =
                new ArrayList<>(topSteps + bottomSteps + 1);

        if (topSteps > 0) {
            // Strips are equal height; for example, radius 6 over 12 strips gives 0.5 pixels each.
            float step = topRadius / (float) topSteps;
            for (int i = 0; i < topSteps; i++) {
                float ya = y0 + i * step;
                // The last strip ends exactly at y0 + topRadius instead of a summed step, so float
                // rounding leaves no gap before the middle band.
                float yb = i == topSteps - 1 ? y0 + topRadius : ya + step;
                // The inset is sampled 0.25 pixels inside the strip's top edge, as r - sqrt(r² -
                // (r - dy)²). For r 10 and dy 0.25, d is 9.75 and the square root of 100 - 95.06
                // is about 2.22, so the cut is about 7.78.
                float dy = ya - y0 + 0.25f;
                float leftCut = 0f;
                float rightCut = 0f;

                if (dy < rTL && rTL > 0f) {
                    float d = rTL - dy;
                    leftCut = rTL - (float) Math.sqrt(Math.max(0f, rTL * rTL - d * d));
                }
                if (dy < rTR && rTR > 0f) {
                    float d = rTR - dy;
                    rightCut = rTR - (float) Math.sqrt(Math.max(0f, rTR * rTR - d * d));
                }
                // Where the top band reaches into a bottom corner's arc, that corner's inset applies too.
                float dyB = y1 - yb + 0.25f;
                if (dyB < rBL && rBL > 0f) {
                    float d = rBL - dyB;
                    leftCut = Math.max(leftCut, rBL - (float) Math.sqrt(Math.max(0f, rBL * rBL - d * d)));
                }
                if (dyB < rBR && rBR > 0f) {
                    float d = rBR - dyB;
                    rightCut = Math.max(rightCut, rBR - (float) Math.sqrt(Math.max(0f, rBR * rBR - d * d)));
                }
                // Strips whose left and right insets leave 0.25 pixels of width or less are
                // dropped.
                if (x1 - rightCut > x0 + leftCut + 0.25f) {
                    quads.add((QuadGeometry)
                            wish$mhCqiBuildQuad.invoke(feature, x0 + leftCut, ya, x1 - rightCut, yb, fbW, fbH));
                }
            }
        }

        // The middle band spans between the two corner bands, or to the edge when that edge has
        // no strips. It is omitted when the bands meet or overlap.
        float cy0 = topSteps > 0 ? y0 + topRadius : y0;
        // When the two band heights add up to more than the height, cy1 equals cy0, and the bottom
        // strips cover only y1 - cy0. For example, h 30 with rTL 20 and rBR 20 gives both bands
        // 20, so the bottom strips span 10 pixels.
        float cy1 = bottomSteps > 0 ? Math.max(y1 - bottomRadius, cy0) : y1;
        if (cy1 > cy0 + 0.1f) {
            quads.add((QuadGeometry)
                    wish$mhCqiBuildQuad.invoke(feature, x0, cy0, x1, cy1, fbW, fbH));
        }

        // cy1 < y1 prevents a zero-height bottom band and a division into empty strips.
        if (bottomSteps > 0 && cy1 < y1) {
            float step = (y1 - cy1) / (float) bottomSteps;
            for (int i = 0; i < bottomSteps; i++) {
                float ya = cy1 + i * step;
                float yb = i == bottomSteps - 1 ? y1 : ya + step;
                // Bottom strips measure dy up from y1 at each strip's lower edge yb, mirroring the
                // top loop. The last strip ends exactly at y1.
                float dy = y1 - yb + 0.25f;
                float leftCut = 0f;
                float rightCut = 0f;

                if (dy < rBL && rBL > 0f) {
                    float d = rBL - dy;
                    leftCut = rBL - (float) Math.sqrt(Math.max(0f, rBL * rBL - d * d));
                }
                if (dy < rBR && rBR > 0f) {
                    float d = rBR - dy;
                    rightCut = rBR - (float) Math.sqrt(Math.max(0f, rBR * rBR - d * d));
                }
                if (x1 - rightCut > x0 + leftCut + 0.25f) {
                    quads.add((QuadGeometry)
                            wish$mhCqiBuildQuad.invoke(feature, x0 + leftCut, ya, x1 - rightCut, yb, fbW, fbH));
                }
            }
        }

        return quads;
    }

}
