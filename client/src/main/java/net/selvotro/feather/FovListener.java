package net.selvotro.feather;

/**
 * Callback for modifying the field of view (FOV)
 */
public interface FovListener {
    /**
     * Every listener gets the same unchanged original plus the previous listener's result. With no
     * listeners the incoming FOV is returned.
     */
    Subscribable<FovListener> EVENT = EventFactory.create(FovListener.class, listeners -> (original, _newFov) -> {
        float newFov = _newFov;
        for (FovListener listener : listeners) {
            newFov = listener.updateFOV(original, newFov);
        }
        return newFov;
    });

    /**
     * Should be called to modify the current FOV
     * @param original The latest FOV modification (or the original if none)
     * @param fov The current FOV after latest modifications
     * @return The FOV after prior and current modifications
     */
    float updateFOV(float original, float fov);
}
