/*
 * Field-of-view hook whose combined provider passes currentFov through each registered modifier in
 * array order. Each modifier gets the previous result together with the unchanged fov.
 */
package net.selvotro.feather;

public interface FovModifier {
    public static final EventHook<FovModifier> fovModifiers = Providers.createProvider(FovModifier.class,(FovModifier[] modifiers) -> (float fov, float currentFov) -> {
        for (FovModifier modifier : modifiers) {
            currentFov = modifier.updateFOV(fov, currentFov);
        }
        return currentFov;
    });

    public float updateFOV(float fov, float currentFov);
}
