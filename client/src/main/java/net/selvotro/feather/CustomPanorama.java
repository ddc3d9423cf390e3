/*
 * Draws the panorama as a custom quad when the injected AvifPanoramaRenderer reports support.
 * Otherwise it forwards the call to the panorama object the game renderer exposes through
 * GameRendererAccessor. The custom path reads the window size from method_22683, converts pitch
 * and yaw from degrees to radians, builds a quad, and submits it to the PhaseSceneQueue under
 * RenderPhase.GUI_END.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.GameRendererAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_751;

public class CustomPanorama extends class_751 {
    private final Provider<PhaseSceneQueue> renderQueue = GuiceServices.getProvider(PhaseSceneQueue.class);
    private final Provider<AvifPanoramaRenderer> panoramaQuad;

    public CustomPanorama() {
        super(Identifiers.getRoot());
        this.panoramaQuad = GuiceServices.getProvider(AvifPanoramaRenderer.class);
    }

    @Override
    public void method_3156(class_310 minecraft, float pitch, float yaw) {
        // If unsupported, divert to Vanilla's panorama
        if (!this.panoramaQuad.get().isSupported()) {
            getVanillaPanorama().method_3156(minecraft, pitch, yaw);
            return;
        }
        // Alpha is fixed at 1 on this path.
        renderCustomPanorama(minecraft, pitch, yaw, 1);
    }

    private static class_751 getVanillaPanorama() {
        // The fallback is looked up again on every call, from the running client's field_1773.
        return ((GameRendererAccessor) class_310.method_1551().field_1773).getCubeMap();
    }

    private void renderCustomPanorama(class_310 minecraft, float pitch, float yaw, float alpha) {
        float width = minecraft.method_22683().method_4489();
        float height = minecraft.method_22683().method_4506();
        QuadGeometry quad = this.panoramaQuad.get().createQuad(width, height, (float) Math.toRadians(pitch), (float) Math.toRadians(yaw), alpha);
        this.renderQueue.get().submitGeometry(RenderPhase.GUI_END, quad);
    }
}
