/*
 * Holds a toggle, start and end times, and two lazily built colour-stop arrays. The four-stop
 * gradient array is built from the two base stops.
 */
package net.selvotro.feather;

public class ColorPalette {

    /**
     * The palette starts disabled until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private long startTime;
    private long endTime;
    private ColorStop[] gradientColors;
    private ColorStop[] baseColors;

    /**
     * Builds the array once, in the order base0, base1, base1, base0, so the gradient returns to
     * its first colour. Later changes to the base array's elements show through, because the same
     * objects are shared.
     */
    public ColorStop[] getGradientColors() {
        if (this.gradientColors != null) {
            return this.gradientColors;
        } else {
            ColorStop[] input = this.getBaseColors();
            this.gradientColors = new ColorStop[4];
            this.gradientColors[0] = input[0];
            this.gradientColors[1] = input[1];
            this.gradientColors[2] = input[1];
            this.gradientColors[3] = input[0];
            return this.gradientColors;
        }
    }

    /**
     * Reads the config colour component on the first call only. After that the cached array is
     * returned, even if the config changes. The two stops differ only in their last argument,
     * 0.85F versus 1.0F.
     */
    public ColorStop[] getBaseColors() {
        if (this.baseColors != null) {
            return this.baseColors;
        } else {
            this.baseColors = new ColorStop[2];
            this.baseColors[0] = new ColorStop(1.0F, ClothRenderer.getConfig().getColorComponent(), 0.85F);
            this.baseColors[1] = new ColorStop(1.0F, ClothRenderer.getConfig().getColorComponent(), 1.0F);
            return baseColors;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
