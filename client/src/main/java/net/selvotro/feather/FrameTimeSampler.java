/*
 * Registers one plot through DisableFlags on the first start call made while isDisabled is false,
 * then sends each recorded frame time to that plot; record does nothing until then.
 */
package net.selvotro.feather;

public final class FrameTimeSampler {
    private long sampleHandle = -1L;
    private boolean initialized = false;

    public void start() {
        if (!this.initialized && !DisableFlags.isDisabled()) {
            this.sampleHandle = DisableFlags.registerPlot("Frame Time (ms)", 0, false, true, 65382);
            this.initialized = true;
        }
    }

    public void record(float frameTimeMs) {
        if (this.initialized) {
            DisableFlags.plotValueFloat(this.sampleHandle, frameTimeMs);
        }
    }
}
